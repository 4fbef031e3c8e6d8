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
import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet to serve up resources within the applications directory.
 * 
 */
public class ScriptServlet extends HttpServlet implements IWebConstants, ILocationConstants {

	private static final long serialVersionUID = -2821296129823624658L;
	
	static final String COPYRIGHT =
	"Contoso Confidential\n" +
	"Technical Support Appliance Version 2 Release 9 Modification 0\n" +
	"(C) Copyright Contoso Ltd. 2011, 2021";
	
	private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());
    
	private final Application app;

	/**
	 * Construct a ScriptServlet
	 *  
	 * @param app The application context
	 */
	public ScriptServlet(Application app) {
		this.app = app;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
		doRequest(req, res);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
		doRequest(req, res);
	}

	/**
	 * Called to process a GET/POST request
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			String pi = req.getPathInfo();
			
			if( pi == null ) {
				throw new FileNotFoundException(pi);
			}
						
			String scriptPath = scriptPath(pi);
			URL url = app.getResourceUrl(scriptPath);
			
			if( url == null ) {
				url = app.getResource(scriptPath);
				
				if( url == null ) {
					if( pi.endsWith(".js.map") ) {
						///	Missing source maps get a plain 404 without an error page
						res.setStatus(HttpServletResponse.SC_NOT_FOUND);
						return;						
					} else {
						throw new FileNotFoundException(pi);
					}
				}
			}
			String mime = app.getMimeType(url.getPath());
			res.setStatus(HttpServletResponse.SC_OK);
			res.setContentType(mime);
			HttpHelper.write(res.getOutputStream(), url);
		} catch (Throwable e) {
			error(req, res, e);
		} finally {
			res.flushBuffer();
		}
	}

	/**
	 * Resolve the request path info to a resource path within the scripts folder
	 * 
	 * @param pi The request path info
	 * @return The resource path
	 * @throws FileNotFoundException if the path leads outside the scripts folder
	 */
	private static String scriptPath(String pi) throws FileNotFoundException {
		Deque<String> segments = new ArrayDeque<String>();
		for( String s : pi.replace('\\', '/').split("/") ) {
			if( s.isEmpty() || s.equals(".") ) {
				continue;
			}
			if( s.equals("..") ) {
				if( segments.isEmpty() ) {
					throw new FileNotFoundException(pi);
				}
				segments.removeLast();
			} else {
				segments.addLast(s);
			}
		}
		StringBuilder sb = new StringBuilder("/app/resources/scripts");
		for( String s : segments ) {
			sb.append('/').append(s);
		}
		if( pi.endsWith("/") && !segments.isEmpty() ) {
			sb.append('/');
		}
		return sb.toString();
	}

	/**
	 * Called to generate the error response. Stack traces are shown, escaped, only when
	 * Application.SNOOP is on.
	 *  
	 * @param req The request
	 * @param res The response
	 * @param error The error
	 * @throws IOException
	 */
	protected void error(HttpServletRequest req, HttpServletResponse res, Throwable error) throws IOException {
		
		if( logger.isDebugEnabled() ) logger.debug("In error", error);
		
		int sc = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		String smsg = "Internal Server Error";
		if (error instanceof FileNotFoundException ) {
			sc = HttpServletResponse.SC_NOT_FOUND;
			smsg = "The file you requested could not be found.";
			error = null;
		}
		
		try {
			res.setStatus(sc);
		} catch (IllegalStateException e) {
		}
		Throwable cause = null;
		if (error != null && error instanceof ServletException)
			cause = ((ServletException) error).getCause();
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);

			pw.println("<html>");
			pw.println("<head>");
			pw.println("<title>Error</title>");
			pw.println("</head>");
			pw.println("<body bgcolor=\"#ffffff\">");
			pw.println("<h2>Our Apologies...</h2>");
			pw.print("<h3>");
			pw.print(smsg);
			pw.println("</h3>");
			pw.println("<hr size=\"1\" noshade>"); // NON-NLS-1

			if (error != null && Application.SNOOP) {
				pw.println("<h3>exception:</h3>\n<pre>"); // NON-NLS-1
				pw.print(HttpHelper.escape4Html(HelpServlet.trace(error)));
				pw.println("</pre></p>"); // NON-NLS-1
			}
			if (cause != null && Application.SNOOP) {
				pw.println("<p><b>root cause:</b>\n<pre>"); // NON-NLS-1
				pw.print(HttpHelper.escape4Html(HelpServlet.trace(cause)));
				pw.println("</pre></p>"); // NON-NLS-1
			}
			
			///	Add request snoop.
			pw.print("<h3>request:</h3>\n<pre>");
			HttpHelper.snoop(pw, req);
			pw.println("</pre></p>");
			
			pw.println("<hr size=\"1\" noshade>"); // NON-NLS-1
			pw.print("<small>"+ ((app == null) ? "&nbsp;" : app) +"</small>");

			pw.println("</body>"); // NON-NLS-1
			pw.println("</html>"); // NON-NLS-1

			res.setContentType("text/html");
			res.getOutputStream().print(sw.toString());

		} catch (IOException e) {
			logger.warn("Error during error handling", e);
		}
	}
}
