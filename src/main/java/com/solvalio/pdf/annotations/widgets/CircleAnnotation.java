/*
 * An ellipse annotation whose outline is the rectangle inset by half the border width on every
 * side.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Circle;
import com.solvalio.pdf.images.ElementContext;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A circle (ellipse) annotation.
 */
public class CircleAnnotation extends ShapeAnnotation implements Circle {
	public CircleAnnotation(String contents, ElementContext context) {
		super(contents, context);
	}

	@Override
	public String getSubtype() {
		return "Circle"; //$NON-NLS-1$
	}

	@Override
	protected Shape createShape() {
		double h = borderWidth / 2;
		// Sizes are clamped at zero, so a border wider than the rectangle gives an empty ellipse;
		// e.g. x 0, width 10, border 4 gives x 2, width 6.
		return new Ellipse2D.Double(rectangle.x + h, rectangle.y + h, Math.max(0, rectangle.width - borderWidth), Math.max(0, rectangle.height - borderWidth));
	}
}
