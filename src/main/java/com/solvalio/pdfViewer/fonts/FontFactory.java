package com.solvalio.pdfViewer.fonts;

import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;
import com.solvalio.pdfViewer.fonts.standard.FontDefaults;

/**
 * Makes fonts by name for text this program draws itself (messages, watermarks).
 */
public class FontFactory {

	private FontFactory() {
	}

	/**
	 * @param name a standard font name (an unknown name gives the defaults' fallback font)
	 * @param encoding the encoding text will be written in (the standard fonts' own)
	 */
	public static FontMetricsInfo createFont(String name, float size, TextEncoder encoding, FontDefaults defaults) {
		String base = CoreFont.forName(name) != null ? CoreFont.forName(name).getBaseFontName()
				: defaults != null ? defaults.getFallbackName() : "Helvetica";
		return FontMetricsInfo.createFont(base).deriveFont(size);
	}
}
