package com.ibm.servicestation.product;

/**
 * Product information service, registered by the product's bundle.
 */
public interface IProductInfo {

   public String getProductVersion();
}
