/*
 * Recognises URLs in selected text.
 */
package com.solvalio.pdf.util;

import java.util.regex.Pattern;

public class UrlUtil {
	private static final Pattern URL = Pattern.compile(
			"(?i)((https?|ftp|file)://|www\\.)[^\\s/$.?#][^\\s]*"); //$NON-NLS-1$

	/** True when the whole text, without surrounding blanks, is a URL. */
	public static boolean isUrl(String text) {
		return text != null && URL.matcher(text.trim()).matches();
	}
}
