/*
 * Checks the web plug-in end to end over real HTTP against the test application mounted at /t. It
 * covers routing, the prepare and default hooks, redirects, rendering, flash, multipart upload,
 * message binding, help pages and listeners. Every test runs in the one shared framework, whose
 * controllers keep static counters. Tests that need state across requests therefore reuse one
 * client, which carries its session cookie.
 */
package com.ibm.servicestation.internal.web;

import static com.ibm.servicestation.internal.web.Equinox.client;
import static com.ibm.servicestation.internal.web.Equinox.get;
import static com.ibm.servicestation.internal.web.Equinox.port;
import static com.ibm.servicestation.internal.web.Equinox.request;
import static com.ibm.servicestation.internal.web.Equinox.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Requests to the test application "t" (authMethod none), through the HttpService.
 */
public class ApplicationIT {

   /**
    * Only action redirects are checked with this helper, and they answer 303 See Other; the
    * sign-in redirects in SignInIT answer 302 instead.
    */
   private static String location(HttpResponse<?> res) {
      assertEquals(303, res.statusCode());
      return res.headers().firstValue("Location").get();
   }

   @Test
   public void servesStaticResourcesWithTheirMimeType() throws Exception {
      HttpResponse<String> res = get("/t/resources/style.css");
      assertEquals(200, res.statusCode());
      assertEquals("text/css", res.headers().firstValue("Content-Type").get());
      assertEquals("p { color: red; }\n", res.body());
      // A missing resource gives a plain 404, not a redirect to /v2 as a missing action does.
      assertEquals(404, get("/t/resources/missing.css").statusCode());
   }

   @Test
   public void routesToTheControllerActionAndSetsTheRouteAttributes() throws Exception {
      // Segments go controller, action, entity id; the segment after the id, "ignored", shows up
      // in no field. actionPath omits the entity id, and 3.0 is the tsaProductVersion attribute.
      HttpResponse<String> res = get("/t/main/index/42/ignored");
      assertEquals(200, res.statusCode());
      assertEquals("main|index|42|/t/main/index|3.0", res.body());
      // Empty segments take the defaults main and index.
      assertEquals("main|index|null|/t/main/index|3.0", get("/t").body());
      assertEquals("main|index|null|/t/main/index|3.0", get("/t/main/").body());
   }

   @Test
   public void prepareCanEndTheRequestAndDefaultTakesUnknownActions() throws Exception {
      // Without stop, _prepare returns false, so the unknown action "anything" reaches _default,
      // which echoes the action name. With stop=1, _prepare renders and returns true, so the body
      // holds only "prepared" and _default does not run.
      assertEquals("default anything", get("/t/guard/anything").body());
      assertEquals("prepared", get("/t/guard/anything?stop=1").body());
   }

   @Test
   public void missingActionIsRedirectedToV2OrNotFound() throws Exception {
      // MainController has neither _nope nor _default, so the request is sent on to the same
      // controller and action under /t/v2.
      assertEquals("http://127.0.0.1:" + port + "/t/v2/main/nope", location(get("/t/main/nope")));
      assertEquals("v2 main/nope", get("/t/v2/main/nope").body());
      // A URI longer than 128 characters is not redirected.
      HttpResponse<String> res = get("/t/main/" + "x".repeat(130));
      // Here the URI is 8 + 130 = 138 characters, so the plug-in answers 404 with a page naming
      // the missing method.
      assertEquals(404, res.statusCode());
      assertTrue(res.body(), res.body().contains("NoSuchMethodException"));
      // The action name from the URL is escaped in the HTML page.
      res = get("/t/main/R&D" + "x".repeat(130));
      // The method name on the page is the underscore plus the action segment, so "R&D" must
      // appear as "R&amp;D".
      assertTrue(res.body(), res.body().contains("MainController._R&amp;Dxxx"));
      // An unknown controller renders nothing.
      res = get("/t/nobody/index");
      // No action runs, so the response keeps its default status 200 and nothing is written.
      assertEquals(200, res.statusCode());
      assertEquals("", res.body());
   }

