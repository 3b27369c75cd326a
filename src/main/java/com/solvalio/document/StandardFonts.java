package com.solvalio.document;

import java.awt.Font;

/**
 * The font families offered everywhere, whatever fonts the system has: Java's logical fonts, which
 * map to the standard PDF fonts when text is written.
 */
public class StandardFonts {

	public static final Font STANDARD_FONT_1 = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font STANDARD_FONT_2 = new Font(Font.SERIF, Font.PLAIN, 12);
	public static final Font STANDARD_FONT_3 = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	public static final Font STANDARD_FONT_4 = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static final Font STANDARD_FONT_5 = new Font(Font.DIALOG_INPUT, Font.PLAIN, 12);
}
