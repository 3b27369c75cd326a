package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.FreeText;

import java.awt.Color;
import java.awt.Font;

/**
 * Defaults of the typewriter tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class TypewriterTool {
	private static Color defaultColor = Color.black;
	private static Font defaultFont = new Font("Monospaced", Font.PLAIN, 12);
	private static boolean toolSticky = false;

	public static void setDefaultProperties(FreeText annot) {
		annot.setTextColor(defaultColor);
		if (defaultFont != null) {
			annot.setFont(defaultFont);
		}
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color value) {
		defaultColor = value;
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	public static void setDefaultFont(String family, int style, int size) {
		defaultFont = new Font(family, style, size);
	}

	public static boolean isToolSticky() {
		return toolSticky;
	}

	public static void setToolSticky(boolean value) {
		toolSticky = value;
	}
}
