package com.solvalio.pdf.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * A shading that paints itself into an area of a page (the sh operator, shading patterns).
 */
public interface ShadingPaint {

	/**
	 * Paints the shading inside clip (user space of the painter's current transform).
	 * 
	 * @param transform an extra transform applied to device points before the shading's own
	 *            inverse (the identity for plain painting)
	 */
	void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform);

	/**
	 * Paints the shading inside the outline of the current stroke of shape.
	 */
	void strokeShape(ContentStreamWriter csw, Shape shape, AffineTransform transform);

	void paintGlyphs(ContentStreamWriter csw, GlyphVector glyphVector, float x, float y);

	/**
	 * @return the colour used where a shading cannot be painted
	 */
	Color getDefaultColor();

	int getShadingType();
}
