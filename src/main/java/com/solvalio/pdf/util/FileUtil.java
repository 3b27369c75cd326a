/*
 * File and path helpers: extensions, the file a document was read from, and paths relative to
 * a document's file as file specifications hold them.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.MBBPDFSource;
import com.solvalio.pdf.source.PDFSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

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

	/**
	 * The local file a document source reads, or null when it reads none (stream, URL, memory).
	 */
	public static File getSourceFile(PDFSource source) {
		if (source instanceof FilePDFSource) {
			return ((FilePDFSource) source).getFile();
		}
		if (source instanceof MBBPDFSource) {
			return ((MBBPDFSource) source).getFile();
		}
		return null;
	}

	public static File toFile(PDFSource source) {
		return getSourceFile(source);
	}

	public static File resolve(PDFSource source) {
		return getSourceFile(source);
	}

	/**
	 * The path of target as seen from the folder of baseFile, with '/' separators, e.g.
	 * "../other/b.pdf"; the absolute path when there is no base or no relative path (another drive).
	 */
	public static String getRelativePath(File target, File baseFile) {
		File base = baseFile == null ? null : baseFile.getAbsoluteFile().getParentFile();
		if (base == null) {
			return target.getAbsolutePath();
		}
		try {
			Path rel = base.toPath().normalize().relativize(target.getAbsoluteFile().toPath().normalize());
			return rel.toString().replace(File.separatorChar, '/');
		} catch (IllegalArgumentException e) {
			return target.getAbsolutePath();
		}
	}

	/**
	 * The path of the source's file as seen from the folder of file; the source's name when it
	 * reads no file.
	 */
	public static String getRelativePath(File file, PDFSource source) {
		File target = getSourceFile(source);
		return target == null ? source.getName() : getRelativePath(target, file);
	}

	/**
	 * The absolute path of fileName, read relative to the folder of baseFile unless absolute.
	 */
	public static String getAbsolutePath(String fileName, File baseFile) {
		return resolve(fileName, baseFile);
	}

	public static String resolve(String fileName, File baseFile) {
		File f = new File(fileName.replace('/', File.separatorChar));
		if (!f.isAbsolute() && baseFile != null && baseFile.getAbsoluteFile().getParentFile() != null) {
			f = new File(baseFile.getAbsoluteFile().getParentFile(), f.getPath());
		}
		return f.getAbsoluteFile().toPath().normalize().toString();
	}

	/**
	 * fileName read relative to basePath (a folder or a URL ending in '/', see getBasePath);
	 * fileName itself when it is absolute or there is no base.
	 */
	public static String resolve(String fileName, String basePath) {
		if (basePath == null || fileName.indexOf("://") > 0 || new File(fileName).isAbsolute()) { //$NON-NLS-1$
			return fileName;
		}
		if (basePath.indexOf("://") > 0) { //$NON-NLS-1$
			try {
				return new URL(new URL(basePath), fileName).toString();
			} catch (java.net.MalformedURLException e) {
				return fileName;
			}
		}
		return new File(basePath, fileName.replace('/', File.separatorChar)).getPath();
	}

	/**
	 * The folder of the source's file, or the URL of the folder it was read from ("http://h/docs/");
	 * null when neither is known.
	 */
	public static String getBasePath(PDFSource source) {
		File f = getSourceFile(source);
		if (f != null) {
			File parent = f.getAbsoluteFile().getParentFile();
			return parent == null ? null : parent.getPath();
		}
		String path = source == null ? null : source.getPath();
		if (path != null && path.indexOf("://") > 0) { //$NON-NLS-1$
			return path.substring(0, path.lastIndexOf('/') + 1);
		}
		return null;
	}
}
