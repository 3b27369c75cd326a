/*
 * Provides the viewer's shared Translator, which looks up UI messages in the ViewerMessages
 * resource bundle. The same Translator is published under each of the field names its callers use.
 */
package com.solvalio.pdf.util;

import com.solvalio.debug.DebugLog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final ResourceBundle viewerBundle = loadBundle();

	public static final Translator translator = new Translator();
	public static final Translator bundle = translator;
	public static final Translator BUNDLE = translator;
	public static final Translator instance = translator;
	public static final Translator INSTANCE = translator;
	public static final Translator DEFAULT = translator;
	public static final Translator messages = translator;
	public static final Translator Messages = translator;

	private static ResourceBundle loadBundle() {
		try {
			return ResourceBundle.getBundle("ViewerMessages"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			DebugLog.logException(e);
			return null;
		}
	}

	/**
	 * Returns the message for the given key, or the key itself when it can't be found.
	 */
	public static String getString(String key) {
		return translator.getString(key);
	}

	public static class Translator {
		/**
		 * Returns the message for the given key from the ViewerMessages resource bundle.
		 * If the message can't be found, the key itself is returned.
		 * @param key
		 * @return message
		 */
		public String getString(String key) {
			if (viewerBundle != null && key != null) {
				try {
					return viewerBundle.getString(key);
				} catch (RuntimeException e) {
					DebugLog.logException(e);
				}
			}
			return key;
		}

		public String getMessage(String key) {
			return getString(key);
		}

		public String translate(String key) {
			return getString(key);
		}
	}
}
