package com.solvalio.pdfViewer.panels;

import java.awt.Frame;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdfViewer.PDFViewerBean;

/** The signatures pane. */
public interface SignaturePanel extends SidePanel {
	void loadDocument(IPDFDocument document);

	void addSignatureField(SignatureField field);

	/** A signature field was made on a page (showProperties: the maker wants to edit it). */
	void signatureFieldAdded(Frame parent, PDFViewerBean viewer, SignatureField field, boolean showProperties);

	void showSignatureDetails(Frame parent, SignatureField field);

	void refreshSignatures();
}
