/*
 * Holds the sticky note tool's defaults as static fields shared across the JVM.
 * setDefaultProperties copies the colour, an opacity derived from the transparency percentage and
 * the initial open state onto the given annotation. The dialog and sticky flags are only stored
 * for callers to read.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Text;

import java.awt.Color;

/**
 * Defaults of the sticky note tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class StickyNoteTool {
	private static Color defaultColor = Color.yellow;
	private static int defaultTransparency = 0;
	private static boolean defaultInitiallyOpen = false;
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Text annot) {
		annot.setColor(defaultColor);
		// A transparency of 40 gives 1 - 0.4 = 0.6 opacity; the default of 0 gives opacity 1.
		annot.setOpacity(1f - defaultTransparency / 100f);
		annot.setInitialOpen(defaultInitiallyOpen);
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

	public static boolean isDefaultInitiallyOpen() {
		return defaultInitiallyOpen;
	}

	public static void setDefaultInitiallyOpen(boolean value) {
		defaultInitiallyOpen = value;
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
