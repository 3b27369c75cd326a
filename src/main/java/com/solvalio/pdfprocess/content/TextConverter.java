/*
 * Copies a page format's paper size and imageable area into text-import settings, then feeds the
 * file's text to the document with those settings.
 */
package com.solvalio.pdfprocess.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextToPDFSettings;
import com.solvalio.pdf.document.PdfDocument;

import java.awt.print.PageFormat;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a text file into pages of a document, laid out on the paper and in the margins of a page
 * format.
 */
public class TextConverter {

	private PdfDocument document;
	private String file;
	private PageFormat pageFormat;

	public TextConverter(PdfDocument document, String file, PageFormat pageFormat) {
		this.document = document;
		this.file = file;
		this.pageFormat = pageFormat;
	}

	public void convert() throws PDFException, IOException {
		TextToPDFSettings settings = new TextToPDFSettings();
		settings.setPageWidth(pageFormat.getWidth());
		settings.setPageHeight(pageFormat.getHeight());
		settings.setMarginLeft(pageFormat.getImageableX());
		settings.setMarginTop(pageFormat.getImageableY());
		// Each margin is what the imageable area leaves over: width 612, imageable x 72 and
		// imageable width 468 give a right margin of 72.
		settings.setMarginRight(pageFormat.getWidth() - pageFormat.getImageableX() - pageFormat.getImageableWidth());
		settings.setMarginBottom(pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight());

		InputStream in = new FileInputStream(file);
		try {
			document.importText(in, settings);
		} finally {
			// The file is closed even when the import throws.
			in.close();
		}
	}
}
