/*
 * Searches an ordered set of ResourceLocations supplied by the subclass and returns the first URL
 * found.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.WebContext;

import java.net.URL;

/**
 * Resource path service 
 * 
 */
public abstract class ResourcePath implements ILocationConstants {
   
   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
   
   protected abstract ResourceLocation[] locations();

   public URL findResourceUrl(WebContext ctx, String name) {
      
      // A null array or no match yields null; when several locations hold the same name, the
      // earlier one wins.
      ResourceLocation[] locs = locations();
      if (locs != null) {
         for (ResourceLocation loc : locs) {
            URL url = loc.findResourceUrl(ctx, name);
            if (url != null) {
               return url;
            }
         }
      } 
      
      return null;
      
   }

}
