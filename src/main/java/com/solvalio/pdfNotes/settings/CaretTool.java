package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Caret;

import java.awt.Color;

/**
 * Defaults of the insert-text caret tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class CaretTool {
	private static Color defaultColor = Color.red;
	private static int defaultTransparency = 0;
	private static int defaultSize = 10;
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Caret annot) {
		annot.setColor(defaultColor);
		annot.setOpacity(1f - defaultTransparency / 100f);
		annot.setWidth(defaultSize);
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

	public static int getDefaultSize() {
		return defaultSize;
	}

	public static void setDefaultSize(int value) {
		defaultSize = value;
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
