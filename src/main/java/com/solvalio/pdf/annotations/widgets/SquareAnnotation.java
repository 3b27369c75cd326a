/*
 * Describes a rectangle annotation whose drawn shape is inset by half its border width, and
 * switches the area-highlight intent on or off.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.images.ElementContext;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A square (rectangle) annotation; with the SquareHighlight intent it marks an area.
 */
public class SquareAnnotation extends ShapeAnnotation implements Square {
	private static final String AREA_HIGHLIGHT = "SquareHighlight"; //$NON-NLS-1$

	public SquareAnnotation(String contents, ElementContext context) {
		super(contents, context);
	}

	@Override
	public String getSubtype() {
		return "Square"; //$NON-NLS-1$
	}

	@Override
	protected Shape createShape() {
		// Insetting by half the border keeps the stroke inside the rectangle: 100 by 50 with
		// border 4 gives 96 by 46 at offset 2, and a side never goes below 0.
		double h = borderWidth / 2;
		return new Rectangle2D.Double(rectangle.x + h, rectangle.y + h, Math.max(0, rectangle.width - borderWidth), Math.max(0, rectangle.height - borderWidth));
	}

	public boolean isAreaHighlight() {
		return AREA_HIGHLIGHT.equals(intent);
	}

	public void setAreaHighlight(boolean on) {
		// Turning it off sets the intent to null, which drops any other intent as well.
		setIntent(on ? AREA_HIGHLIGHT : null);
	}
}
