package com.solvalio.pdf.images;

import com.solvalio.pdfViewer.font.FontMetricsInfo;

/**
 * The fonts measuring annotations use: the label font of dimension lines (Helvetica 12).
 */
public class FontRegistry {
	private static final FontRegistry INSTANCE = new FontRegistry();
	private final FontMetricsInfo labelFont = FontMetricsInfo.createFont("Helvetica").deriveFont(12);

	private FontRegistry() {
	}

	public static FontRegistry getInstance() {
		return INSTANCE;
	}

	public FontMetricsInfo getLabelFont() {
		return labelFont;
	}

	/**
	 * @return how far the key line of a dimension stands off its leader: one line of the label
	 *         font
	 */
	public double getKeyLineOffset() {
		return labelFont.getLineHeight();
	}
}
