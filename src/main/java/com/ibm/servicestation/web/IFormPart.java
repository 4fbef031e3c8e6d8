/*
 * Describes one part of a multipart form submission, either a plain parameter or an uploaded file
 * as getPartType reports. A part can be read as a stream, copied to a file, or decoded to a string
 * in a chosen encoding.
 */
package com.ibm.servicestation.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public interface IFormPart {
  static final String COPYRIGHT = "Acme Confidential\n"
      + "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

  public enum Type {
    PARAM, FILE;
  }

  public Type getPartType();

  public String getName();

  public String getFileName();

  public String getContentType();

  public InputStream getInputStream() throws IOException;

  public long writeTo(File file) throws IOException;

  public String getValue();

  public String getValue(String encoding) throws UnsupportedEncodingException;
}
