/*
 * Page geometry helpers.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.dom.IPDFPage;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public class PageUtil {

	/**
	 * The transform from the page's display space as shown (y downwards from the top left of the
	 * crop box, after the page rotation) to its user space (PDF coordinates, y upwards), in which
	 * annotations keep their points.
	 */
	public static AffineTransform getDisplayTransform(IPDFPage page) {
		AffineTransform at = PdfUtil.getRotatedBox(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(),
				page.getDisplayHeight()).transform;
		at.translate(-page.getDisplayX(), -page.getDisplayY());
		Rectangle2D media = page.getMediaBox();
		at.concatenate(new AffineTransform(1, 0, 0, -1, 0, media.getY() + media.getHeight()));
		try {
			return at.createInverse();
		} catch (NoninvertibleTransformException e) {
			return new AffineTransform();
		}
	}
}
