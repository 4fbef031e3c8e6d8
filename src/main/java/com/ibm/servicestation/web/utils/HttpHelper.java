/*
 * Static helpers for servlet code: they build URL query strings and absolute URLs on the request's
 * own server, HTML-escape text, send 303 redirects and Basic-auth 401 challenges, dump a request's
 * details as text, and copy files, URLs and streams to an output. escape4Html is the shared piece:
 * both the redirect body and every value printed by snoop pass through it, and it reads the static
 * escapeCodes table that is filled once when the class loads. The write overloads that take a File
 * or URL open the source, hand it to a stream-copy overload, log any failure and return the count
 * copied so far, so callers get a short count instead of an exception.
 */
package com.ibm.servicestation.web.utils;

import com.ibm.servicestation.logging.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * Every member is static and nothing shown creates an instance.
 */
public final class HttpHelper {
  static final String COPYRIGHT =
  "IBM Confidential" + "\n" +
  "Technical Support Appliance Version 2 Release 11 Modification 0" + "\n" +
  "(C) Copyright IBM Corp. 2011, 2022";

  /**
   * Used by createQuery for encoding failures at debug level and by the File and URL write
   * overloads for copy failures at warn level.
   */
  private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

  /**
   * The {0} placeholder is filled with the realm by NLS.bind in sendUnauthorizedResponse, so realm
   * Admin gives Basic realm="Admin".
   */
  private static final String BASIC_CHALLENGE = "Basic realm=\"{0}\"";
  private static final String AUTHENTICATE_HEADER = "WWW-Authenticate";
  /**
   * Read only in sendRedirect, where true echoes each redirect target to System.out.
   */
  private static boolean Debug = false;

  static final long serialVersionUID = 10000L;

  /**
   * Maps code points 160 to 254 to named HTML entities; escape4Html looks here only for code units
   * of 160 or more. Keys absent from the table, such as 171 and 255, fall back to decimal
   * references like "&#171;". It is written only in the static block and read afterwards.
   */
  private static Map<Integer, String> escapeCodes =
    new HashMap<Integer, String>();

  static {
    escapeCodes.put(160, "&nbsp;");
    escapeCodes.put(161, "&iexcl;");
    escapeCodes.put(162, "&cent;");
    escapeCodes.put(163, "&pound;");
    escapeCodes.put(164, "&curren;");
    escapeCodes.put(165, "&yen;");
    escapeCodes.put(166, "&brvbar;");
    escapeCodes.put(167, "&sect;");
    escapeCodes.put(168, "&uml;");
    escapeCodes.put(169, "&copy;");
    escapeCodes.put(170, "&ordf;");
    escapeCodes.put(172, "&not;");
    escapeCodes.put(173, "&shy;");
    escapeCodes.put(174, "&reg;");
    escapeCodes.put(175, "&macr;");
    escapeCodes.put(176, "&deg;");
    escapeCodes.put(177, "&plusmn;");
    escapeCodes.put(178, "&sup2;");
    escapeCodes.put(179, "&sup3;");
    escapeCodes.put(180, "&acute;");
    escapeCodes.put(181, "&micro;");
    escapeCodes.put(182, "&para;");
    escapeCodes.put(183, "&middot;");
    escapeCodes.put(184, "&cedil;");
    escapeCodes.put(185, "&sup1;");
    escapeCodes.put(186, "&ordm;");
    escapeCodes.put(187, "&raquo;");
    escapeCodes.put(188, "&frac14;");
    escapeCodes.put(189, "&frac12;");
    escapeCodes.put(190, "&frac34;");
    escapeCodes.put(191, "&iquest;");
    escapeCodes.put(192, "&Agrave;");
    escapeCodes.put(193, "&Aacute;");
    escapeCodes.put(194, "&Acirc;");
    escapeCodes.put(195, "&Atilde;");
    escapeCodes.put(196, "&Auml;");
    escapeCodes.put(197, "&Aring;");
    escapeCodes.put(198, "&AElig;");
    escapeCodes.put(199, "&Ccedil;");
    escapeCodes.put(200, "&Egrave;");
    escapeCodes.put(201, "&Eacute;");
    escapeCodes.put(202, "&Ecirc;");
    escapeCodes.put(203, "&Euml;");
    escapeCodes.put(204, "&Igrave;");
    escapeCodes.put(205, "&Iacute;");
    escapeCodes.put(206, "&Icirc;");
    escapeCodes.put(207, "&Iuml;");
    escapeCodes.put(208, "&ETH;");
    escapeCodes.put(209, "&Ntilde;");
    escapeCodes.put(210, "&Ograve;");
    escapeCodes.put(211, "&Oacute;");
    escapeCodes.put(212, "&Ocirc;");
    escapeCodes.put(213, "&Otilde;");
    escapeCodes.put(214, "&Ouml;");
    escapeCodes.put(215, "&times;");
    escapeCodes.put(216, "&Oslash;");
    escapeCodes.put(217, "&Ugrave;");
    escapeCodes.put(218, "&Uacute;");
    escapeCodes.put(219, "&Ucirc;");
    escapeCodes.put(220, "&Uuml;");
    escapeCodes.put(221, "&Yacute;");
    escapeCodes.put(222, "&THORN;");
    escapeCodes.put(223, "&szlig;");
    escapeCodes.put(224, "&agrave;");
    escapeCodes.put(225, "&aacute;");
    escapeCodes.put(226, "&acirc;");
    escapeCodes.put(227, "&atilde;");
    escapeCodes.put(228, "&auml;");
    escapeCodes.put(229, "&aring;");
    escapeCodes.put(230, "&aelig;");
    escapeCodes.put(231, "&ccedil;");
    escapeCodes.put(232, "&egrave;");
    escapeCodes.put(233, "&eacute;");
    escapeCodes.put(234, "&ecirc;");
    escapeCodes.put(235, "&euml;");
    escapeCodes.put(236, "&igrave;");
    escapeCodes.put(237, "&iacute;");
    escapeCodes.put(238, "&icirc;");
    escapeCodes.put(239, "&iuml;");
    escapeCodes.put(240, "&eth;");
    escapeCodes.put(241, "&ntilde;");
    escapeCodes.put(242, "&ograve;");
    escapeCodes.put(243, "&oacute;");
    escapeCodes.put(244, "&ocirc;");
    escapeCodes.put(245, "&otilde;");
    escapeCodes.put(246, "&ouml;");
    escapeCodes.put(247, "&divide;");
    escapeCodes.put(248, "&oslash;");
    escapeCodes.put(249, "&ugrave;");
    escapeCodes.put(250, "&uacute;");
    escapeCodes.put(251, "&ucirc;");
    escapeCodes.put(252, "&uuml;");
    escapeCodes.put(253, "&yacute;");
    escapeCodes.put(254, "&thorn;");
  }
  
