package com.solvalio.pdfexport;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.security.SecurityHandler;

import java.util.List;

/**
 * What an export writes: the document's trailer (for its IDs, catalog and Info), its page
 * dictionaries in order, and its security handler (null when it is not encrypted).
 */
public class ExportData {

	private PdfDictionary trailer;
	private List pages;
	private SecurityHandler securityHandler;

	public ExportData(PdfDictionary trailer, List pages, SecurityHandler securityHandler) {
		this.trailer = trailer;
		this.pages = pages;
		this.securityHandler = securityHandler;
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	public List getPages() {
		return pages;
	}

	public SecurityHandler getSecurityHandler() {
		return securityHandler;
	}
}
