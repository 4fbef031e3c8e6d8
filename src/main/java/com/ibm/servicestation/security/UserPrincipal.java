/*
 * Holds a user name fixed at construction and gives it back as the Principal name, null included.
 */
package com.ibm.servicestation.security;

import java.security.Principal;

/**
 * A signed-in user, known by name.
 */
public class UserPrincipal implements Principal {

   private final String name;

   public UserPrincipal(String name) {
      this.name = name;
   }

   @Override
   public String getName() {
      return name;
   }
}
