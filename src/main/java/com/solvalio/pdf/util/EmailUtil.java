/*
 * Recognises e-mail addresses in selected text.
 */
package com.solvalio.pdf.util;

import java.util.regex.Pattern;

public class EmailUtil {
	private static final Pattern ADDRESS = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}"); //$NON-NLS-1$

	/** True when the whole text, without surrounding blanks, is an e-mail address. */
	public static boolean isEmailAddress(String text) {
		return text != null && ADDRESS.matcher(text.trim()).matches();
	}
}
