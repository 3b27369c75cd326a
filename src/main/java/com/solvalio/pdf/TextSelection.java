package com.solvalio.pdf;

import java.awt.Shape;
import java.util.Vector;

/**
 * Text selected on a page, with the area it covers.
 */
public interface TextSelection {

	public String getText();

	public Shape getSelectionShape();

	/**
	 * @return a Point2D[4] per selected line (upper left, upper right, lower left, lower right),
	 *         in display space
	 */
	public Vector getQuadrilaterals();
}
