package com.solvalio.pdfViewer.font;

import com.solvalio.pdfViewer.font.info.FontNameInfo;
import com.solvalio.pdfViewer.fonts.CoreFont;

import java.awt.Font;

/**
 * Finds the font that shows a PDF font name: a standard 14 font, or else the AWT font that
 * stands in for it.
 */
public class FontLookup {

	private FontLookup() {
	}

	/**
	 * @return the standard font of that name (a subset prefix such as ABCDEF+ is ignored), or
	 *         null
	 */
	public static FontEntry findStandardFont(String name) {
		if (name == null)
			return null;
		String n = name.contains("+") ? name.substring(name.indexOf('+') + 1) : name;
		CoreFont core = CoreFont.forName(n);
		if (core == null)
			return null;
		String base = core.getBaseFontName();
		int dash = base.indexOf('-');
		return new FontEntry(new FontNameInfo(base, dash > 0 ? base.substring(0, dash) : base));
	}

	/**
	 * @return the AWT font drawn for a font that is not embedded
	 */
	public static Font findSubstituteFont(String name) {
		if (name == null)
			return null;
		return FontMetricsInfo.createFont(name).getAwtFont();
	}
}
