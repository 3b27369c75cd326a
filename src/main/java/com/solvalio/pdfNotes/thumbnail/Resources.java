/*
 * Provides a single shared Translator that looks up UI labels in the NotesLabels resource bundle,
 * which is loaded once when the class initializes.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.debug.DebugLog;

import java.util.ResourceBundle;

public class Resources {
	public static Translator translator = new Translator();
	public static final Translator messages = translator, Messages = translator, bundle = translator,
			INSTANCE = translator, instance = translator, strings = translator;
	private static ResourceBundle labelBundle = ResourceBundle.getBundle("NotesLabels"); //$NON-NLS-1$

	public static class Translator {
		/**
		 * Returns the label for the given key from the NotesLabels resource bundle.
		 * If the label can't be found, the key itself is returned.
		 * @param path
		 * @return label
		 */
		public String translate(String path) {
			// A missing key throws a RuntimeException, which is logged here so that the key itself
			// is returned; for example, an absent "Flatten" label comes back as "Flatten".
			try { return labelBundle.getString(path); } catch (RuntimeException e) { DebugLog.logException(e); }
			return path;
		}

		public String getString(String path) {
			return translate(path);
		}

		public String getMessage(String path) {
			return translate(path);
		}

		public String get(String path) {
			return translate(path);
		}
	}
}
