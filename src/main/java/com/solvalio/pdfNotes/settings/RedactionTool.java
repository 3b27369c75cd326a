/*
 * Static fields keep redaction defaults for the whole JVM and are reached only through the getters
 * and setters; unlike the other tools there is no setDefaultProperties, so no annotation is styled
 * from here.
 */
package com.solvalio.pdfNotes.settings;

import java.awt.Color;

/**
 * Defaults of redaction marks: outline, fill and overlay colours and the fill transparency.
 */
public class RedactionTool {
	private static Color defaultOutlineColor = Color.red;
	private static Color defaultFillColor = Color.black;
	/**
	 * Kept as a raw percentage with no opacity conversion in this class, so the getter returns the
	 * stored number, not an opacity.
	 */
	private static int defaultFillTransparency = 0;
	/**
	 * Separate from defaultFillColor, though both start black; setting one leaves the other as it
	 * was.
	 */
	private static Color defaultOverlayFillColor = Color.black;
	private static boolean showPropDialog = false;

	public static Color getDefaultOutlineColor() {
		return defaultOutlineColor;
	}

	public static void setDefaultOutlineColor(Color value) {
		defaultOutlineColor = value;
	}

	public static Color getDefaultFillColor() {
		return defaultFillColor;
	}

	public static void setDefaultFillColor(Color value) {
		defaultFillColor = value;
	}

	public static int getDefaultFillTransparency() {
		return defaultFillTransparency;
	}

	public static void setDefaultFillTransparency(int value) {
		defaultFillTransparency = value;
	}

	public static Color getDefaultOverlayFillColor() {
		return defaultOverlayFillColor;
	}

	public static void setDefaultOverlayFillColor(Color value) {
		defaultOverlayFillColor = value;
	}

	public static boolean isShowPropDialog() {
		return showPropDialog;
	}

	public static void setShowPropDialog(boolean value) {
		showPropDialog = value;
	}
}
