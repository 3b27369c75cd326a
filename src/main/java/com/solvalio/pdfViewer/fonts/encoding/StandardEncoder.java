package com.solvalio.pdfViewer.fonts.encoding;

import java.util.Vector;

/**
 * Encodes text for the standard Latin fonts, whose dictionaries this program writes with
 * WinAnsiEncoding.
 */
public class StandardEncoder extends TextEncoder {
	private static final StandardEncoder INSTANCE = new StandardEncoder();

	public static StandardEncoder getInstance() {
		return INSTANCE;
	}

	public int toCode(char c) {
		return EncodingTable.getInstance().toCode(c);
	}

	public byte[] encode(String text, boolean strict) {
		return encodeWith(text, strict);
	}

	/**
	 * Splits text into runs the encoding can write (type 0, its codes) and runs it cannot (type
	 * 1, one byte per character as a placeholder).
	 */
	public Vector splitRuns(String text) {
		Vector runs = new Vector();
		int start = 0;
		while (start < text.length()) {
			boolean encodable = toCode(text.charAt(start)) >= 0;
			int end = start + 1;
			while (end < text.length() && (toCode(text.charAt(end)) >= 0) == encodable)
				end++;
			String part = text.substring(start, end);
			runs.add(encodable ? new EncodedRun(0, encode(part, false)) : new EncodedRun(1, new byte[part.length()]));
			start = end;
		}
		return runs;
	}
}
