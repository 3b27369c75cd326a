package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Link;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults of the link tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class LinkTool {
	private static Color defaultBorderColor = Color.black;
	private static double defaultBorderWidth2D = 1.0;
	private static Dimension minimumAnnotSize = new Dimension(10, 10);
	private static boolean showPropDialog = false;

	public static void setDefaultProperties(Link annot) {
		annot.setColor(defaultBorderColor);
		annot.setBorderWidth(defaultBorderWidth2D);
	}

	public static Color getDefaultBorderColor() {
		return defaultBorderColor;
	}

	public static void setDefaultBorderColor(Color value) {
		defaultBorderColor = value;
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
}
