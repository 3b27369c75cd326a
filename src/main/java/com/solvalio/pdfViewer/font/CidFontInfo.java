package com.solvalio.pdfViewer.font;

/**
 * The state of a composite (CID) font, whose codes are two bytes.
 */
public class CidFontInfo extends FontMetricsInfo {

	public CidFontInfo() {
	}
}
