package com.solvalio.pdf.form.impl;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.Graphics2D;

/**
 * The barcode of a paper-form barcode field (its PMD dictionary: the symbology and the module
 * sizes). The symbologies (PDF417, QR code, Data Matrix) are not encoded here: draw refuses, and
 * the widget paints the appearance stream the field was saved with, or its error box.
 */
public class Barcode {
	private final String symbology;

	public Barcode(PdfDictionary pmd) throws PDFException {
		PdfObject s = pmd.get("Symbology"); //$NON-NLS-1$
		symbology = s != null ? s.getText() : "PDF417"; //$NON-NLS-1$
	}

	public String getSymbology() {
		return symbology;
	}

	/**
	 * @return true if the barcode draws the field's appearance itself (never: the saved
	 *         appearance stream is kept)
	 */
	public boolean generatesAppearance() {
		return false;
	}

	/**
	 * Draws the barcode of the value in an area of width by height millimetres.
	 *
	 * @throws UnsupportedOperationException
	 *             always: the symbology is not encoded
	 */
	public void draw(Graphics2D g, double width, double height, String value) {
		throw new UnsupportedOperationException(symbology + " barcodes are not drawn"); //$NON-NLS-1$
	}
}
