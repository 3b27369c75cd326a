package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Text laid out in lines of glyphs, ready to draw.
 */
public abstract class TextLayout {

	/**
	 * @return width and height of the laid-out text (text space units at the font size)
	 */
	public abstract double[] getDimensions();

	/**
	 * @return the advance of the drawn text
	 */
	public abstract double draw(ContentStreamWriter writer, Stroke concreteStroke, AffineTransform localTextTransform);

	/**
	 * One laid-out glyph: its code, glyph id, text, pen position and advance.
	 */
	public static class GlyphEntry {
		public final char charCode;
		public final char glyphId;
		public final String text;
		public final double position;
		public final double advance;

		public GlyphEntry(char charCode, char glyphId, String text, double position, double advance) {
			this.charCode = charCode;
			this.glyphId = glyphId;
			this.text = text;
			this.position = position;
			this.advance = advance;
		}
	}

	/**
	 * A glyph that could not be laid out.
	 */
	public static class LayoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public LayoutException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
