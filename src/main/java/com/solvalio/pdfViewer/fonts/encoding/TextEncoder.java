package com.solvalio.pdfViewer.fonts.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Turns text into the character codes of a font encoding.
 */
public abstract class TextEncoder {

	/**
	 * @param strict true to give null when a character has no code, false to write '?' for it
	 * @return the codes, one byte per character
	 */
	public abstract byte[] encode(String text, boolean strict);

	/**
	 * @return the code of one character, or -1 when the encoding has none
	 */
	public abstract int toCode(char c);

	protected byte[] encodeWith(String text, boolean strict) {
		byte[] b = new byte[text.length()];
		for (int i = 0; i < b.length; i++) {
			int code = toCode(text.charAt(i));
			if (code < 0) {
				if (strict)
					return null;
				code = '?';
			}
			b[i] = (byte) code;
		}
		return b;
	}

	/**
	 * @return the bytes of content-stream text that holds only one-byte characters (ISO 8859-1)
	 */
	public static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] toBytes(String text) {
		return encode(text);
	}
}
