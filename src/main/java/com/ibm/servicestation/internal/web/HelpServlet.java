/*
 * Serves an application's documentation from its bundle. Application.register mounts it under the
 * help alias, with the Application as context. Both GET and POST go to doRequest, which maps the
 * path info to a file under "/app/doc" and streams it. Any failure is rendered by error as an HTML
 * page with status 404 or 500.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.internal.structure.ILocationConstants;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IWebConstants;
import com.ibm.servicestation.web.utils.HttpHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HelpServlet - serves the documentation files of an application.
 *
 */
public class HelpServlet extends HttpServlet implements IWebConstants, ILocationConstants {

    static final String COPYRIGHT =
            "IBM Confidential\n" +
            "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
            "(C) Copyright IBM Corp. 2011, 2022";

    private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

    static final long serialVersionUID = 100000L;

    private final Application app;


    public HelpServlet(Application app) {
        this.app = app;
    }


    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doRequest(req, res);
    }


    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doRequest(req, res);
    }


    /**
     * Path info "/index.html" under the help alias is read from "/app/doc/index.html"; a null path
     * info or a missing file is thrown as FileNotFoundException and becomes a 404.
     */
    protected void doRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("In doRequest: " + app);
        }
        try {
            String pi = req.getPathInfo();
            if (pi == null) {
                throw new FileNotFoundException(pi);
            }
            // getResourceUrl is used rather than getResource, so Application.getResource's
            // fallback to the master context does not apply to documentation files.
            URL url = app.getResourceUrl("/app/doc" + pi);
            if (url == null) {
                throw new FileNotFoundException(pi);
            }
            // The MIME type comes from the master context through Application.getMimeType, keyed
            // by the URL path.
            String mime = app.getMimeType(url.getPath());
            res.setStatus(HttpServletResponse.SC_OK);
            res.setContentType(mime);
            HttpHelper.write(res.getOutputStream(), url);
            res.flushBuffer();
        } catch (Throwable e) {
            error(req, res, e);
        }
    }


    /** The stack trace as text, so that it can be escaped for the page (ScriptServlet too). */
    static String trace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }


    /**
     * Common error processing. Stack traces are shown, escaped, only when Application.SNOOP is on.
     */
    protected void error(HttpServletRequest req, HttpServletResponse res,
            Throwable error) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("In error", error);
        }
        int sc = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        String smsg = "Internal Server Error";
        // For a missing file the error is dropped, so no stack trace appears even when SNOOP is
        // on.
        if (error instanceof FileNotFoundException) {
            sc = HttpServletResponse.SC_NOT_FOUND;
            smsg = "The file you requested could not be found.";
            error = null;
        }
        try {
            // setStatus may throw IllegalStateException if the response is already committed; the
            // page is still written.
            res.setStatus(sc);
        } catch (IllegalStateException e) {
            // ignore
        }
        Throwable cause = null;
        if (error != null) {
            // A root cause is reported only for a ServletException.
            if (error instanceof ServletException) {
                cause = ((ServletException) error).getCause();
            }
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            pw.println("<html>"); //$NON-NLS-1$ 
            pw.println("<head>"); //$NON-NLS-1$ 
            pw.println("<title>Error</title>"); //$NON-NLS-1$ 
            pw.println("</head>"); //$NON-NLS-1$ 
            pw.println("<body bgcolor=\"#ffffff\">"); //$NON-NLS-1$
            pw.println("<h2>Our Apologies...</h2>"); //$NON-NLS-1$ 
            pw.print("<h3>"); //$NON-NLS-1$ 
            pw.print(smsg);
            pw.println("</h3>"); //$NON-NLS-1$ 
            pw.println("<hr size=\"1\" noshade>"); //$NON-NLS-1$ 
            if (error != null && Application.SNOOP) {
                pw.println("<h3>exception:</h3>\n<pre>"); //$NON-NLS-1$ 
                pw.print(HttpHelper.escape4Html(trace(error)));
                pw.println("</pre></p>"); //$NON-NLS-1$ 
            }
            if (cause != null && Application.SNOOP) {
                pw.println("<p><b>root cause:</b>\n<pre>"); //$NON-NLS-1$ 
                pw.print(HttpHelper.escape4Html(trace(cause)));
                pw.println("</pre></p>"); //$NON-NLS-1$ 
            }
            // The escaped request dump is written whether or not SNOOP is on.
            pw.print("<h3>request:</h3>\n<pre>"); //$NON-NLS-1$ 
            HttpHelper.snoop(pw, req);
            pw.println("</pre></p>"); //$NON-NLS-1$ 
            pw.println("<hr size=\"1\" noshade>"); //$NON-NLS-1$ 
            if (app != null) {
                pw.print("<small>" + app + "</small>"); //$NON-NLS-1$ 
            } else {
                pw.print("<small>&nbsp;</small>"); //$NON-NLS-1$ 
            }
            pw.println("</body>"); //$NON-NLS-1$ 
            pw.println("</html>"); //$NON-NLS-1$ 
            res.setContentType("text/html"); //$NON-NLS-1$ 
            // The page is buffered first and written in one call; an IOException here is logged,
            // not rethrown.
            res.getOutputStream().print(sw.toString());
        } catch (IOException e) {
            logger.warn("Error during error handling", e);
        }
    }
}
