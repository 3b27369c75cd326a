package com.solvalio.pdfViewer.fonts.encoding;

/**
 * Encodes text for the Symbol font: Greek letters to their Latin codes, ASCII digits and
 * punctuation as they are.
 */
public class SymbolEncoder extends TextEncoder {
	private static final String GREEK_LOWER = "\u03B1\u03B2\u03C7\u03B4\u03B5\u03C6\u03B3\u03B7\u03B9\u03D5\u03BA\u03BB\u03BC\u03BD\u03BF\u03C0\u03B8\u03C1\u03C3\u03C4\u03C5\u03D6\u03C9\u03BE\u03C8\u03B6";
	private static final String GREEK_UPPER = "\u0391\u0392\u03A7\u0394\u0395\u03A6\u0393\u0397\u0399\u03D1\u039A\u039B\u039C\u039D\u039F\u03A0\u0398\u03A1\u03A3\u03A4\u03A5\u03C2\u03A9\u039E\u03A8\u0396";

	public SymbolEncoder() {
	}

	public int toCode(char c) {
		int i = GREEK_LOWER.indexOf(c);
		if (i >= 0)
			return 'a' + i;
		i = GREEK_UPPER.indexOf(c);
		if (i >= 0)
			return 'A' + i;
		if (c >= 0x20 && c < 0x7F && !Character.isLetter(c))
			return c;
		return -1;
	}

	public byte[] encode(String text, boolean strict) {
		return encodeWith(text, strict);
	}
}
