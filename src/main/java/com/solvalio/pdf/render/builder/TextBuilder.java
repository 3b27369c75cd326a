/*
 * Gives the text content of the page it wraps, or that content's plain text; each call asks the
 * page again rather than keeping a result.
 */
package com.solvalio.pdf.render.builder;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.text.TextContent;
import com.solvalio.pdfViewer.document.AbstractPage;

/**
 * Builds the text of a page.
 */
public class TextBuilder {
	private final AbstractPage page;

	public TextBuilder(AbstractPage page) {
		this.page = page;
	}

	public TextContent build() throws PDFException {
		return page.getTextContent();
	}

	public String getText() throws PDFException {
		return build().getText();
	}
}
