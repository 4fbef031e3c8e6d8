/*
 * Parses a multipart servlet request with Commons FileUpload and keeps the resulting parts in a
 * map keyed by field name. Each FileItem is wrapped in a CommonPart, which exposes the item
 * through IFormPart and can copy its content to a file. Call upload before getPart or
 * getPartNames, because the map starts empty and only upload fills it. Parts larger than the
 * threshold are stored in tmpdir, and the servlet context's file cleaning tracker watches them.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IFormPart;
import com.ibm.servicestation.web.IWebConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;

public class Multiparts implements IWebConstants {
	static final String COPYRIGHT = "Example Corp Confidential\nTechnical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Example Corp. 2011, 2022";

	/**
	 * Wraps one parsed FileItem. Its part type is fixed when it is built: form fields report PARAM
	 * and uploaded files report FILE. Every getter reads straight through to the item.
	 */
	public static class CommonPart implements IFormPart, IWebConstants {
		protected final Type type;
		private final FileItem item;

		public CommonPart(FileItem item) {
			if (item.isFormField()) {
				this.type = Type.PARAM;
			} else {
				this.type = Type.FILE;
			}
			this.item = item;
		}

		@Override
		public String getContentType() {
			return item.getContentType();
		}

		@Override
		public String getFileName() {
			return item.getName();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return item.getInputStream();
		}

		@Override
		public String getName() {
			return item.getFieldName();
		}

		@Override
		public IFormPart.Type getPartType() {
			return this.type;
		}

		@Override
		public String getValue() {
			return item.getString();
		}

		@Override
		public String getValue(String encoding) throws UnsupportedEncodingException {
			// Reads the part's bytes as the given encoding.
			return item.getString(encoding);
		}

		/**
		 * If the target is an existing directory, the part is written inside it under its uploaded
		 * file name; otherwise the target path itself is created or overwritten. A PARAM part
		 * writes its string value in the platform default charset, or nothing when the value is
		 * null. A FILE part is copied in 4096-byte chunks, and the count of bytes copied is
		 * returned: for example, a 10000-byte upload is read as 4096, 4096 and 1808 bytes and
		 * returns 10000.
		 */
		@Override
		public long writeTo(File fileOrDirectory) throws IOException {
			long sz = 0;
			OutputStream fos = null;
			InputStream is = null;

			try {
				File f;
				if (fileOrDirectory.isDirectory()) {
					// keep only the last path element so the file stays inside the directory
					f = new File(fileOrDirectory, new File(getFileName()).getName());
				} else {
					f = fileOrDirectory;
				}
				fos = new BufferedOutputStream(new FileOutputStream(f));
				if (type == IFormPart.Type.PARAM) {
					String s = getValue();
					if (s != null) {
						fos.write(s.getBytes());
						sz = s.length();
					}
				} else {
					is = getInputStream();
					byte[] buf = new byte[4096];
					int nbytes;
					while ((nbytes = is.read(buf)) != -1) {
						fos.write(buf, 0, nbytes);
						sz += nbytes;
					}
				}
				// Closing writes the buffered rest, so its error reaches the caller.
				fos.close();
			} finally {
				// Close the open streams
				if (is != null)
					is.close();
				// An error from closing the output again is swallowed so it cannot replace an
				// exception thrown in the try block.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignore) {
					}
				}
			}
			return sz;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("CommonPart [getContentType()=");
			builder.append(getContentType());
			builder.append(", getFileName()=");
			builder.append(getFileName());
			builder.append(", getName()=");
			builder.append(getName());
			builder.append(", getPartType()=");
			builder.append(getPartType());
			builder.append(", getValue()=");
			builder.append(getValue());
			builder.append("]");
			return builder.toString();
		}
	}

	private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());
	private static final int ONE_KB = 1024;
	/**
	 * DiskFileItemFactory keeps parts of up to 10240 bytes in memory and writes larger ones into
	 * tmpdir.
	 */
	private static final int THRESHOLD = 10 * ONE_KB;

	public static boolean isMultipartContent(HttpServletRequest req) {
		return ServletFileUpload.isMultipartContent(req);
	}

	/**
	 * Filled only by upload, so it stays empty until upload runs, and also stays empty when the
	 * request is not multipart.
	 */
	private Map<String, IFormPart> parts = new HashMap<String, IFormPart>();
	private File tmpdir;

	public Multiparts(File tmpdir) {
		this.tmpdir = tmpdir;
	}

	public void close() {
	}

	public IFormPart getPart(String name) {
		return this.parts.get(name);
	}

	/**
	 * The names come in HashMap order, not in the order the parts appeared in the request.
	 */
	public String[] getPartNames() {
		Set<String> names = this.parts.keySet();
		return names.toArray(new String[names.size()]);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Multiparts [");
		builder.append("]");
		return builder.toString();
	}

	public void upload(HttpServletRequest req, ServletContext ctx) throws IOException {
		if (ServletFileUpload.isMultipartContent(req)) {
			// The tracker deletes the temporary files once their FileItems are garbage collected.
			FileCleaningTracker cleaner = FileCleanerCleanup.getFileCleaningTracker(ctx);
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(THRESHOLD);
			factory.setRepository(tmpdir);
			factory.setFileCleaningTracker(cleaner);
			ServletFileUpload upload = new ServletFileUpload(factory);
			try {
				List<FileItem> items = upload.parseRequest(req);
				for (FileItem item : items) {
					CommonPart part = new CommonPart(item);
					// A later part with the same field name replaces an earlier one, so only the
					// last of any repeated field is kept.
					this.parts.put(part.getName(), part);
				}
			} catch (FileUploadException e) {
				// Parse failures, such as a malformed body, reach the caller as an IOException
				// that carries only the original message.
				throw new IOException(e.getMessage());
			}
		}
	}
}
