package com.solvalio.pdf.text;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers of text extraction.
 */
public class TextUtils {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private TextUtils() {
	}

	/**
	 * @return the words of a text (runs between white space)
	 */
	public static Vector tokenize(String text) {
		Vector words = new Vector();
		if (text == null)
			return words;
		StringTokenizer st = new StringTokenizer(text);
		while (st.hasMoreTokens())
			words.add(st.nextToken());
		return words;
	}
}
