package com.solvalio.pdf.document.impl;

import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.FontFactory;
import com.solvalio.pdfViewer.fonts.encoding.Encodings;
import com.solvalio.pdfViewer.fonts.standard.FontDefaults;

/**
 * The font used where a field's own font must not show its text, such as password fields:
 * Helvetica, 12 points.
 */
public class DefaultFonts {

	private static FontMetricsInfo defaultFont;

	public static synchronized FontMetricsInfo getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = FontFactory.createFont("Helvetica", 12, Encodings.get("StandardEncoding"), FontDefaults.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return defaultFont;
	}
}
