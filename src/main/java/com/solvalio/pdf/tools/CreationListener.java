package com.solvalio.pdf.tools;

import java.awt.geom.AffineTransform;

/**
 * Told by a page view before and after its zoom changes, with the scale (pixels per PDF unit) and
 * the page transform in force at that moment.
 */
public interface CreationListener {
	void onZoomStarted(double scale, AffineTransform pageTransform);

	void onZoomEnded(double scale, AffineTransform pageTransform);
}
