package com.solvalio.pdf;

/**
 * Receives the changes made to a document.
 */
public interface IDocumentListener {

	public void documentChanged(DocumentEvent event);
}
