package com.solvalio.pdf.text;

import java.awt.geom.Rectangle2D;

/**
 * The glyph boxes of a laid-out string (text space units of size 1), with the spacing it was
 * laid out with.
 */
public class PositionedText {
	private final PositionedGlyph[] glyphs;
	private final double charSpacing;
	private final double wordSpacing;

	public PositionedText(PositionedGlyph[] glyphs, double charSpacing, double wordSpacing) {
		this.glyphs = glyphs;
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
	}

	public PositionedGlyph[] getGlyphs() {
		return glyphs;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	public double getWordSpacing() {
		return wordSpacing;
	}

	/**
	 * One glyph: its code bytes, box, and whether it is a space.
	 */
	public static class PositionedGlyph {
		private final byte[] code;
		private final Rectangle2D box;
		private final boolean space;

		public PositionedGlyph(byte[] code, Rectangle2D box, boolean space) {
			this.code = code;
			this.box = box;
			this.space = space;
		}

		public byte[] getCode() {
			return code;
		}

		public Rectangle2D getBox() {
			return box;
		}

		public boolean isSpace() {
			return space;
		}
	}
}
