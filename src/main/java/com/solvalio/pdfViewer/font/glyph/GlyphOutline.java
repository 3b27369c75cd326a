package com.solvalio.pdfViewer.font.glyph;

import java.awt.geom.GeneralPath;

/**
 * One glyph of a font program: its outline and advance width in glyph units.
 */
public class GlyphOutline {
	private final GeneralPath path;
	private final double width;
	private final boolean color;

	public GlyphOutline(GeneralPath path, double width, boolean color) {
		this.path = path != null ? path : new GeneralPath();
		this.width = width;
		this.color = color;
	}

	public GeneralPath getPath() {
		return path;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * @return true for a glyph that paints in its own colours (not used by outline fonts)
	 */
	public boolean hasColor() {
		return color;
	}
}
