/*
 * The image file formats that can be imported as pages or image stamps: those ImageIO reads.
 */
package com.solvalio.pdf.util;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class ImageFormats {
	/** Lower-case file extensions (and format names) of the readable image formats. */
	public static final Set<String> EXTENSIONS = createExtensions();
	public static final Set<String> FORMATS = EXTENSIONS;
	public static final Set<String> SUPPORTED_FORMATS = EXTENSIONS;

	private static Set<String> createExtensions() {
		Set<String> set = new TreeSet<String>();
		String[] suffixes = ImageIO.getReaderFileSuffixes();
		for (int i = 0; i < suffixes.length; i++) {
			if (suffixes[i] != null && suffixes[i].length() > 0) {
				set.add(suffixes[i].toLowerCase(Locale.ROOT));
			}
		}
		return Collections.unmodifiableSet(set);
	}
}