   @Test
   public void rendersTextWithStatusContentTypeAndHeaders() throws Exception {
      HttpResponse<String> res = get("/t/main/render?type=text");
      // The action's own status and content type win, and the security headers are added to every
      // rendered response; 31622400 seconds is 366 days of 86400 seconds.
      assertEquals(201, res.statusCode());
      assertEquals("a,b", res.body());
      assertTrue(res.headers().firstValue("Content-Type").get().startsWith("text/csv"));
      assertEquals("no-cache", res.headers().firstValue("Cache-Control").get());
      assertEquals("no-cache", res.headers().firstValue("Pragma").get());
      assertEquals("nosniff", res.headers().firstValue("X-Content-Type-Options").get());
      assertEquals("max-age=31622400; includeSubDomains", res.headers().firstValue("Strict-Transport-Security").get());
      // A body large enough to commit the response still goes out with them.
      File big = File.createTempFile("render", ".txt");
      Files.writeString(big.toPath(), "x".repeat(200_000));
      // The security headers must already be set before the body commits the response, which this
      // 200,000-byte body forces.
      res = get("/t/main/render?type=file&path=" + big.getPath());
      assertEquals("nosniff", res.headers().firstValue("X-Content-Type-Options").get());
      // Without a session cookie, its body is exactly the rendered content.
      assertEquals("x".repeat(200_000), res.body());
   }

   @Test
   public void rendersBytesFilesAndUrls() throws Exception {
      HttpResponse<byte[]> bytes = client().send(request("/t/main/render?type=bytes").build(),
            HttpResponse.BodyHandlers.ofByteArray());
      assertArrayEquals(new byte[] { 1, 2, 3 }, bytes.body());
      // bytes() with no content type given sends application/octet-stream.
      assertEquals("application/octet-stream", bytes.headers().firstValue("Content-Type").get());

      File f = File.createTempFile("render", ".txt");
      Files.writeString(f.toPath(), "from a file");
      HttpResponse<String> res = get("/t/main/render?type=file&path=" + f.getPath());
      assertEquals("from a file", res.body());
      // In the cases here, the content type matches the file's extension: .txt gives text/plain,
      // and below .css gives text/css.
      assertTrue(res.headers().firstValue("Content-Type").get().startsWith("text/plain"));

      File css = File.createTempFile("render", ".css");
      Files.writeString(css.toPath(), "b {}");
      res = get("/t/main/render?type=url&url=" + css.toURI());
      assertEquals("b {}", res.body());
      assertTrue(res.headers().firstValue("Content-Type").get().startsWith("text/css"));

      // Without setResponseRequired nothing is written.
      assertEquals("", get("/t/main/render").body());
   }

   @Test
   public void redirectsToActionsBackAndUrls() throws Exception {
      String base = "http://127.0.0.1:" + port;
      // The query map {q: "a b"} is form-encoded as q=a+b, and a relative URL such as /elsewhere
      // resolves against the host, not against /t.
      assertEquals(base + "/t/users/edit/7?q=a+b", location(get("/t/main/go?to=action")));
      // Giving only an entity id keeps the current controller and action, so main/go gains /9.
      assertEquals(base + "/t/main/go/9", location(get("/t/main/go?to=entity")));
      assertEquals(base + "/elsewhere", location(get("/t/main/go?to=url")));
      // back follows a Referer on the same host and port. A Referer on another host, or none at
      // all, falls back to the current controller's path /t/main.
      assertEquals(base + "/t/other/page", location(get("/t/main/go?to=back", "Referer", base + "/t/other/page")));
      assertEquals(base + "/t/main", location(get("/t/main/go?to=back", "Referer", "http://example.org/t/x")));
      assertEquals(base + "/t/main", location(get("/t/main/go?to=back")));
   }

   @Test
   public void flashIsKeptAcrossARedirectAndClearedByARender() throws Exception {
      // One client for all three requests keeps a single session cookie, so the flash stored by
      // the first request is visible to the next.
      HttpClient client = client();
      assertEquals("http://127.0.0.1:" + port + "/t/main/show", location(get(client, "/t/main/flash")));
      assertEquals("[[INFO] saved]", get(client, "/t/main/show").body());
      // The render in the first /show cleared the flash, so the session attribute reads null the
      // second time.
      assertEquals("null", get(client, "/t/main/show").body());
   }

   @Test
   public void exceptionFromAnActionGivesTheErrorPage() throws Exception {
      // An exception thrown by an action becomes status 500 with this error page.
      HttpResponse<String> res = get("/t/main/fail");
      assertEquals(500, res.statusCode());
      assertTrue(res.body().contains("<h1>Service Unavailable</h1>"));
   }

