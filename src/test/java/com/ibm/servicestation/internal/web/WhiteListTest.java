/*
 * Unit-tests WhiteList.isValidPathInfo. Literal entries must equal the path exactly, case and
 * trailing slash included, and pattern entries must match the whole path.
 */
package com.ibm.servicestation.internal.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WhiteListTest {

   @Test
   public void literalPathsMatchExactly() {
      assertTrue(WhiteList.isValidPathInfo("/v2/main/ajaxHeartbeat"));
      assertTrue(WhiteList.isValidPathInfo("/v3/"));
      // A trailing slash or a different case breaks an exact match.
      assertFalse(WhiteList.isValidPathInfo("/v2/main/ajaxHeartbeat/"));
      assertFalse(WhiteList.isValidPathInfo("/V2/main/ajaxHeartbeat"));
      assertFalse(WhiteList.isValidPathInfo("/v3/x"));
      assertFalse(WhiteList.isValidPathInfo("/main/index"));
   }

   @Test
   public void patternsMatchTheWholePath() {
      // The address entry takes octets up to 255 only.
      assertTrue(WhiteList.isValidPathInfo("/v2/authenticationstatus/getInfo/192.168.0.255"));
      assertFalse(WhiteList.isValidPathInfo("/v2/authenticationstatus/getInfo/192.168.0.256"));
      // The id must be 32 upper-case hex digits; lower case is rejected.
      assertTrue(WhiteList.isValidPathInfo("/v2/inventorysummary/getInfo/0123456789ABCDEF0123456789ABCDEF"));
      assertFalse(WhiteList.isValidPathInfo("/v2/inventorysummary/getInfo/0123456789abcdef0123456789abcdef"));
      // 99 passes and 100 does not.
      assertTrue(WhiteList.isValidPathInfo("/v2/osgi/ajaxStop/99"));
      assertFalse(WhiteList.isValidPathInfo("/v2/osgi/ajaxStop/100"));
      assertTrue(WhiteList.isValidPathInfo("/v2/useraccts/getInfo/ann_1"));
      // "ann_1" passes while the single letter "a" does not.
      assertFalse(WhiteList.isValidPathInfo("/v2/useraccts/getInfo/a"));
   }
}
