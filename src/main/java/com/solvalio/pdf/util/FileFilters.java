/*
 * The file chooser filters offered for documents and images.
 */
package com.solvalio.pdf.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class FileFilters {
	/** The PDF document filter. */
	protected static FileFilter[] primaryFilters = { new ExtensionFilter("pdf", "PDF Files (*.pdf)") }; //$NON-NLS-1$ //$NON-NLS-2$

	/** The filter that accepts every file. */
	protected static FileFilter[] secondaryFilters = { new FileFilter() {
		public boolean accept(File f) {
			return true;
		}

		public String getDescription() {
			return "All Files"; //$NON-NLS-1$
		}
	} };

	/** The filters of the image formats a document can be made from. */
	protected static FileFilter[] extraFilters = { new ExtensionFilter(new String[] { "gif" }, "GIF Images", true), //$NON-NLS-1$ //$NON-NLS-2$
			new ExtensionFilter(new String[] { "png" }, "PNG Images", true), //$NON-NLS-1$ //$NON-NLS-2$
			new ExtensionFilter(new String[] { "tif", "tiff" }, "TIFF Images", true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new ExtensionFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG Images", true) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The names of the formats a document can be made from. */
	protected static String[] formatNames = { "PDF", "Text", "GIF", "PNG", "TIFF", "JPEG" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The PDF document filters. */
	public static FileFilter[] getFilters() {
		return primaryFilters.clone();
	}

	/** The image filters when images is set, the PDF document filters otherwise. */
	public static FileFilter[] getFilters(boolean images) {
		return images ? getImageFilters(true) : getFilters();
	}

	/**
	 * One filter per readable image format, after a filter for all of them when withAll is set.
	 */
	public static FileFilter[] getImageFilters(boolean withAll) {
		List<FileFilter> filters = new ArrayList<FileFilter>();
		String[] all = ImageFormats.EXTENSIONS.toArray(new String[0]);
		if (withAll) {
			filters.add(new ExtensionFilter(all, "All Images", true)); //$NON-NLS-1$
		}
		for (Iterator<String> it = ImageFormats.EXTENSIONS.iterator(); it.hasNext();) {
			String ext = it.next();
			filters.add(new ExtensionFilter(new String[] { ext }, ext.toUpperCase() + " Images", true)); //$NON-NLS-1$
		}
		return filters.toArray(new FileFilter[filters.size()]);
	}

	public static String getExtension(File file) {
		return FileUtil.getExtension(file);
	}
}
