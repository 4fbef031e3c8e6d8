/*
 * Drives ResourceBundleBuilder on temporary properties files and compares what it writes. Keys
 * come out sorted, and only the ja locale turns words into escaped text whose length follows the
 * word's length.
 */
package com.ibm.servicestation.internal.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class ResourceBundleBuilderTest {

   private static String build(String properties, String localeId) throws Exception {
      File f = File.createTempFile("messages", ".properties");
      Files.writeString(f.toPath(), properties);
      StringWriter out = new StringWriter();
      ResourceBundleBuilder.build(out, f.toURI().toURL(), localeId);
      // The platform line separator is turned into \n, so the expected strings hold on every OS.
      return out.toString().replace(System.lineSeparator(), "\n");
   }

   @Test
   public void japaneseScalesWordsAndKeepsPunctuation() throws Exception {
      String ja = "\\u691c\\u7d22\\u7d50\\u679c";
      // b came first in the input but a is written first. "Localization" (12 letters) becomes 6
      // escaped characters, "Hello" 4 and "to" 2, while "!" is kept as is.
      assertEquals("# This file was automatically generated for testing purposes only\n"
            + "a = " + ja + "\\u691c\\u7d22 " + ja + " \\u691c\\u7d22 !\n"
            + "b = " + ja + "\n",
            build("b=Hello\na=Localization Hello to !\n", "ja"));
   }

   @Test
   public void otherLocalesKeepTheWords() throws Exception {
      // For de, the value is copied unchanged apart from the spacing around "=".
      assertEquals("# This file was automatically generated for testing purposes only\n"
            + "a = Localization Hello to !\n",
            build("a=Localization Hello to !\n", "de"));
   }
}
