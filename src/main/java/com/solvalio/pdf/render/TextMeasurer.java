package com.solvalio.pdf.render;

import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.geom.AffineTransform;

/**
 * The text state: spacing, scaling, leading, font, rendering mode and the text and line
 * matrices. Used by the painter and to measure and lay out text.
 */
public class TextMeasurer implements Cloneable {
	public float charSpacing;
	public float wordSpacing;
	/** horizontal scaling in percent */
	public float horizontalScaling = 100;
	public float leading;
	public float rise;
	public int renderMode;
	public FontMetricsInfo font;
	public float fontSize;
	public String fontName;
	public AffineTransform textMatrix = new AffineTransform();
	public AffineTransform lineMatrix = new AffineTransform();

	public TextMeasurer() {
	}

	/**
	 * @return true when the rendering mode fills the glyphs (modes 0, 2, 4, 6)
	 */
	public boolean isFill() {
		return renderMode == 0 || renderMode == 2 || renderMode == 4 || renderMode == 6;
	}

	/**
	 * @return true when the rendering mode strokes the glyphs (modes 1, 2, 5, 6)
	 */
	public boolean isStroke() {
		return renderMode == 1 || renderMode == 2 || renderMode == 5 || renderMode == 6;
	}

	/**
	 * @return true when the glyphs are added to the clip (modes 4 to 7)
	 */
	public boolean isClip() {
		return renderMode >= 4;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public TextMeasurer copy() {
		try {
			TextMeasurer t = (TextMeasurer) clone();
			t.textMatrix = new AffineTransform(textMatrix);
			t.lineMatrix = new AffineTransform(lineMatrix);
			return t;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
