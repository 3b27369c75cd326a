package com.solvalio.pdfNotes;

import java.io.File;

/**
 * Saves the document of a notes bean. The bean itself saves to a file; a host may set another
 * saver (for example HTTPSaver) with PDFNotesBean.setPDFSaver.
 */
public interface IPDFSaver {
	/**
	 * @param bean the bean whose document is saved
	 * @param name the document's name, or null when it has none
	 * @param target the file to save to (may be null for savers that do not write files)
	 * @return true if the document was saved
	 */
	public boolean save(PDFNotesBean bean, String name, File target);
}
