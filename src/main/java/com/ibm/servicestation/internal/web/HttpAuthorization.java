package com.ibm.servicestation.internal.web;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The credentials of an HTTP Authorization header: "Basic " and base64(user:password).
 */
class HttpAuthorization {

   private static final String BASIC = "Basic ";

   private String username;

   HttpAuthorization(String header) {
      // Any other scheme leaves the user name null.
      if (header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
         String credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()),
               StandardCharsets.UTF_8);
         int p = credentials.indexOf(':');
         username = p < 0 ? credentials : credentials.substring(0, p);
      }
   }

   String getUsername() {
      return username;
   }
}
