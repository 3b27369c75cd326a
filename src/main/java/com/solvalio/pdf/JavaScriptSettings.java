package com.solvalio.pdf;

import com.solvalio.pdf.common.JavaScriptEnabler;
import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Process-wide JavaScript policy: whether a document's scripts run (decided by the installed
 * enabler), whether scripts may show pop-ups, and whether script errors are kept quiet.
 */
public class JavaScriptSettings {

	private static JavaScriptEnabler jsEnabler;
	private static boolean allowPopups = true;
	private static boolean silenceErrors = true;

	public static boolean shouldEnableJS(IPDFDocument document) {
		// Without an enabler no document runs scripts.
		return jsEnabler != null && jsEnabler.shouldEnableJS(document);
	}

	public static void setJSEnabler(JavaScriptEnabler enabler) {
		jsEnabler = enabler;
	}

	public static JavaScriptEnabler getJSEnabler() {
		return jsEnabler;
	}

	public static void setAllowPopups(boolean allow) {
		allowPopups = allow;
	}

	public static boolean isAllowPopups() {
		return allowPopups;
	}

	public static void setSilenceErrors(boolean silence) {
		silenceErrors = silence;
	}

	public static boolean isSilenceErrors() {
		return silenceErrors;
	}
}
