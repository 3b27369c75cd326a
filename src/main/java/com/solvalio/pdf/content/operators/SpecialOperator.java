/*
 * Wraps the decoder of an inline image. Drawing reuses the unit-square painting of ShapeOperator,
 * and writing lets the decoder emit the whole inline image, then a newline.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.image.ImageDecoder;

import java.awt.geom.Rectangle2D;

/**
 * An inline image (BI ... ID ... EI), painted into the unit square of user space.
 */
public class SpecialOperator extends Operator {
	private final ImageDecoder image;

	public SpecialOperator(ImageDecoder image) {
		this.image = image;
	}

	public ImageDecoder getImage() {
		return image;
	}

	/**
	 * These bounds are fixed whatever the pixel size, since the current transform alone sets where
	 * the unit square lands.
	 */
	public Rectangle2D getBounds() {
		return new Rectangle2D.Double(0, 0, 1, 1);
	}

	public void draw(ContentStreamWriter csw) {
		ShapeOperator.paintImage(csw, image);
	}

	public void writeTo(PdfContentStream out) throws PDFException {
		image.writeInline(out);
		out.writeText("\n");
	}
}
