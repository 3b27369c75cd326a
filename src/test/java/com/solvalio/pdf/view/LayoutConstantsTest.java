/*
 * Checks zoom and rotation of a page view, using an anonymous LayoutConstants for a 100 x 200
 * page. The map helper sends page points through getPageTransform, while getSize gives the view
 * size in whole pixels, rounded up.
 */
package com.solvalio.pdf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class LayoutConstantsTest {

	/** A page view of a 100 x 200 unit page. */
	private static LayoutConstants view() {
		return new LayoutConstants() {
			@Override
			protected double getPageWidth() {
				return 100;
			}

			@Override
			protected double getPageHeight() {
				return 200;
			}
		};
	}

	private static Point2D map(LayoutConstants v, double x, double y) {
		return v.getPageTransform().transform(new Point2D.Double(x, y), null);
	}

	@Test
	void zoomSizesTheViewAndScalesThePage() {
		LayoutConstants v = view();
		v.setZoom(0.75);
		// The effective scale is the zoom times SCALE_FACTOR, and the view size rounds each scaled
		// side up.
		double s = 0.75 * LayoutConstants.SCALE_FACTOR;
		assertEquals(s, v.getScale(), 1e-9);
		assertEquals(new Dimension((int) Math.ceil(100 * s), (int) Math.ceil(200 * s)), v.getSize());
		assertTrue(v.getTransform().isIdentity());
		assertEquals(new Point2D.Double(100 * s, 200 * s), map(v, 100, 200));
	}

	@Test
	void quarterTurnsKeepThePageInView() {
		LayoutConstants v = view();
		// This zoom gives a scale of exactly 1, so a quarter turn simply swaps the sides to 200 x
		// 100.
		v.setZoom(1 / LayoutConstants.SCALE_FACTOR);
		v.setRotationRadians(Math.PI / 2);
		assertEquals(new Dimension(200, 100), v.getSize());
		assertEquals(new Point2D.Double(200, 0), map(v, 0, 0), "top left goes to the top right");
		v.setRotationRadians(Math.PI);
		assertEquals(new Point2D.Double(100, 200), map(v, 0, 0));
		v.setRotationRadians(-Math.PI / 2);
		// A negative quarter turn is counted as three quarter turns.
		assertEquals(3, v.getQuarterTurns());
		assertEquals(new Point2D.Double(0, 100), map(v, 0, 0), "top left goes to the bottom left");
	}
}
