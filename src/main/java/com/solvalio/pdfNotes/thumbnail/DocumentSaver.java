/*
 * Writes the bean's current document to a stream. When the document reports a demo license, the
 * modified date is first stamped with the current time.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.DocumentSaverBase;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Helper component to abstract away the saving of a document to the outputstream.
 */
public class DocumentSaver extends DocumentSaverBase {
	/**
	 * Construct a new DocumentSaver helper.
	 * @param parentBean the PDFNotesBean that serves as the parent of this component.
	 */
	public DocumentSaver(PDFNotesBean parentBean) {
		super(parentBean);
	}
	
	/**
	 * Saves the document into the provided outputstream.
	 * @param output OutputStream to which the document is written to.
	 * @throws IOException
	 * @throws PDFException 
	 */
	public void saveDocument(OutputStream output) throws IOException, PDFException {
		// Assumes the bean's document is a PdfDocument; the document does the writing, and this
		// helper only decides whether to stamp the date first.
		PdfDocument doc = (PdfDocument)bean.getDocument();
		
		if(doc.isModified()){
		// A modified document gets the current time as its modified date
			doc.getDocumentInfo().setModifiedDate(new Date());
		}
		
		doc.saveToStream(output);
	}

}