  /**
   * @param params
   * @return
   */
  public static String createQuery(Map<String, ?> params) {
    // A null or empty map gives "", so createURI then returns just the uri followed by "?".
    if (params == null || params.isEmpty())
      return "";

    try {
      StringBuilder sb = new StringBuilder();
      // Pairs come out in the map's iteration order. Keys are appended as they are and values are
      // encoded with URLEncoder, so {a="x y", b=3} gives "a=x+y&b=3" in whatever order the map
      // yields. A null value throws NullPointerException from toString, and that is not caught
      // here.
      Set<String> keys = params.keySet();
      Iterator<String> ite = keys.iterator();
      // The first pair is written without a separator and each later pair is prefixed with "&", so
      // the result never starts or ends with "&".
      if (ite.hasNext()) {
        String key = ite.next();
        sb.append(key);
        sb.append("=");
        sb.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
     
        while (ite.hasNext()) {
          key = ite.next();
          sb.append("&");
          sb.append(key);
          sb.append("=");
          sb.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
        }
      }
      return sb.toString();
    }
    catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java runtime must support, so this branch is not expected in
      // practice; after logging, the method falls through and returns "".
      logger.debug("Exception occurred formating URI.", e);
    }
    return "";
  }

  /**
   * @param uri
   * @param params
   * @return
   */
  public static String createURI(String uri, Map<String, ?> params) {
    // The "?" is added even when the query is empty, so ("/a", empty map) gives "/a?".
    return uri + "?" + createQuery(params);
  }
  
  /**
   * Create a URL for a path on the server that received the request
   * @param req
   * @param path
   * @return
   * @throws MalformedURLException
   */
  public static URL createURL(HttpServletRequest req, String path) throws MalformedURLException{
    URL ctx = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), "/");
    return new URL(ctx, path);
  }
  
  /**
   * @param s
   * @return
   */
  public static String escape4Html(String s) {
    // Null and whitespace-only input both return "", so "  " loses its spaces, while other strings
    // keep leading and trailing spaces.
    if (s == null || s.trim().isEmpty())
      return "";

    // Holds the previous character for the CRLF check; it starts at 0, so a leading '\n' is
    // escaped.
    char last = 0;
    final int sz = s.length();
    // Sized to the input length; it grows as the entities lengthen the output.
    final StringBuffer sb = new StringBuffer(sz);
    for (int i = 0; i < sz; ++i) {
      char c = s.charAt(i);

      // Preserve lone LF's, else the page will render as
      // a single line.
      if (c == '\n') {
        // A '\n' directly after '\r' adds nothing, because the '\r' was already copied as is, so
        // CRLF becomes a bare CR. A lone '\n' becomes "&#10;": "a\nb" gives "a&#10;b", while
        // "a\r\nb" gives "a\rb".
        if (last != '\r') {
          sb.append("&#10;");
        }
      }
      else if (c == '"')
        sb.append("&quot;");
      else if (c == '&')
        sb.append("&amp;");
      else if (c == '<')
        sb.append("&lt;");
      else if (c == '>')
        sb.append("&gt;");
      else {
        // Code units below 160 are copied unchanged, including control characters other than LF.
        // At 160 and above, the table's named entity is used, else a decimal reference: 233 gives
        // "&eacute;", 8364 gives "&#8364;".
        final int ci = 0xffff & c;
        // The code works on UTF-16 code units, so a character outside the BMP is escaped as two
        // decimal references, one per surrogate.
        if (ci < 160)
          sb.append(c);
        else {
          String code = escapeCodes.get(ci);
          if (code == null) {
            sb.append("&#");
            sb.append(ci);
            sb.append(';');
          }
          else
            sb.append(code);
        }
      }
      // Updated after every character, escaped or not, so only a '\n' that directly follows a '\r'
      // is dropped.
      last = c;
    }
    return sb.toString();
  }
  
  /**
   * @param clazz
   * @return
   */
  private static boolean include(Class<?> clazz) {
    // This is the list of classes whose toString snoop prints. The test compares exact classes, so
    // subclasses are not matched, and Date here is java.sql.Date.
    return clazz == String.class || clazz == int.class || clazz == Integer.class || clazz == boolean.class || clazz == Boolean.class || 
           clazz == long.class || clazz == Long.class || clazz == char.class || clazz == Character.class || clazz == byte.class ||
           clazz == Byte.class || clazz == short.class || clazz == Short.class || clazz == float.class ||
           clazz == Float.class || clazz == double.class || clazz == Double.class || clazz == Date.class ||
           clazz == Calendar.class;
  }
  
  /**
   * 
   * @param req
   * @param res
   * @param path
   * @return
   * @throws IOException
   */
  public static URL sendRedirect(HttpServletRequest req, HttpServletResponse res, String path) throws IOException {
    // Any MalformedURLException from createURL propagates before any header or status is set.
    return sendRedirect(res, createURL(req, path));
  }

  /**
   * Send redirect.
   * 
   * @param res
   * @param url
   * @throws IOException
   */
  public static URL sendRedirect(HttpServletResponse res, URL url) throws IOException {
    if (HttpHelper.Debug) {
      System.out.println("Redirecting to: " + url);
      System.out.flush();
    }

    res.setStatus(HttpServletResponse.SC_SEE_OTHER);
    res.setHeader("Location", url.toString());
    res.setHeader("Pragma", "no-cache");
    res.setHeader("Expires", "-1");

    res.setContentType("text/html");
    // Status, headers and content type are all set before the writer is used, because flushing the
    // writer commits the response and later header changes would have no effect. The URL is
    // returned so callers can log or reuse it.
    PrintWriter pw = res.getWriter();

    // Escaping keeps quotes and angle brackets in the URL from ending the href attribute or the
    // link text early.
    String strURL = HttpHelper.escape4Html(url.toString());
    pw.println("<html><head><title>302 Found</title></head><body>" +
      "<h1>The Resource Has Been Temporary Moved at Another Location</h1>" +
      "<p>Try at this location: <a href=\"" + strURL + "\">" + strURL + "</a></p>" +
      "</body></html>");
    pw.flush();
    return url;
  }

  /**
   * 
   * @param req
   * @param res
   * @param realm
   * @throws IOException
   */
  public static void sendUnauthorizedResponse(HttpServletRequest req, HttpServletResponse res, String realm)
    throws IOException {

    // The body is empty; flushing the output stream commits the 401 with its challenge header.
    // Because getOutputStream is used, a later getWriter call on this response throws
    // IllegalStateException under the servlet API.
    res.setHeader(AUTHENTICATE_HEADER, NLS.bind(BASIC_CHALLENGE, realm));
    res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

    res.getOutputStream().flush();
  }

  /**
   * @param ps
   * @param req
   */
  public static void snoop(PrintStream ps, HttpServletRequest req) {
    // Auto-flush is on, so each println reaches the PrintStream at once; the stream is not closed.
    snoop(new PrintWriter(ps, true), req);
  }

  /**
   * @param pw
   * @param req
   */
  public static void snoop(PrintWriter pw, HttpServletRequest req) {
    // For the URI and path info, '<', '>' and the upper-case forms %3C and %3E are removed before
    // escaping, so "/a%3Cb>c" prints as "/abc"; lower-case "%3c" stays. The other values are only
    // escaped, and a null one prints as an empty string.
    String uriData = HttpHelper.escape4Html(req.getRequestURI() != null ? req.getRequestURI().replaceAll("(\\<|\\>|%3C|%3E)", "") : "");
    String pathInfoData = HttpHelper.escape4Html(req.getPathInfo() != null ? req.getPathInfo().replaceAll("(\\<|\\>|%3C|%3E)", "") : "");
    String pathTranslated = HttpHelper.escape4Html(req.getPathTranslated());
    String method = HttpHelper.escape4Html(req.getMethod());
    String query = HttpHelper.escape4Html(req.getQueryString());
    String remoteAddr = HttpHelper.escape4Html(req.getRemoteAddr());
    String servletPath = HttpHelper.escape4Html(req.getServletPath());
    String serverInfo = HttpHelper.escape4Html(req.getServerName() + ":" + req.getServerPort());
    
    pw.println("URI          : " + uriData);
    pw.println("PATH INFO    : " + pathInfoData); 
    pw.println("PATH TRANS   : " + pathTranslated);
    pw.println("METHOD       : " + method);
    pw.println("QUERY        : " + query);
    pw.println("REMOTE       : " + remoteAddr);
    pw.println("SERVLET PATH : " + servletPath);
    pw.println("SERVER       : " + serverInfo);

    // Each of these four reads is wrapped on its own, so any Throwable it throws only skips that
    // one line and the dump goes on.
    try {
      String contextPath = HttpHelper.escape4Html(req.getContextPath());
      pw.println("CONTEXT PATH : " + contextPath);
    } catch (Throwable t) {}

    try {
      String protocol = HttpHelper.escape4Html(req.getProtocol());
      pw.println("PROTOCOL     : " + protocol);
    } catch (Throwable t) {}

    try {
      String locale = HttpHelper.escape4Html(req.getLocale().toString());
      pw.println("LOCALE       : " + locale);
    } catch (Throwable t) {}

    try {
      String charEncoding = HttpHelper.escape4Html(req.getCharacterEncoding());
      pw.println("CHAR ENCODING: " + charEncoding);
    } catch (Throwable t) {}

    // Each header name prints once, with getHeader's single value, which is the first one when a
    // header repeats.
    Enumeration<String> e = req.getHeaderNames();
    while (e.hasMoreElements()) {
      String name = e.nextElement();
      String header = HttpHelper.escape4Html(req.getHeader(name));
      name = HttpHelper.escape4Html(name);
      pw.println("HEADER       : " + name + "=" + header);
    }

    e = req.getParameterNames();
    while (e.hasMoreElements()) {
      String name = e.nextElement();
      String[] values = req.getParameterValues(name);
      // Parameters with no values are skipped; a parameter with several values prints one line per
      // value, all with the same name.
      if (values == null || values.length == 0)
        continue;
      name = HttpHelper.escape4Html(name);

      if (values.length > 1) {
        for (int i = 0; i < values.length; ++i) {
          String value = HttpHelper.escape4Html(values[i]);
          pw.println("PARAMETER    : " + name + "=" + value);
        }
      }
      else {
        String value = HttpHelper.escape4Html(values[0]);
        pw.println("PARAMETER    : " + name + "=" + value);
      }
    }

    e = req.getAttributeNames();
    while (e.hasMoreElements()) {
      String name = e.nextElement();
      Object value = req.getAttribute(name);
      name = HttpHelper.escape4Html(name);
      // The test runs on the escaped name and is case-sensitive, so an attribute such as
      // "javax.servlet.forward.request_uri" matches. Its value turns into a String with brackets
      // removed, which include then accepts.
      if (name.contains("uri") && value != null) {
        value = value.toString().replaceAll("(\\>|\\<|%3C|%3E)", "");
      }

      // Values of the types in include print via toString, escaped. Any other value prints only its
      // class, and null prints "null".
      if (value != null && HttpHelper.include(value.getClass()))
        pw.println("ATTRIBUTE    : " + name + "=" + HttpHelper.escape4Html(value.toString()));
      else
        pw.println("ATTRIBUTE    : " + name + "=" + (value != null ? value.getClass() : value));
    }    
  }

  /**
   * @param writer
   * @param req
   */
  public static void snoop(Writer writer, HttpServletRequest req) {
    // Auto-flush is on, so each println reaches the Writer at once; the Writer is not closed.
    snoop(new PrintWriter(writer, true), req);
  }

  /**
   * @param os
   * @param file
   * @return
   */
  public static int write(OutputStream os, File file) {
    // Any failure, including a missing file, is logged and returns the bytes copied before it (0
    // if opening fails). The file stream is always closed; the output stream is neither flushed
    // nor closed.
    int cnt = 0;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      cnt = write(os, fis);
    }
    catch (Exception e) {
      logger.warn("Error reading/writing file: \"" + file + "\"", e);
    }
    finally {
      if (fis != null)
        try {fis.close();} catch(IOException t) {}
    }
    return cnt;
  }

  /**
   * @param os
   * @param is
   * @return
   * @throws IOException
   */
  public static int write(OutputStream os, InputStream is) throws IOException {
    // Copies in 4 KB chunks until read returns -1 at end of stream (or 0). Neither stream is
    // closed here, and IOExceptions go to the caller. The count is an int, so totals above
    // Integer.MAX_VALUE bytes wrap.
    int cnt = 0;
    byte[] buf = new byte[4096];
    int sz = is.read(buf);
    while (sz > 0) {
      os.write(buf, 0, sz);
      cnt += sz;
      sz = is.read(buf);
    }
    return cnt;
  }

  /**
   * @param os
   * @param url
   * @return
   */
  public static int write(OutputStream os, URL url) {
    // Catches Throwable, not only Exception, then logs and returns the bytes copied so far, as the
    // File overload does.
    int cnt = 0;
    InputStream is = null;
    try {
      is = url.openStream();
      cnt = write(os, is);
    }
    catch (Throwable t) {
      logger.warn("Error reading/writing url: \"" + url + "\"", t);
    }
    finally {
      if (is != null)
        try {is.close();} catch(IOException t) {}
    }
    return cnt;
  }

  /**
   * @param out
   * @param file
   * @return
   */
  public static int write(Writer out, File file) {
    // FileReader decodes with the platform default charset, and the returned count is in chars,
    // not bytes.
    int cnt = 0;
    FileReader fr = null;
    try {
      fr = new FileReader(file);
      char[] buf = new char[4096];
      int sz = fr.read(buf);
      while (sz > 0) {
        out.write(buf, 0, sz);
        cnt += sz;
        sz = fr.read(buf);
      }
    }
    catch (Exception e) {
      logger.warn("Error reading/writing file: \"" + file + "\"", e);
    }
    finally {
      if (fr != null)
        try {fr.close();} catch(IOException t) {}
    }
    return cnt;
  }

  /**
   * @param out
   * @param in
   * @return
   * @throws IOException
   */
  private static int write(Writer out, InputStream in) throws IOException {
    // Decodes with the platform default charset through a 64-char buffer. Closing the reader also
    // closes the buffered stream and the stream passed in, so the caller's own close afterwards is
    // a second close of the same stream.
    int cnt = 0;
    BufferedInputStream bis = null;
    InputStreamReader isr = null;
    try {
      bis = new BufferedInputStream(in);
      isr = new InputStreamReader(bis);
      char[] buf = new char[64];
      int sz = isr.read(buf, 0, buf.length);
      while (sz > 0) {
        out.write(buf, 0, sz);
        cnt += sz;
        sz = isr.read(buf, 0, buf.length);
      }
    }
    finally {
      if (isr != null)
        try {isr.close();} catch(IOException t) {}
      if (bis != null)
        try {bis.close();} catch(IOException t) {}
    }
    return cnt;
  }

  /**
   * @param out
   * @param url
   * @return
   */
  public static int write(Writer out, URL url) {
    // Any failure, including an unreachable URL, is logged and returns the chars written so far.
    int cnt = 0;
    InputStream in = null;
    try {
      in = url.openStream();
      cnt = write(out, in);
    }
    catch (Exception e) {
      logger.warn("Error reading/writing URL \"" + url + "\"", e);
    }
    finally {
      if (in != null)
        try {in.close();} catch(IOException t) {}
    }
    return cnt;
  }
}
