package com.solvalio.pdfViewer.fonts.encoding;

/**
 * Encodes text for ZapfDingbats: the Dingbats block (U+2701 to U+275E) to codes 0x21 to 0x7E,
 * and the few shapes outside it.
 */
public class DingbatsEncoder extends TextEncoder {

	public DingbatsEncoder() {
	}

	public int toCode(char c) {
		if (c == ' ')
			return 32;
		if (c >= 0x2701 && c <= 0x275E)
			return c - 0x2700 + 0x20;
		switch (c) {
		case '\u2605':
			return 0x48;
		case '\u25CF':
			return 0x6C;
		case '\u25A0':
			return 0x6E;
		case '\u25B2':
			return 0x73;
		case '\u25BC':
			return 0x74;
		case '\u25C6':
			return 0x75;
		default:
			return c >= 0x21 && c <= 0x7E ? c : -1;
		}
	}

	public byte[] encode(String text, boolean strict) {
		return encodeWith(text, strict);
	}
}
