/*
 * The viewer's policy for running the JavaScript of documents: scripts run when the Rhino engine
 * is present, unless they are switched off with -Dsolvalio.javascript=false. A host can install
 * its own policy through JavaScriptSettings.setJSEnabler.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.dom.IPDFDocument;

public class JavaScriptEnabler {
	private static final String ENGINE_CLASS = "org.mozilla.javascript.Context"; //$NON-NLS-1$

	public boolean shouldEnableJS(IPDFDocument document) {
		if (document == null || "false".equalsIgnoreCase(System.getProperty("solvalio.javascript"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		try {
			Class.forName(ENGINE_CLASS, false, JavaScriptEnabler.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
