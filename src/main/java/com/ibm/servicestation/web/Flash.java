/*
 * Holds one user-facing status message with a severity and an optional cause, set through fluent
 * info, warning and error calls that all go through setMessage. A call that carries a message or a
 * cause replaces the stored one rather than adding to it. The is-methods compare the stored
 * severity, so all three return false until a message is set.
 */
package com.ibm.servicestation.web;

/**
 * Flash messages
 * 
 * 
 */
public class Flash {
  static final String COPYRIGHT = "Acme Confidential\n"
      + "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

  public enum Severity {
    INFO, WARNING, ERROR
  }

  private Severity severity;
  private String message;
  private Throwable cause;

  public Flash error(String message) {
    error(message, null);
    return this;
  }

  public Flash error(String message, Throwable cause) {
    setMessage(Severity.ERROR, message, cause);
    return this;
  }

  public Flash error(Throwable cause) {
    error(null, cause);
    return this;
  }

  public Throwable getCause() {
    return cause;
  }

  public String getMessage() {
    return message;
  }

  public Severity getSeverity() {
    return severity;
  }

  public Flash info(String message) {
    setMessage(Severity.INFO, message, null);
    return this;
  }

  public boolean isError() {
    return severity == Severity.ERROR;
  }

  public boolean isInfo() {
    return severity == Severity.INFO;
  }

  public boolean isWarning() {
    return severity == Severity.WARNING;
  }

  public void setMessage(Severity severity, String message, Throwable cause) {
    // When message is null the cause's localized message takes its place. When both are null the
    // call returns early and keeps the earlier severity, message and cause, so error((String)
    // null) changes nothing.
    if (message == null) {
      if (cause == null) {
        return;
      }
      message = cause.getLocalizedMessage();
    }
    this.severity = severity;
    this.message = message;
    this.cause = cause;
  }

  @Override
  public String toString() {
    // Prints for example "[ERROR] Disk full", and "[null] null" before any message is set.
    return "[" + severity + "] " + message;
  }

  public Flash warning(String message) {
    setMessage(Severity.WARNING, message, null);
    return this;
  }
}
