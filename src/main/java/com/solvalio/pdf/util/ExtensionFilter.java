/*
 * A file chooser filter that accepts folders and the files with one of the given extensions.
 */
package com.solvalio.pdf.util;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter {
	private final String[] extensions;
	private final String description;

	public ExtensionFilter(String extension, String description) {
		this(new String[] { extension }, description, false);
	}

	/**
	 * @param extensions the accepted extensions, without the dot
	 * @param description the filter's description, may be null
	 * @param showExtensions whether the description lists the extensions, as in "PDF Files (*.pdf)"
	 */
	public ExtensionFilter(String[] extensions, String description, boolean showExtensions) {
		this.extensions = extensions;
		StringBuilder sb = new StringBuilder(description != null ? description : ""); //$NON-NLS-1$
		if (showExtensions || description == null) {
			sb.append(sb.length() > 0 ? " (" : "("); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < extensions.length; i++) {
				sb.append(i > 0 ? ", *." : "*.").append(extensions[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sb.append(')');
		}
		this.description = sb.toString();
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String ext = FileUtil.getExtension(f);
		if (ext == null) {
			return false;
		}
		ext = ext.toLowerCase(Locale.ROOT);
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i] != null && ext.equals(extensions[i].toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
