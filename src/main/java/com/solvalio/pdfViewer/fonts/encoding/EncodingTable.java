/*
 * Decodes each byte value 0 to 255 once with the windows-1252 charset into a shared table, and
 * maps characters back to codes by a linear search of that table.
 */
package com.solvalio.pdfViewer.fonts.encoding;

import java.nio.charset.Charset;

/**
 * The WinAnsi (Windows-1252) code table.
 */
public class EncodingTable {
	private static final EncodingTable INSTANCE = new EncodingTable();
	private final char[] chars = new char[256];

	private EncodingTable() {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		String s = new String(all, Charset.forName("windows-1252"));
		for (int i = 0; i < 256; i++)
			chars[i] = s.charAt(i);
	}

	public static EncodingTable getInstance() {
		return INSTANCE;
	}

	public char toChar(byte code) {
		return chars[code & 0xFF];
	}

	/**
	 * @return the code of a character, or -1
	 */
	public int toCode(char c) {
		// Codes below 32 are never searched; a character below 32 maps to itself instead.
		for (int i = 32; i < 256; i++)
			if (chars[i] == c)
				return i;
		return c < 32 ? c : -1;
	}
}
