package com.solvalio.pdfViewer.fonts.standard;

/**
 * Defaults for fonts made by name: the font used when a name is unknown.
 */
public class FontDefaults {
	private static final FontDefaults DEFAULT = new FontDefaults("Helvetica");
	private final String fallbackName;

	public FontDefaults(String fallbackName) {
		this.fallbackName = fallbackName;
	}

	public static FontDefaults getDefault() {
		return DEFAULT;
	}

	public String getFallbackName() {
		return fallbackName;
	}
}
