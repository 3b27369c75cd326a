package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Polyline;

import java.awt.Color;

/**
 * Defaults of the perimeter measurement (polyline with a dimension intent) tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class PerimeterTool {
	private static Color defaultBorderColor = Color.red;
	private static int defaultTransparency = 0;
	private static double defaultBorderWidth2D = 1.0;
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Polyline annot) {
		annot.setColor(defaultBorderColor);
		annot.setBorderWidth(defaultBorderWidth2D);
		annot.setOpacity(1f - defaultTransparency / 100f);
		DistanceTool.setDefaultScale(annot);
	}

	public static Color getDefaultBorderColor() {
		return defaultBorderColor;
	}

	public static void setDefaultBorderColor(Color value) {
		defaultBorderColor = value;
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
