/*
 * Base for strategies that find a resource under a fixed folder: findResourceUrl prefixes the name
 * with the folder, and the subclass's getResourceUrl does the actual lookup, returning null when
 * nothing is found.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.WebContext;
import com.ibm.servicestation.logging.Log;

import java.lang.invoke.MethodHandles;
import java.net.URL;

/**
 * Defines a base path under which resources are looked up by name.
 * 
 */
public abstract class ResourceLocation implements ILocationConstants {

   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
      
   private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());
   
   protected final String path;
   
   /**
    * Ensures a trailing slash, so "/app/i18n/ui" plus "messages.properties" becomes
    * "/app/i18n/ui/messages.properties"; a null path throws NullPointerException here.
    */
   public ResourceLocation(String path) {
      if (!path.endsWith("/")) {
         path = path + "/";
      }
      this.path = path;
   }
   
   public URL findResourceUrl(WebContext ctx, String name) {
      return getResourceUrl(ctx, path + name);
   }
   
   protected abstract URL getResourceUrl(WebContext ctx, String name); 
   
}
