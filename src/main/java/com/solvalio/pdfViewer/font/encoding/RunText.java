package com.solvalio.pdfViewer.font.encoding;

import java.util.List;

/**
 * A shown string split into character codes, with the glyph id and text of each.
 */
public class RunText {
	private final char[] charCodes;
	private final char[] glyphIds;
	private final List<byte[]> codeBytes;
	private final char[] text;
	private final boolean valid;

	public RunText(char[] charCodes, char[] glyphIds, List<byte[]> codeBytes, char[] text, boolean valid) {
		this.charCodes = charCodes;
		this.glyphIds = glyphIds;
		this.codeBytes = codeBytes;
		this.text = text;
		this.valid = valid;
	}

	/**
	 * @return false when the string does not split into whole codes
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @param copy true for a copy of the array
	 */
	public char[] getGlyphIds(boolean copy) {
		return copy ? glyphIds.clone() : glyphIds;
	}

	public char[] getCharCodes(boolean copy) {
		return copy ? charCodes.clone() : charCodes;
	}

	public List<byte[]> getCodeBytes() {
		return codeBytes;
	}

	public char[] getText(boolean copy) {
		return copy ? text.clone() : text;
	}
}
