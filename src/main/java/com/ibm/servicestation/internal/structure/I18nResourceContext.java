/*
 * Gives read-only, Map-like string access over bundles collected by I18nPath. Lookups try each
 * added bundle in insertion order and then the default bundle, so earlier bundles override later
 * ones and the default. put and remove always throw, keeping the content fixed once it is built.
 */
package com.ibm.servicestation.internal.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Read-only string access over a list of resource bundles,
 * falling back to a default bundle.
 * 
 */
public class I18nResourceContext {
   
   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
      
   private final List<ResourceBundle> bundleList_ = new ArrayList<ResourceBundle> ();
   private ResourceBundle bundle_;
   /**
    * Cached union of all keys, built on the first getKeys call; bundles added or a default set
    * afterwards are not folded into it.
    */
   private String[] keys_; 
   
   public void setDefaultBundle(ResourceBundle bundle) {
      bundle_ = bundle;
   }
   
   public void addBundle(ResourceBundle bundle) {
      bundleList_.add(bundle);
   }

   /**
    * A key counts as present when any bundle's getString succeeds; a missing key or a non-string
    * value raises an exception, which is swallowed so the search moves on to the next bundle.
    */
   public boolean containsKey(Object key) {
      if (key != null) {
         String s = key.toString();
         for (ResourceBundle bundle : bundleList_) {
            try {
               bundle.getString(s);
               return true;
            } catch (Exception e) {
            }
         }
         if (bundle_ != null) {
            try { 
               bundle_.getString(s);
               return true;
            } catch (Exception e) {
            }
         }
      }
      return false;
   }

   public Object get(String key) {
      if (key != null) {
         for (ResourceBundle bundle : bundleList_) {
            try {
               return bundle.getString(key);
            } catch (Exception e) {
            }
         }
         if (bundle_ != null) {
            try {
               return bundle_.getString(key);
            } catch (Exception e) {}
         }
      }
      // An unknown or null key yields an empty string, never null.
      return "";
   }

   public Object[] getKeys() {
      if (keys_ == null) {
         Set<Object> set = new HashSet<Object>();
         for (ResourceBundle bundle : bundleList_) {
            set.addAll(Collections.list(bundle.getKeys()));
         }
         if (bundle_ != null) {
            for (Object o : Collections.list(bundle_.getKeys())) {
               set.add(o);
            }
         }
         // The set collapses keys shared between bundles so each appears once; the order follows
         // HashSet iteration and is not stable.
         keys_ = set.toArray(new String[0]);
      }
      return keys_;
   }

   public Object put(String key, Object value) {
      throw new UnsupportedOperationException();
   }

   public Object remove(Object key) {
      throw new UnsupportedOperationException();
   }

}
