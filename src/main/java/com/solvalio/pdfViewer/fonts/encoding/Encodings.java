package com.solvalio.pdfViewer.fonts.encoding;

/**
 * The text encoders by encoding name.
 */
public class Encodings {

	private Encodings() {
	}

	/**
	 * @param name StandardEncoding, WinAnsiEncoding, Symbol or ZapfDingbats (others give the
	 *            default)
	 */
	public static TextEncoder get(String name) {
		if ("Symbol".equalsIgnoreCase(name))
			return new SymbolEncoder();
		if ("ZapfDingbats".equalsIgnoreCase(name))
			return new DingbatsEncoder();
		return getDefault();
	}

	public static TextEncoder getDefault() {
		return StandardEncoder.getInstance();
	}
}
