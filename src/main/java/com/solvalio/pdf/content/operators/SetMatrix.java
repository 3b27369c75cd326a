/*
 * Holds a text matrix. Drawing resets both the text matrix and the line matrix of the text state
 * to it, and writing emits the matrix followed by Tm.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.geom.AffineTransform;

/**
 * Sets the text matrix and the line matrix (Tm).
 */
public class SetMatrix extends DrawOperator {
	private final AffineTransform matrix;

	public SetMatrix(AffineTransform matrix) {
		this.matrix = matrix;
	}

	public AffineTransform getMatrix() {
		return new AffineTransform(matrix);
	}

	public void draw(ContentStreamWriter csw) {
		// Each of the two gets its own copy, because T* and TD change the line matrix in place
		// with concatenate. Sharing one object would move this operator's matrix, or the other
		// text matrix, as well.
		csw.getGraphicsState().textState.textMatrix = new AffineTransform(matrix);
		csw.getGraphicsState().textState.lineMatrix = new AffineTransform(matrix);
	}

	public void writeTo(PdfContentStream out) {
		writeMatrix(out, matrix);
		out.writeOperator("Tm");
	}
}
