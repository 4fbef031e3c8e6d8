package com.ibm.servicestation.internal.web;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The built plug-in and the test application in one Equinox framework, started once for all
 * tests, with its HttpService on a loopback port.
 */
final class Equinox {

   /**
    * Stays 0 until start runs; from then on it holds the port given to the HttpService.
    */
   static int port;
   private static Framework framework;

   private Equinox() {
   }

   /**
    * Synchronized, so that concurrent first callers start only one framework.
    */
   static synchronized BundleContext context() throws Exception {
      if (framework == null) {
         start();
      }
      return framework.getBundleContext();
   }

   /**
    * Finds the plug-in by symbolic name among all installed bundles.
    */
   static Bundle plugin() throws Exception {
      for (Bundle b : context().getBundles()) {
         if ("com.ibm.servicestation.web".equals(b.getSymbolicName())) {
            return b;
         }
      }
      throw new IllegalStateException("plug-in not installed");
   }

   private static void start() throws Exception {
      // Binding port 0 makes the OS pick a free port. The socket is closed right away so that the
      // HttpService can bind to that number.
      try (ServerSocket s = new ServerSocket(0)) {
         port = s.getLocalPort();
      }
      Map<String, String> props = new HashMap<>();
      // A fresh temporary storage area means each run starts with no bundles cached from earlier
      // runs.
      props.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
      props.put("org.osgi.service.http.port", String.valueOf(port));
      props.put("org.apache.felix.http.host", "127.0.0.1");
      props.put("gosh.args", "--nointeractive");
      // Uses the first FrameworkFactory on the class path; iterator().next() throws
      // NoSuchElementException if there is none.
      framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
      framework.start();
      BundleContext ctx = framework.getBundleContext();
      List<Bundle> bundles = new ArrayList<>();
      for (File f : new File(System.getProperty("equinox.plugins")).listFiles()) {
         String name = f.getName();
         // The framework jar already runs as the system bundle, and jars ending in -example.jar
         // stay out.
         if (!name.equals("org.eclipse.osgi.jar") && !name.endsWith("-example.jar")) {
            bundles.add(ctx.installBundle(f.toURI().toString()));
         }
      }
      bundles.add(ctx.installBundle(new File(System.getProperty("testapp.jar")).toURI().toString()));
      // As the launcher does: resolve all first, so the registry holds every application.
      framework.adapt(FrameworkWiring.class).resolveBundles(null);
      for (Bundle b : bundles) {
         // START_ACTIVATION_POLICY honours each bundle's declared activation policy, such as lazy
         // activation, instead of activating it at once.
         b.start(Bundle.START_ACTIVATION_POLICY);
      }
      // Stops the framework as the JVM exits, waiting at most 10 seconds.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try {
            framework.stop();
            framework.waitForStop(10000);
         } catch (Exception e) {
            // the JVM is going away
         }
      }));
      // start returns only once the test application answers 200, that is, once it is registered
      // on the HttpService.
      awaitStatus("/t/main/count", 200);
   }

   /** Polls until the path answers with the status, for at most 30 seconds. */
   static void awaitStatus(String path, int status) throws Exception {
      HttpClient client = client();
      // 300 tries with 100 ms of sleep give about 30 seconds, plus the time each request takes.
      for (int i = 0; i < 300; i++) {
         if (get(client, path).statusCode() == status) {
            return;
         }
         Thread.sleep(100);
      }
      throw new AssertionError(path + " never answered " + status);
   }

   /** A client that keeps its own session cookie and does not follow redirects. */
   static HttpClient client() throws Exception {
      // Called for its side effect: it starts the framework and sets port before any request is
      // built.
      context();
      // Each client has its own CookieManager, so sessions never leak between clients. Redirects
      // are not followed, so tests can read the status and Location themselves.
      return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();
   }

   static HttpRequest.Builder request(String path) {
      return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
   }

   static HttpResponse<String> send(HttpClient client, HttpRequest.Builder req) throws Exception {
      return client.send(req.build(), HttpResponse.BodyHandlers.ofString());
   }

   static HttpResponse<String> get(HttpClient client, String path, String... headers) throws Exception {
      HttpRequest.Builder req = request(path);
      // headers are given as alternating name and value strings and are passed on only when some
      // exist.
      if (headers.length > 0) {
         req.headers(headers);
      }
      return send(client, req);
   }

   /**
    * Uses a new client, so this request carries no session cookie.
    */
   static HttpResponse<String> get(String path, String... headers) throws Exception {
      return get(client(), path, headers);
   }
}
