/*
 * Opens a document for viewing. The file-name, URL and stream constructors each wrap their input
 * in the matching PDF source and delegate to the source constructor, which hands the source and
 * password to BaseDocument. Any PDFException from opening propagates to the caller.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.InputStreamPDFSource;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.source.URLPDFSource;

import java.io.InputStream;
import java.net.URL;

/**
 * A document opened for viewing from a file, a URL, a stream or any PDF source.
 */
public class DocumentLoader extends BaseDocument {

	public DocumentLoader(String fileName, IPassword password) throws PDFException {
		this(new FilePDFSource(fileName), password);
	}

	public DocumentLoader(URL url, IPassword password) throws PDFException {
		this(new URLPDFSource(url), password);
	}

	public DocumentLoader(InputStream in, IPassword password) throws PDFException {
		this(new InputStreamPDFSource(in), password);
	}

	/**
	 * All constructors end here, so opening behaviour lives in BaseDocument.
	 */
	public DocumentLoader(PDFSource source, IPassword password) throws PDFException {
		super(source, password);
	}
}
