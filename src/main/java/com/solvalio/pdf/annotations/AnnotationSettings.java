/*
 * Supplies one shared stroke and one shared colour for outlining selected annotations, both
 * created once as static constants.
 */
package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * How selected annotations are outlined.
 */
public class AnnotationSettings {
	/**
	 * The stroke is one unit wide, with 2-unit dashes and 2-unit gaps starting at phase 0, and a
	 * miter limit of 10.
	 */
	private static final Stroke SELECTION_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 2, 2 }, 0);

	/**
	 * Full blue, with no red or green.
	 */
	private static final Color SELECTION_COLOR = new Color(0, 0, 255);

	public static Stroke getSelectionStroke() {
		return SELECTION_STROKE;
	}

	public static Color getSelectionColor() {
		return SELECTION_COLOR;
	}
}
