/*
 * Swing file chooser helpers shared by the viewer and the notes bean. The chooser remembers the
 * last file chosen so that the next dialog opens in its folder.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileDialogs {
	/** Open an existing file. */
	public static final int OPEN_MODE = 0;
	/** Save to a file, asking before an existing file is replaced. */
	public static final int SAVE_MODE = 1;
	/** Pick the path of an existing file. */
	public static final int FILE_MODE = 2;
	/** Pick a file to attach to the document. */
	public static final int ATTACH_MODE = 3;

	public static final int OPEN = OPEN_MODE;
	public static final int MODE_OPEN = OPEN_MODE;
	public static final int DEFAULT_OPTION = OPEN_MODE;
	public static final int SAVE = SAVE_MODE;
	public static final int FILE_SAVE = SAVE_MODE;
	public static final int FILE_FILTER = SAVE_MODE;
	public static final int DEFAULT_TYPE = SAVE_MODE;

	private static File lastFile;

	/**
	 * Shows a file chooser and returns the chosen file, or null when it was cancelled.
	 * 
	 * @param parent the dialog's parent
	 * @param name the file name (or path) to preselect, may be null
	 * @param remember whether to start in the folder of the last chosen file and remember this one
	 * @param mode OPEN_MODE, SAVE_MODE, FILE_MODE or ATTACH_MODE
	 * @param filters the file filters offered, may be null
	 * @param selectedFilter the filter selected first, may be null
	 * @param extension the extension added to a saved file name that has none, may be null
	 */
	public static File chooseFile(Component parent, String name, boolean remember, int mode, FileFilter[] filters,
			FileFilter selectedFilter, String extension) {
		JFileChooser chooser = new JFileChooser();
		if (remember && lastFile != null) {
			chooser.setCurrentDirectory(lastFile.getParentFile());
		}
		if (name != null && name.length() > 0) {
			File named = new File(name);
			if (named.getParentFile() == null && chooser.getCurrentDirectory() != null) {
				named = new File(chooser.getCurrentDirectory(), name);
			}
			chooser.setSelectedFile(named);
		}
		if (filters != null && filters.length > 0) {
			chooser.setAcceptAllFileFilterUsed(mode == FILE_MODE || mode == ATTACH_MODE);
			for (int i = 0; i < filters.length; i++) {
				chooser.addChoosableFileFilter(filters[i]);
			}
			chooser.setFileFilter(selectedFilter != null ? selectedFilter : filters[0]);
		}

		boolean save = mode == SAVE_MODE;
		File file;
		while (true) {
			int rv = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
			if (rv != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
				return null;
			}
			file = chooser.getSelectedFile();
			if (!save) {
				break;
			}
			if (extension != null && extension.length() > 0 && FileUtil.getExtension(file) == null) {
				file = new File(file.getPath() + "." + extension); //$NON-NLS-1$
			}
			if (!file.exists() || JOptionPane.showConfirmDialog(parent,
					Messages.translator.getString("FileExistsReplace") + "\n" + file.getName(), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.translator.getString("Confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
				break;
			}
		}
		if (remember) {
			lastFile = file;
		}
		return file;
	}

	/**
	 * Same as the other form, with filters made from the given extensions ("pdf", ...).
	 */
	public static File chooseFile(Component parent, String name, boolean remember, int mode, String[] extensions,
			String extension) {
		FileFilter[] filters = null;
		if (extensions != null && extensions.length > 0) {
			filters = new FileFilter[] { new ExtensionFilter(extensions, null, true) };
		}
		return chooseFile(parent, name, remember, mode, filters, null, extension);
	}

	public static String chooseFilePath(Component parent, String name, boolean remember, int mode,
			FileFilter[] filters, FileFilter selectedFilter, String extension) {
		return toPath(chooseFile(parent, name, remember, mode, filters, selectedFilter, extension));
	}

	public static String chooseFilePath(Component parent, String name, boolean remember, int mode,
			String[] extensions, String extension) {
		return toPath(chooseFile(parent, name, remember, mode, extensions, extension));
	}

	public static File selectFile(Component parent, String name, boolean remember, int mode, String[] extensions,
			String extension) {
		return chooseFile(parent, name, remember, mode, extensions, extension);
	}

	public static File showOpenDialog(Component parent, String name, boolean remember, int mode,
			FileFilter[] filters, FileFilter selectedFilter, String extension) {
		return chooseFile(parent, name, remember, mode, filters, selectedFilter, extension);
	}

	public static File showSaveDialog(Component parent, String name, boolean remember, int mode,
			String[] extensions, String extension) {
		return chooseFile(parent, name, remember, mode, extensions, extension);
	}

	public static File showFileDialog(Component parent, String name, boolean remember, int mode,
			String[] extensions, String extension) {
		return chooseFile(parent, name, remember, mode, extensions, extension);
	}

	public static File saveFile(Component parent, String name, boolean remember, int mode, FileFilter[] filters,
			FileFilter selectedFilter, String extension) {
		return chooseFile(parent, name, remember, mode, filters, selectedFilter, extension);
	}

	/**
	 * Drops the given file from the dialogs' memory.
	 */
	public static void forget(File file) {
		if (file != null && file.equals(lastFile)) {
			lastFile = null;
		}
	}

	/**
	 * Returns the file's name, without its extension unless withExtension is set.
	 */
	public static String getFileName(File file, boolean withExtension) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return withExtension || dot <= 0 ? name : name.substring(0, dot);
	}

	public static String baseName(File file, boolean withExtension) {
		return getFileName(file, withExtension);
	}

	/**
	 * The name of the document's file without its extension, for the names of exported files.
	 */
	public static String getDocumentName(IPDFDocument doc) {
		String name = doc == null || doc.getPDFSource() == null ? null : doc.getPDFSource().getName();
		if (name == null || name.length() == 0) {
			return Messages.translator.getString("Untitled"); //$NON-NLS-1$
		}
		return getFileName(new File(name), false);
	}

	public static String baseName(IPDFDocument doc) {
		return getDocumentName(doc);
	}

	private static String toPath(File file) {
		return file == null ? null : file.getAbsolutePath();
	}
}
