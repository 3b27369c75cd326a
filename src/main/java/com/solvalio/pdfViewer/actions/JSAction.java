package com.solvalio.pdfViewer.actions;

/**
 * Runs a JavaScript program.
 */
public class JSAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Run a JavaScript";

	private String javascript;

	public JSAction(String javascript) {
		this.javascript = javascript;
	}

	public JSAction(byte[] javascript) {
		this(decode(javascript));
	}

	/**
	 * Script text is PDFDocEncoding, or UTF-16BE when it starts with a byte order mark.
	 */
	private static String decode(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
				return new String(data, 2, data.length - 2, "UTF-16BE");
			}
			return new String(data, "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public String getJavascript() {
		return javascript;
	}
}
