/*
 * Static fields hold the distance measurement defaults for the JVM: line styling, arrow ends, and
 * scale settings as page value and units, display value and units, and precision.
 * setDefaultProperties styles a Line and then hands it to setDefaultScale, which attaches a
 * measure only when the object is a MeasurementAnnotation. setDefaultScale is public and takes an
 * Object, so PerimeterTool reuses it for Polyline annotations.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.annotations.widgets.MeasurementAnnotation;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults of the distance measurement tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class DistanceTool {
	private static Color defaultBorderColor = Color.red;
	private static Color defaultFillColor = null;
	private static int defaultTransparency = 0;
	private static double defaultBorderWidth2D = 1.0;
	/**
	 * Line ending names are plain strings passed to setLineStartStyle and setLineEndStyle with no
	 * check here; both ends default to "ClosedArrow", where LineTool starts with "None".
	 */
	private static String defaultLineStartStyle = "ClosedArrow";
	private static String defaultLineEndStyle = "ClosedArrow";
	private static Dimension minimumAnnotSize = new Dimension(10, 10);
	private static String defaultScalePageValue = "1";
	/**
	 * Resolved from the messages once, when the class initialises; both unit fields start as the
	 * same string, and later changes to the messages do not reach them unless a setter runs.
	 */
	private static String defaultScalePageUnits = Resources.messages.getString("InchesAbbrev");
	private static String defaultScaleDisplayValue = "1";
	private static String defaultScaleDisplayUnits = Resources.messages.getString("InchesAbbrev");
	/**
	 * Page value, display value and precision are kept as strings, read and written as they stand
	 * with no parsing in this class.
	 */
	private static String defaultScalePrecision = "0.01";
	private static boolean showCalibrateMessage = true;
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Line annot) {
		annot.setColor(defaultBorderColor);
		annot.setInternalColor(defaultFillColor);
		annot.setBorderWidth(defaultBorderWidth2D);
		annot.setOpacity(1f - defaultTransparency / 100f);
		annot.setLineStartStyle(defaultLineStartStyle);
		annot.setLineEndStyle(defaultLineEndStyle);
		// Runs after the styling calls; for a Line that is not a MeasurementAnnotation it changes
		// nothing.
		setDefaultScale(annot);
	}

	/**
	 * Gives a measuring annotation the default scale (the last calibration).
	 */
	public static void setDefaultScale(Object annot) {
		// The instanceof test turns any other object into a no-op instead of a ClassCastException.
		// The ratio comes from MeasurementController, not from the page and display value fields
		// here; only the display units come from this class.
		if (annot instanceof MeasurementAnnotation) {
			((MeasurementAnnotation) annot).setMeasure(MeasurementController.getScaleRatio(), defaultScaleDisplayUnits);
		}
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

	public static String getDefaultLineStartStyle() {
		return defaultLineStartStyle;
	}

	public static void setDefaultLineStartStyle(String value) {
		defaultLineStartStyle = value;
	}

	public static String getDefaultLineEndStyle() {
		return defaultLineEndStyle;
	}

	public static void setDefaultLineEndStyle(String value) {
		defaultLineEndStyle = value;
	}

	public static Dimension getMinimumAnnotSize() {
		return minimumAnnotSize;
	}

	public static void setMinimumAnnotSize(Dimension value) {
		minimumAnnotSize = value;
	}

	public static String getDefaultScalePageValue() {
		return defaultScalePageValue;
	}

	public static void setDefaultScalePageValue(String value) {
		defaultScalePageValue = value;
	}

	public static String getDefaultScalePageUnits() {
		return defaultScalePageUnits;
	}

	public static void setDefaultScalePageUnits(String value) {
		defaultScalePageUnits = value;
	}

	public static String getDefaultScaleDisplayValue() {
		return defaultScaleDisplayValue;
	}

	public static void setDefaultScaleDisplayValue(String value) {
		defaultScaleDisplayValue = value;
	}

	public static String getDefaultScaleDisplayUnits() {
		return defaultScaleDisplayUnits;
	}

	public static void setDefaultScaleDisplayUnits(String value) {
		defaultScaleDisplayUnits = value;
	}

	public static String getDefaultScalePrecision() {
		return defaultScalePrecision;
	}

	public static void setDefaultScalePrecision(String value) {
		defaultScalePrecision = value;
	}

	public static boolean isShowCalibrateMessage() {
		return showCalibrateMessage;
	}

	public static void setShowCalibrateMessage(boolean value) {
		showCalibrateMessage = value;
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
