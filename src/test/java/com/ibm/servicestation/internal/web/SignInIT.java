/*
 * Checks sign-in handling over HTTP for three test applications. /form sends anonymous users to a
 * login route unless the path is allowed, and sends signed-in users home. /basic challenges or
 * takes the user from the Authorization header, and /other is always refused.
 */
package com.ibm.servicestation.internal.web;

import static com.ibm.servicestation.internal.web.Equinox.client;
import static com.ibm.servicestation.internal.web.Equinox.get;
import static com.ibm.servicestation.internal.web.Equinox.port;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * Application.handleSecurity for the form, basic and unknown authMethods of the test application.
 */
public class SignInIT {

   /**
    * Sign-in redirects answer 302 Found, unlike the 303 of action redirects.
    */
   private static void assertRedirect(String target, HttpResponse<String> res) {
      assertEquals(302, res.statusCode());
      assertEquals("http://127.0.0.1:" + port + target, res.headers().firstValue("Location").get());
   }

   /**
    * Field 0 of the count body is the number of _index runs.
    */
   private static String indexRuns() throws Exception {
      return get("/t/main/count").body().split(" ")[0];
   }

   @Test
   public void formSendsAnonymousUsersToTheLoginPageExceptOnLoginPaths() throws Exception {
      // An anonymous request to a path not on the allowed list, the root included, goes to the
      // login hash route under /form/v3.
      assertRedirect("/form/v3/#/admin/login", get("/form/main/index"));
      assertRedirect("/form/v3/#/admin/login", get("/form"));
      // Login, security and the i18n basic labels stay reachable without signing in.
      assertEquals("v2 admin/login", get("/form/v2/admin/login").body());
      assertEquals("v2 admin/security", get("/form/v2/admin/security").body());
      assertEquals("v2 i18n/getI18nBasicLabels", get("/form/v2/i18n/getI18nBasicLabels").body());
      // Resources are public.
      assertEquals(200, get("/form/resources/style.css").statusCode());
   }

   @Test
   public void formSendsSignedInUsersHomeFromTheLoginAndUnlistedPaths() throws Exception {
      HttpClient client = client();
      // This client's session cookie now marks ann as signed in for the requests that follow.
      assertEquals("v2 admin/ajaxLogin", get(client, "/form/v2/admin/ajaxLogin?user=ann").body());
      String runs = indexRuns();
      assertRedirect("/form/v3/#/main/index", get(client, "/form"));
      assertRedirect("/form/v3/#/main/index", get(client, "/form/v2/"));
      assertRedirect("/form/v3/#/main/index", get(client, "/form/v2/admin/login"));
      assertRedirect("/form/v3/#/main/index", get(client, "/form/main/index"));
      // The count is unchanged, so the redirect ended each request before any action ran.
      assertEquals("the action must not run after the redirect", runs, indexRuns());
      // Paths on the allowed list, such as the heartbeat, are still served to a signed-in user.
      assertEquals("v2 main/ajaxHeartbeat", get(client, "/form/v2/main/ajaxHeartbeat").body());
   }

   @Test
   public void basicChallengesOrTakesTheUserAsPrincipal() throws Exception {
      HttpResponse<String> res = get("/basic/main/whoami");
      assertEquals(401, res.statusCode());
      // The realm is a fixed prefix followed by the request's host and port.
      assertEquals("Basic realm=\"IBM:127.0.0.1:" + port + "\"", res.headers().firstValue("WWW-Authenticate").get());
      String credentials = Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
      res = get("/basic/main/whoami", "Authorization", "Basic " + credentials);
      assertEquals(200, res.statusCode());
      // The principal is the part of the decoded credentials before the first colon.
      assertEquals("ann", res.body());
      // The signed-in user, a request attribute, is escaped in the help error page.
      credentials = Base64.getEncoder().encodeToString("R&D:secret".getBytes(StandardCharsets.UTF_8));
      res = get("/basic/help/missing.html", "Authorization", "Basic " + credentials);
      assertTrue(res.body(), res.body().contains("remote.user=R&amp;D"));
   }

   @Test
   public void unknownMethodIsRefused() throws Exception {
      // An authMethod that is neither form nor basic gets a 401 page.
      HttpResponse<String> res = get("/other/main/index");
      assertEquals(401, res.statusCode());
      assertTrue(res.body().contains("<h1>401 Authorization Required</h1>"));
   }
}