   @Test
   public void parsesMultipartFieldsAndFiles() throws Exception {
      // Part names are sorted in _upload, so doc comes before who. The file part reports 5 bytes,
      // the length of "hello".
      String body = "--XyZ\r\nContent-Disposition: form-data; name=\"who\"\r\n\r\nAnn\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"notes.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n";
      HttpResponse<String> res = send(client(), request("/t/main/upload")
            .header("Content-Type", "multipart/form-data; boundary=XyZ")
            .POST(HttpRequest.BodyPublishers.ofString(body)));
      assertEquals("doc=FILE:5:hello;who=PARAM:Ann;", res.body());
      // The upload leaves the plug-in bundle's tmpdir data directory in place.
      assertTrue(Equinox.plugin().getBundleContext().getDataFile("tmpdir").isDirectory());
      // A field read as UTF-8 keeps its non-ASCII text.
      body = "--XyZ\r\nContent-Disposition: form-data; name=\"utf8city\"\r\n\r\nZ\u00fcrich\r\n--XyZ--\r\n";
      // _upload reads names starting with utf8 through getValue("UTF-8"); the request also sends
      // the charset in its Content-Type.
      res = send(client(), request("/t/main/upload")
            .header("Content-Type", "multipart/form-data; boundary=XyZ; charset=UTF-8")
            .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)));
      assertEquals("utf8city=PARAM:Z\u00fcrich;", res.body());
      // A file that cannot be written in full is an error, not a byte count.
      body = "--XyZ\r\nContent-Disposition: form-data; name=\"full\"; filename=\"full.txt\"\r\n\r\nhello\r\n--XyZ--\r\n";
      // _upload writes the part named full to /dev/full, where every write fails for lack of
      // space.
      res = send(client(), request("/t/main/upload")
            .header("Content-Type", "multipart/form-data; boundary=XyZ")
            .POST(HttpRequest.BodyPublishers.ofString(body)));
      assertEquals(res.body(), 500, res.statusCode());
   }

   @Test
   public void bindsMessagesWithFallbacks() throws Exception {
      // en-GB is served from the English messages.
      assertEquals("Hello Ann", get("/t/main/bind?key=hello", "Accept-Language", "en-GB").body());
      assertEquals("Hallo Ann", get("/t/main/bind?key=hello", "Accept-Language", "de").body());
      // A language without its own file reads en_US; a key missing in German is taken in English.
      assertEquals("Hello Ann", get("/t/main/bind?key=hello", "Accept-Language", "fr").body());
      assertEquals("English only", get("/t/main/bind?key=englishOnly", "Accept-Language", "de").body());
      // Then the plug-in's I18N bundle, then the not-found message.
      assertEquals("Help", get("/t/main/bind?key=labelHelp", "Accept-Language", "en").body());
      // A key found nowhere, in any locale, yields "Message not found: " followed by the key.
      assertEquals("Message not found: nope", get("/t/main/bind?key=nope", "Accept-Language", "en").body());
      assertEquals("Message not found: nope", get("/t/main/bind?key=nope", "Accept-Language", "ja").body());
   }

   @Test
   public void servesHelpDocuments() throws Exception {
      // Help documents live under /t/help and are served as text/html.
      HttpResponse<String> res = get("/t/help/guide.html");
      assertEquals(200, res.statusCode());
      assertEquals("text/html", res.headers().firstValue("Content-Type").get());
      assertEquals("<html><body>Guide</body></html>\n", res.body());
      res = get("/t/help/missing.html");
      assertEquals(404, res.statusCode());
      assertTrue(res.body().contains("The file you requested could not be found."));
      // /t/help with no document name is a 404 too.
      assertEquals(404, get("/t/help").statusCode());
   }

   @Test
   public void runsEachCleanupListenerOnce() throws Exception {
      // The count body is "indexRuns cleanups", so index 1 is the cleanup count. The test compares
      // it before and after rather than checking a fixed value, since other tests share the
      // counter.
      String before = get("/t/main/count").body().split(" ")[1];
      get("/t/main/listen");
      String after = get("/t/main/count").body().split(" ")[1];
      assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(after));
   }
}
