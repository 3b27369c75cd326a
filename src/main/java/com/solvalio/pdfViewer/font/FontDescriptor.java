package com.solvalio.pdfViewer.font;

/**
 * Vertical metrics of a font in glyph units.
 */
public class FontDescriptor {
	private final double ascent;
	private final double descent;

	public FontDescriptor(double ascent, double descent) {
		this.ascent = ascent;
		this.descent = descent;
	}

	public double getAscent() {
		return ascent;
	}

	/**
	 * @return the descent (negative below the baseline)
	 */
	public double getDescent() {
		return descent;
	}
}
