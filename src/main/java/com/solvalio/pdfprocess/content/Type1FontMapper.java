package com.solvalio.pdfprocess.content;

import java.awt.Font;

/**
 * Maps Java fonts to the standard Type 1 fonts every PDF reader has.
 */
public class Type1FontMapper {

	/**
	 * Returns the PostScript name of the standard font that stands for the given font, or null
	 * when the font is not one of the standard families.
	 */
	public static String getPostScriptName(Font font) {
		String name = font.getName().toLowerCase();
		String family = font.getFamily().toLowerCase();
		boolean bold = font.isBold();
		boolean italic = font.isItalic();

		if (name.equals("symbol") || family.equals("symbol")) {
			return "Symbol";
		}
		if (name.equals("zapfdingbats") || family.equals("zapfdingbats")) {
			return "ZapfDingbats";
		}
		if (is(name, family, "courier", "monospaced", "courier new")) {
			return "Courier" + suffix(bold, italic, "Oblique");
		}
		if (is(name, family, "helvetica", "sansserif", "dialog", "arial")) {
			return "Helvetica" + suffix(bold, italic, "Oblique");
		}
		if (is(name, family, "times", "timesroman", "times-roman", "times new roman", "serif")) {
			String s = suffix(bold, italic, "Italic");
			return s.length() == 0 ? "Times-Roman" : "Times" + s;
		}
		return null;
	}

	private static boolean is(String name, String family, String... names) {
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i]) || family.equals(names[i])) {
				return true;
			}
		}
		return false;
	}

	private static String suffix(boolean bold, boolean italic, String slant) {
		if (bold && italic) {
			return "-Bold" + slant;
		} else if (bold) {
			return "-Bold";
		} else if (italic) {
			return "-" + slant;
		}
		return "";
	}
}
