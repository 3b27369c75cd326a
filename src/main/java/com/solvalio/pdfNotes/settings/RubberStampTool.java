/*
 * Static fields hold rubber stamp defaults for the JVM; setDefaultProperties applies only the
 * colour and opacity to a RubberStamp.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.RubberStamp;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults of the rubber stamp tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class RubberStampTool {
	private static Color defaultColor = Color.red;
	private static int defaultTransparency = 0;
	/**
	 * Not applied by setDefaultProperties; it is returned as the stored Dimension, so a change to
	 * its fields changes the default itself.
	 */
	private static Dimension minimumAnnotSize = new Dimension(20, 10);
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	/**
	 * Each call copies the current values, so stamps styled earlier keep their colour when the
	 * default changes later.
	 */
	public static void setDefaultProperties(RubberStamp annot) {
		annot.setColor(defaultColor);
		// Opacity is 1 - transparency/100f: 0 gives a fully opaque 1.0, and 30 gives 0.7.
		annot.setOpacity(1f - defaultTransparency / 100f);
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color value) {
		defaultColor = value;
	}

	public static int getDefaultTransparency() {
		return defaultTransparency;
	}

	public static void setDefaultTransparency(int value) {
		defaultTransparency = value;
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
