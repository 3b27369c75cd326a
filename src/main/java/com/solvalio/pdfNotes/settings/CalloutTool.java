/*
 * Static fields hold one set of callout defaults for the whole JVM, and setDefaultProperties
 * copies them onto a Callout in one pass. The getters and setters read and replace single fields
 * with no checks, so a new value reaches the next annotation styled, not ones styled before.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.Callout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Defaults of the callout tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class CalloutTool {
	/**
	 * Goes to the text colour in setDefaultProperties, not to the annotation colour.
	 */
	private static Color defaultColor = Color.red;
	private static Color defaultBorderColor = Color.red;
	/**
	 * Null by default and handed to setColor unchanged, so the callout's own colour is this fill,
	 * not defaultColor.
	 */
	private static Color defaultFillColor = null;
	private static double defaultBorderWidth2D = 1.0;
	private static int defaultHorizontalAlign = 0;
	private static int defaultVerticalAlign = 0;
	private static Dimension minimumAnnotSize = new Dimension(20, 15);
	private static Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
	private static boolean showPropDialog = false;
	private static boolean toolSticky = false;

	public static void setDefaultProperties(Callout annot) {
		annot.setColor(defaultFillColor);
		annot.setBorderColor(defaultBorderColor);
		annot.setBorderWidth(defaultBorderWidth2D);
		annot.setTextColor(defaultColor);
		// Skips setFont when no font is held, so a null font is never handed to the annotation
		// from here.
		if (defaultFont != null) {
			annot.setFont(defaultFont);
		}
		annot.setAlignHorizontal(defaultHorizontalAlign);
		annot.setAlignVertical(defaultVerticalAlign);
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color value) {
		defaultColor = value;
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

	public static double getDefaultBorderWidth2D() {
		return defaultBorderWidth2D;
	}

	public static void setDefaultBorderWidth2D(double value) {
		defaultBorderWidth2D = value;
	}

	public static int getDefaultHorizontalAlign() {
		return defaultHorizontalAlign;
	}

	public static void setDefaultHorizontalAlign(int value) {
		defaultHorizontalAlign = value;
	}

	public static int getDefaultVerticalAlign() {
		return defaultVerticalAlign;
	}

	public static void setDefaultVerticalAlign(int value) {
		defaultVerticalAlign = value;
	}

	/**
	 * Returns the stored Dimension itself, not a copy, so changing its width or height on the
	 * result changes the default for every later caller.
	 */
	public static Dimension getMinimumAnnotSize() {
		return minimumAnnotSize;
	}

	public static void setMinimumAnnotSize(Dimension value) {
		minimumAnnotSize = value;
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Builds a new Font from the three parts, so the stored font is never null after this call;
	 * for example ("Serif", Font.BOLD, 14) gives a bold 14-point default, and an unknown family
	 * name gets AWT's substitute face.
	 */
	public static void setDefaultFont(String family, int style, int size) {
		defaultFont = new Font(family, style, size);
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
