/*
 * Gives each class a wrapper around the java.util.logging logger of the class's full name. Each
 * level method and is-enabled check maps to one JUL level, so callers can test a level before they
 * build a costly message.
 */
package com.ibm.servicestation.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class. Hands on to java.util.logging: debug is FINE, trace is FINEST, warn is
 * WARNING and error is SEVERE.
 */
public final class Log {

   private final Logger logger;

   private Log(Logger logger) {
      this.logger = logger;
   }

   /**
    * Builds a new Log on each call, but Logger.getLogger returns the same JUL logger for the same
    * name, so levels and handlers set for that name apply to every Log of the class.
    */
   public static Log getLog(Class<?> c) {
      return new Log(Logger.getLogger(c.getName()));
   }

   public boolean isDebugEnabled() {
      return logger.isLoggable(Level.FINE);
   }

   /**
    * FINEST lies below FINE, so whenever trace is enabled, debug is too.
    */
   public boolean isTraceEnabled() {
      return logger.isLoggable(Level.FINEST);
   }

   public boolean isWarnEnabled() {
      return logger.isLoggable(Level.WARNING);
   }

   public void trace(String msg) {
      logger.finest(msg);
   }

   public void debug(String msg) {
      logger.fine(msg);
   }

   public void debug(String msg, Throwable t) {
      logger.log(Level.FINE, msg, t);
   }

   public void warn(String msg) {
      logger.warning(msg);
   }

   public void warn(String msg, Throwable t) {
      logger.log(Level.WARNING, msg, t);
   }

   public void error(String msg) {
      logger.severe(msg);
   }

   public void error(String msg, Throwable t) {
      logger.log(Level.SEVERE, msg, t);
   }
}
