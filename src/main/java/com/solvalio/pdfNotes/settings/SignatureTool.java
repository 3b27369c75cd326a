package com.solvalio.pdfNotes.settings;

/**
 * Whether the signature-field menu offers signing.
 */
public class SignatureTool {
	private static boolean allowSign = true;

	public static boolean isAllowSign() {
		return allowSign;
	}

	public static void setAllowSign(boolean value) {
		allowSign = value;
	}
}
