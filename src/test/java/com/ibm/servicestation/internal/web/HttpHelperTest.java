/*
 * Unit-tests HttpHelper's HTML escaping and query URI building by calling the static methods
 * directly, with no framework.
 */
package com.ibm.servicestation.internal.web;

import static org.junit.Assert.assertEquals;

import com.ibm.servicestation.web.utils.HttpHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HttpHelperTest {

   @Test
   public void escape4HtmlEscapesMarkupLineFeedsAndHighCharacters() {
      assertEquals("", HttpHelper.escape4Html(null));
      // Whitespace-only input escapes to the empty string, just as null does.
      assertEquals("", HttpHelper.escape4Html(" \t"));
      assertEquals("&lt;a href=&quot;x&quot;&gt;T&amp;C&lt;/a&gt;", HttpHelper.escape4Html("<a href=\"x\">T&C</a>"));
      assertEquals("a&#10;b", HttpHelper.escape4Html("a\nb"));
      // In "\r\n" the line feed is dropped and the carriage return kept; a lone "\n" becomes
      // &#10;.
      assertEquals("a\rb", HttpHelper.escape4Html("a\r\nb"));
      // é gets a named entity, while « and € become their decimal code points 171 and 8364.
      assertEquals("caf&eacute; &#171; &#8364;", HttpHelper.escape4Html("caf\u00e9 \u00ab \u20ac"));
   }

   @Test
   public void createUriEncodesValuesOnly() {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("q", "a b&c");
      params.put("n", 1);
      // The LinkedHashMap keeps q before n. Only values are encoded, space as + and & as %26, and
      // the number 1 appears as its string.
      assertEquals("/x?q=a+b%26c&n=1", HttpHelper.createURI("/x", params));
      // An empty map still leaves the trailing "?".
      assertEquals("/x?", HttpHelper.createURI("/x", Collections.emptyMap()));
   }
}
