/*
 * Keeps static defaults for Polygon annotations made by the area measurement tool: a red border 1
 * wide, no fill and no transparency. setDefaultProperties copies these onto the annotation and
 * then passes it to DistanceTool for its scale, so the defaults of both tools shape a new area
 * annotation.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Polygon;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults of the area measurement (polygon with a dimension intent) tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class AreaTool {
	private static Color defaultBorderColor = Color.red;
	/**
	 * Starts as null and is passed to setInternalColor as it is.
	 */
	private static Color defaultFillColor = null;
	private static int defaultTransparency = 0;
	private static double defaultBorderWidth2D = 1.0;
	private static Dimension minimumAnnotSize = new Dimension(10, 10);
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Polygon annot) {
		annot.setColor(defaultBorderColor);
		annot.setInternalColor(defaultFillColor);
		annot.setBorderWidth(defaultBorderWidth2D);
		// Dividing by 100f keeps this in float. The default 0 gives opacity 1.0 and 30 gives 0.7,
		// whereas int division would give 0 for every value below 100 and leave the opacity at 1.
		annot.setOpacity(1f - defaultTransparency / 100f);
		// The scale comes from DistanceTool's settings, not from a field of this class.
		DistanceTool.setDefaultScale(annot);
	}

	public static Color getDefaultBorderColor() {
		return defaultBorderColor;
	}

	public static void setDefaultBorderColor(Color value) {
		defaultBorderColor = value;
	}

	public static Color getDefaultFillColor() {
		return defaultFillColor;
	}

	public static void setDefaultFillColor(Color value) {
		defaultFillColor = value;
	}

	public static int getDefaultTransparency() {
		return defaultTransparency;
	}

	public static void setDefaultTransparency(int value) {
		defaultTransparency = value;
	}

	public static double getDefaultBorderWidth2D() {
		return defaultBorderWidth2D;
	}

	public static void setDefaultBorderWidth2D(double value) {
		defaultBorderWidth2D = value;
	}

	public static Dimension getMinimumAnnotSize() {
		return minimumAnnotSize;
	}

	public static void setMinimumAnnotSize(Dimension value) {
		minimumAnnotSize = value;
	}

	public static boolean isShowPropDialog() {
		return showPropDialog;
	}

	public static void setShowPropDialog(boolean value) {
		showPropDialog = value;
	}

	public static boolean isToolSticky() {
		return toolSticky;
	}

	public static void setToolSticky(boolean value) {
		toolSticky = value;
	}
}
