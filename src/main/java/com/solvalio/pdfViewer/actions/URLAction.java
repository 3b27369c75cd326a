/*
 * Keeps the target as a string. The URL constructor stores its external form and throws
 * NullPointerException on a null URL.
 */
package com.solvalio.pdfViewer.actions;

import java.net.URL;

/**
 * Opens a URI.
 */
public class URLAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Open a web link";

	private String url;

	public URLAction(String url) {
		this.url = url;
	}

	public URLAction(URL url) {
		this.url = url.toExternalForm();
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public String getURL() {
		return url;
	}
}
