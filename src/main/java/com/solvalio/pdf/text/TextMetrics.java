package com.solvalio.pdf.text;

import java.util.Vector;

/**
 * The measures of a laid-out string (text space units of size 1): its width, the start of each
 * glyph, ascent, descent and the width of a space.
 */
public class TextMetrics {
	private final String text;
	private final double width;
	private final Vector<Double> positions;
	private final double ascent;
	private final double descent;
	private final double spaceWidth;

	public TextMetrics(String text, double width, Vector<Double> positions, double ascent, double descent, double spaceWidth) {
		this.text = text;
		this.width = width;
		this.positions = positions;
		this.ascent = ascent;
		this.descent = descent;
		this.spaceWidth = spaceWidth;
	}

	public String getText() {
		return text;
	}

	public double getWidth() {
		return width;
	}

	public Vector<Double> getPositions() {
		return positions;
	}

	public double getAscent() {
		return ascent;
	}

	public double getDescent() {
		return descent;
	}

	public double getSpaceWidth() {
		return spaceWidth;
	}
}
