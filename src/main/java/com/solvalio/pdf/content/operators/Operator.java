package com.solvalio.pdf.content.operators;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A painting operator: one visible item of the page (a path, text, an image, a shading, an
 * XObject).
 */
public abstract class Operator extends DrawOperator {

	/**
	 * @return the area the operator paints in user space, or null when it is not known
	 */
	public Rectangle2D getBounds() {
		return null;
	}

	/**
	 * @return the area the operator paints under a transform to page space
	 */
	public Rectangle2D getBounds(AffineTransform transform) {
		Rectangle2D b = getBounds();
		if (b == null)
			return null;
		return transform.createTransformedShape(b).getBounds2D();
	}
}
