/*
 * Reads a properties bundle from a URL and writes a pseudo-translated copy for testing. Keys are
 * sorted, and each value is split into words on spaces. For locale "ja", each word is replaced by
 * repeated escape strings whose count is scaled from the word's length; other locales keep their
 * words. The File overload opens and closes the writer, while the Writer overload does the work
 * and prints the total word count to standard output.
 */
package com.ibm.servicestation.internal.web;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ResourceBundleBuilder {
	static final String COPYRIGHT = "Example Corp Confidential\nTechnical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Example Corp. 2011, 2022";
	private static final int AVG_EN_WORD_SZ = 5;
	private static final int AVG_JA_WORD_SZ = 4;

	/**
	 * Owns the writer: it opens the file in the default charset, delegates, and closes the writer
	 * even on failure, ignoring errors from closing.
	 */
	public static void build(File file, URL source, String localeId) throws IOException {
		BufferedWriter bw = null;

		try {
			bw = new BufferedWriter(new FileWriter(file));
			build(bw, source, localeId);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	public static void build(Writer out, URL source, String localeId) throws IOException {
		assert out != null;
		assert source != null;
		assert localeId != null;

		ResourceBundle bundle = getBundle(source);
		PrintWriter pw = new PrintWriter(out, true);

		pw.println("# This file was automatically generated for testing purposes only");
		List<String> keys = Collections.list(bundle.getKeys());
		Collections.sort(keys);

		int to = AVG_EN_WORD_SZ;
		if ("ja".equals(localeId))
			to = AVG_JA_WORD_SZ;

		int wordCount = 0;
		for (String key : keys) {
			String value = bundle.getString(key);
			pw.print(key);
			pw.print(" = ");

			// Doubled spaces yield empty words, which produce empty output, so the spacing is
			// reproduced.
			String[] parts = value.split(" ");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i];
				if (i > 0) {
					pw.print(' ');
				}
				int c = calcLength(part.length(), AVG_EN_WORD_SZ, to);
				pw.print(makeString(key, part, c, localeId));
				wordCount++;
			}
			pw.println();
		}

		System.out.println("DONE! " + wordCount + " words");
	}

	/**
	 * Each entry is a literal backslash-u escape six characters long, written as-is into the
	 * properties text.
	 */
	private static String[] JA_CHARS = new String[] { "\\u691c", "\\u7d22", "\\u7d50", "\\u679c" };

	/**
	 * The charAt call needs sz of 1 to come from a one-character word, which calcLength
	 * guarantees. A lone non-letter such as "-" is kept unchanged.
	 */
	private static String makeString(String key, String value, int sz, String localeId) {
		if (sz == 1 && !Character.isLetter(value.charAt(0))) {
			return value;
		}
		if ("ja".equals(localeId)) {
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < sz; i++) {
				int c = i % JA_CHARS.length;
				s.append(JA_CHARS[c]);
			}
			return s.toString();
		}

		return value;
	}

	/**
	 * Example with from 5 and to 4: length 3 gives 3, length 5 gives 4, and length 8 gives
	 * round(1.6 + 4) = 6.
	 */
	private static int calcLength(int sz, int from, int to) {
		if (sz < from) {
			return sz;
		} else if (sz == from) {
			return to;
		} else {
			// scale it up
			return Math.round((float) sz / from + to);
		}

	}

	private static ResourceBundle getBundle(URL u) throws IOException {
		InputStream is = null;
		try {
			is = u.openStream();
			return new PropertyResourceBundle(is);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ignore) {
				}
		}
	}
}
