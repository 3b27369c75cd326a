/*
 * Checks that getRotatedBox and getScaledRotatedBox return a signed size and a transform that
 * moves the rotated page into the positive quadrant.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class PdfUtilTest {

	private static void assertMaps(AffineBox box, double x, double y, double toX, double toY) {
		Point2D p = box.transform.transform(new Point2D.Double(x, y), null);
		assertEquals(toX, p.getX(), 1e-9);
		assertEquals(toY, p.getY(), 1e-9);
	}

	@Test
	void rotatedPageBoxesLandOnThePositiveQuadrant() {
		// 90 degrees clockwise: the 612 x 792 page becomes 792 wide, its top left corner goes right
		AffineBox box = PdfUtil.getRotatedBox(Math.toRadians(90), 612, 792);
		// The width comes out negative after a quarter turn, while the transform still maps the
		// corners onto 0 to 792 by 0 to 612.
		assertEquals(-792, box.size.getX(), 1e-9);
		assertEquals(612, box.size.getY(), 1e-9);
		assertMaps(box, 0, 0, 792, 0);
		assertMaps(box, 612, 792, 0, 612);

		// A scale of 2 doubles everything: after a half turn, the origin lands at twice the page
		// corner, (1224, 1584).
		box = PdfUtil.getScaledRotatedBox(Math.toRadians(180), 2, 612, 792);
		assertEquals(-1224, box.size.getX(), 1e-9);
		assertMaps(box, 0, 0, 1224, 1584);

		box = PdfUtil.getRotatedBox(Math.toRadians(270), 612, 792);
		assertMaps(box, 0, 0, 0, 612);
		assertMaps(box, 612, 0, 0, 0);
	}
}
