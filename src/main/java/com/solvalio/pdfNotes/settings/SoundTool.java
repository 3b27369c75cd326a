package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Sound;

import java.awt.Color;

/**
 * Defaults of the sound tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class SoundTool {
	private static Color defaultColor = Color.yellow;
	private static boolean showPropDialog = true;

	public static void setDefaultProperties(Sound annot) {
		annot.setColor(defaultColor);
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color value) {
		defaultColor = value;
	}

	public static boolean isShowPropDialog() {
		return showPropDialog;
	}

	public static void setShowPropDialog(boolean value) {
		showPropDialog = value;
	}
}
