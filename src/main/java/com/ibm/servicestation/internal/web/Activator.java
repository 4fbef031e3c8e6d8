package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IWebConstants;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin implements IWebConstants {

   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";	

   private static final Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

   // The shared instance
   private static Activator plugin_;

   // The plugin id
   private static String PLUGIN_ID = "com.ibm.servicestation.web";

   // The plugin context
   private static BundleContext context_;

   /**
    * Returns the shared instance
    * 
    * @method getDefault
    * @access public
    * @static
    * @return Activator
    */
   public static Activator getDefault() {
      // Null before start and after stop.
      return plugin_;
   }

   /**
    * Returns the plugin context.
    * 
    * @method getContext 
    * @access public 
    * @static 
    * @return BundleContext
    */
   public static BundleContext getContext() {
      // Null before start and after stop.
      return context_;
   }

   /**
    * Retrieves all the extensions of an extension point.
    * 
    * @method getExtensions
    * @access public
    * @static
    * @param pointId
    * @return IExtension[]
    */
   public static IExtension[] getExtensions(String pointId) {
      IExtensionRegistry xreg = Platform.getExtensionRegistry();  
      // Extension points are looked up under this plugin's id. Returns null when the point is not
      // declared.
      IExtensionPoint xpt = xreg.getExtensionPoint(PLUGIN_ID, pointId);
      if (xpt != null) {
         return xpt.getExtensions();
      }
      return null;
   }

   /**
    * Lists the entry paths under a path in the given bundle.
    * 
    * @param bundle
    * @param path
    * @return the entry paths, or an empty list if there are none
    */
   public static List<String> getResourcePaths(Bundle bundle, String path) {
      // getEntryPaths returns null when nothing is under the path. Callers get an empty list
      // instead.
      Enumeration<String> e = bundle.getEntryPaths(path);
      if (e == null) return Collections.emptyList();
      return Collections.list(e);
   }

   /**
    * Lists the entry paths under a path in this plugin's bundle.
    * 
    * @param path
    * @return the entry paths, or an empty list if there are none
    */
   public static List<String> getResourcePaths(String path) {
      // Uses the context set in start, so this fails with a NullPointerException before start or
      // after stop.
      return getResourcePaths(context_.getBundle(), path);
   }

   /**
    * Looks up an entry in the given bundle.
    * 
    * @param bundle
    * @param name
    * @return the entry URL, or null if not found
    */
   public static URL getResourceUrl(Bundle bundle, String name) {
      // Null arguments and lookup exceptions all map to null, so callers need only a null check.
      if (name == null || bundle == null) {
         return null;
      }
      URL url = null;
      try {
         url = bundle.getEntry(name);
      } catch (Exception e) {
      }
      return url;
   }

   /**
    * Looks up an entry in this plugin's bundle.
    * 
    * @param name
    * @return the entry URL, or null if not found
    */
   public static URL getResourceUrl(String name) {
      // Uses the context set in start, so this fails with a NullPointerException before start or
      // after stop.
      return getResourceUrl(context_.getBundle(), name);
   }

   /**
    * Returns the temporary directory in the bundle's data area.
    * @param create whether to create the directory if it is missing
    * @return the temporary directory
    */
   public static File getTempLocation(boolean create) {
      // When create is false, the returned directory may not exist.
      File f = getStateLocation("tmpdir");
      if (create & !f.exists()) {
         f.mkdirs();   
      }
      return f;
   }

   public static File getStateLocation(String name) {
      return context_.getDataFile(name);
   }

   /* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext ctx) throws Exception {
		super.start(ctx);
		// Must be set before the debug lines below, because getTempLocation reads context_.
		context_ = ctx;
		plugin_ = this;
		Bundle bundle = ctx.getBundle();
		if (logger.isDebugEnabled()) logger.debug(NLS.bind(Messages.plugin_starting,bundle.getSymbolicName()));
        if (logger.isDebugEnabled()) logger.debug("Temporary location: " + getTempLocation(false));
		if (logger.isDebugEnabled()) logger.debug(NLS.bind(Messages.plugin_started, ctx.getBundle().getSymbolicName()));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext ctx) throws Exception {
		if (logger.isDebugEnabled()) logger.debug(NLS.bind(Messages.plugin_stopping, ctx.getBundle().getSymbolicName()));
        // Cleared before super.stop, so the static lookups fail during and after stop.
        context_ = null;
		plugin_ = null;
		super.stop(ctx);
		if (logger.isDebugEnabled()) logger.debug(NLS.bind(Messages.plugin_stopped, ctx.getBundle().getSymbolicName()));
	}

}
