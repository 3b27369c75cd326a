package com.solvalio.pdfViewer.ui.fonts;

import java.awt.Font;

/**
 * The AWT font this program measures its own text with (Helvetica's AWT stand-in).
 */
public class AwtFonts {

	private AwtFonts() {
	}

	public static Font getFont(float size) {
		return new Font("SansSerif", Font.PLAIN, 1).deriveFont(size);
	}
}
