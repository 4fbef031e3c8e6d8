/*
 * Resolves resource names through the application attached to the current web context, so that a
 * ResourceLocation's base path is looked up inside that application's own resources.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.Application;
import com.ibm.servicestation.internal.web.WebContext;

import java.net.URL;

/**
 * Application location strategy.
 * 
 */
public class ApplicationLocation extends ResourceLocation {

   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
                                  
   public ApplicationLocation(String path) {
      super(path);
   }

   /**
    * Returns null when the context carries no application, which lets callers such as I18nPath
    * fall through to their next candidate name.
    */
   protected URL getResourceUrl(WebContext ctx, String name) {
      URL url = null;
      Application app = ctx.getApplication();
      if (app != null) {
         url = app.getResourceUrl(name);
      }
      return url;    
   }
   
}
