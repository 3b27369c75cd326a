/*
 * Which product of the suite is running, for the texts that differ between them.
 */
package com.solvalio.pdf.util;

public class ProductInfo {
	/** The desktop editor's main class; the beans run without it. */
	private static final String STUDIO_CLASS = "com.solvalio.pdfstudio.PDFStudio"; //$NON-NLS-1$

	/** True when the suite runs inside the desktop editor rather than as beans or library. */
	public static boolean isPdfStudio() {
		try {
			Class.forName(STUDIO_CLASS, false, ProductInfo.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
