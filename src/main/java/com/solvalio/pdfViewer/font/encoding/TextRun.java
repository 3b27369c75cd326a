package com.solvalio.pdfViewer.font.encoding;

import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * How a font's strings split into character codes (one or two bytes) and which glyph each code
 * selects, with its writing mode.
 */
public class TextRun {
	private final FontMetricsInfo font;
	private final char[] codeToGlyph;
	private final int writingMode;
	private final boolean verticalMetrics;

	/**
	 * @param font the font (its code size and text)
	 * @param codeToGlyph the glyph of each code, or null when the code is the glyph id
	 * @param writingMode 0 horizontal, 1 vertical
	 * @param verticalMetrics true when the font gives vertical metrics
	 */
	public TextRun(FontMetricsInfo font, char[] codeToGlyph, int writingMode, boolean verticalMetrics) {
		this.font = font;
		this.codeToGlyph = codeToGlyph;
		this.writingMode = writingMode;
		this.verticalMetrics = verticalMetrics;
	}

	public RunText decode(String text) {
		return decode(text.toCharArray());
	}

	/**
	 * @param bytes the shown string, one byte per char
	 */
	public RunText decode(char[] bytes) {
		int[] codes = font.toCodes(bytes);
		boolean valid = font.isSingleByte() || bytes.length % 2 == 0;
		char[] charCodes = new char[codes.length];
		char[] glyphs = new char[codes.length];
		List<byte[]> codeBytes = new ArrayList<byte[]>();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < codes.length; i++) {
			charCodes[i] = (char) codes[i];
			glyphs[i] = toGlyphId((char) codes[i]);
			codeBytes.add(font.isSingleByte() ? new byte[] { (byte) codes[i] } : new byte[] { (byte) (codes[i] >> 8), (byte) codes[i] });
			text.append(font.toUnicode(codes[i]));
		}
		return new RunText(charCodes, glyphs, codeBytes, text.toString().toCharArray(), valid);
	}

	public char toGlyphId(char code) {
		if (codeToGlyph != null && code < codeToGlyph.length)
			return codeToGlyph[code];
		return code;
	}

	public int getWritingMode() {
		return writingMode;
	}

	public boolean isVertical() {
		return writingMode == 1;
	}

	public boolean hasVerticalMetrics() {
		return verticalMetrics;
	}
}
