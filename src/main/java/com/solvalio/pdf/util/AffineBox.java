/*
 * A box after rotation and scaling: its size (whose components may be negative after a rotation)
 * and the transform that maps the unrotated box onto the positive quadrant.
 */
package com.solvalio.pdf.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class AffineBox {
	public final Point2D size;
	/** The same point as size. */
	public final Point2D extent;
	public final AffineTransform transform;

	public AffineBox(Point2D size, AffineTransform transform) {
		this.size = size;
		this.extent = size;
		this.transform = transform;
	}
}
