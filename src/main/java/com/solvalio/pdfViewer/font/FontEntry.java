/*
 * Wraps a FontNameInfo given at construction and returns it unchanged; the field is final.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdfViewer.font.info.FontNameInfo;

/**
 * A standard 14 font known by name.
 */
public class FontEntry {
	private final FontNameInfo nameInfo;

	public FontEntry(FontNameInfo nameInfo) {
		this.nameInfo = nameInfo;
	}

	public FontNameInfo getFontNameInfo() {
		return nameInfo;
	}
}
