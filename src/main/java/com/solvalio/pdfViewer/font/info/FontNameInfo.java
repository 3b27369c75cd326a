package com.solvalio.pdfViewer.font.info;

/**
 * The names of a font: its PDF name and its family and style.
 */
public class FontNameInfo {
	private final String name;
	private final String family;

	public FontNameInfo(String name, String family) {
		this.name = name;
		this.family = family;
	}

	public String getName() {
		return name;
	}

	public String getFamily() {
		return family;
	}
}
