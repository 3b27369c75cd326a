package com.solvalio.pdfNotes.source;

import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdfNotes.PDFNotesBean;

/**
 * A document source kept by a store outside the bean (a host's document repository). The notes
 * bean saves such a document through the source's saver instead of writing a file.
 */
public interface ExternalPDFSource extends PDFSource {

	/**
	 * Writes a document back to its store.
	 */
	public interface Saver {
		/**
		 * Saves the bean's document over the source it came from.
		 * @return true if the document was saved
		 */
		public boolean save(PDFNotesBean bean, ExternalPDFSource source);

		/**
		 * Saves the bean's document in the store under a new name.
		 * @return true if the document was saved
		 */
		public boolean saveAs(PDFNotesBean bean, ExternalPDFSource source, String name);
	}

	public Saver getSaver();
}
