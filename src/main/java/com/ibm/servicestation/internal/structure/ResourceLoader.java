/*
 * Maps names relative to a root folder onto entries of an OSGi bundle, delegating the lookups to
 * Activator. The constructor normalizes the root so that toLocalPath can join it to a name with a
 * single slash.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.Activator;

import java.net.URL;
import java.util.List;

import org.osgi.framework.Bundle;

/**
 * Provides a single point to access path patterns in a bundle
 * based on a root path.   
 * 
 */
public class ResourceLoader implements ILocationConstants {
   
   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
      
   protected Bundle bundle;
   protected String root;
   
   public ResourceLoader(Bundle bundle, String root) {
      this.bundle = bundle;
      // A null root becomes the empty string, so names resolve from the bundle root, e.g. "a.css"
      // becomes "/a.css".
      if (root == null) {
         root = "";
      }
      // Only one trailing slash is dropped: "res/" becomes "res", so toLocalPath("x") yields
      // "res/x".
      if (root.endsWith("/")) {
         root = root.substring(0, Math.max(0, root.length()-1));
      }
      this.root = root;
   }
   
   public List<String> getResourcePaths(String path) {
      return Activator.getResourcePaths(bundle, toLocalPath(path));
   }
   
   public URL getResourceUrl(String name) {
      return Activator.getResourceUrl(bundle, toLocalPath(name));
   }
   
   public String getRoot() {
      return root;
   }
   
   public String toLocalPath(String path) {
      if (!path.startsWith("/")) {
         return root + "/" + path;
      } 
      return root + path;
   }

}
