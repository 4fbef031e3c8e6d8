/*
 * Builds an I18nResourceContext for a base name and locale by searching each configured
 * ResourceLocation for a matching properties file. The locale is first reduced through
 * I18nUtils.getDefaultLocaleByLanguage, and the file name is derived from it. If a location has no
 * such file, the US-English name is tried there instead. Each file found is read into a
 * PropertyResourceBundle and added in location order, and the I18N bundle for the same locale is
 * set as the final fallback.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.WebContext;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.utils.I18nUtils;
import com.ibm.servicestation.web.I18N;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Provides a path to access I18N properties in different locations
 * and based on a hierarchy resolution.
 * 
 */
public class I18nPath implements ILocationConstants {
   
   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
   
   private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());
   
   /**
    * Only the application's i18n folder is searched; the array order sets bundle precedence in the
    * resulting context.
    */
   private static final ResourceLocation[] LOCS =  
         new ResourceLocation[] {
             new ApplicationLocation(APP_I18N_PATH),
   };   

   /**
    * Returns null on a read failure after logging it, so a broken file is skipped instead of
    * aborting context creation; the stream is closed whether or not reading succeeded.
    */
   private ResourceBundle getBundle(URL u) {
      InputStream is = null;
      try {         
         is = u.openStream();
         // The reader decodes the properties as UTF-8 explicitly instead of relying on the
         // bundle's own decoding of a raw stream.
         return new PropertyResourceBundle(new InputStreamReader(is, Charset.forName("UTF-8")));
      } catch (IOException ioe) {
         logger.error(ioe.getMessage(), ioe);
         return null;
      } finally {
         try {
            if (is != null) is.close();
         } catch (IOException ioe) {}
      }      
   }

   public I18nResourceContext getResourceContext(WebContext ctx, String baseName) {
      return getResourceContext(ctx, baseName, ctx.getLocale());
   }
   
   
   public I18nResourceContext getResourceContext(WebContext ctx, String baseName, Locale locale) {
      
      I18nResourceContext context = new I18nResourceContext();
      Locale localeToload = I18nUtils.getDefaultLocaleByLanguage(locale);
      
      String fileName = I18nUtils.resolveNameProperties(baseName, localeToload);
      for (ResourceLocation loc : LOCS) {
         URL u = loc.findResourceUrl(ctx, fileName);
         // The assignment inside the condition runs only when the localized file is missing, so u
         // ends up holding either the localized URL or the US fallback URL.
         if (u != null || (u = loc.findResourceUrl(ctx, I18nUtils.resolveNameProperties(baseName, Locale.US))) != null) {
            ResourceBundle bundle = getBundle(u);
            if (bundle != null) {
               context.addBundle(bundle);
            }
         }
      }
      context.setDefaultBundle(I18N.getBundle(localeToload));
      return context;
   }
   
}
