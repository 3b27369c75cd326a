/*
 * File and path helpers: extensions, and paths relative to a document's file.
 */
package com.solvalio.pdf.util;

import java.io.File;

public class FileUtil {

	/**
	 * Returns the file's extension without the dot, or null when its name has none.
	 */
	public static String getExtension(File file) {
		if (file == null) {
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
	}
}
