/*
 * Holds a matrix. Drawing passes it to the writer's transform, and writing emits the matrix
 * followed by cm.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.geom.AffineTransform;

/**
 * Concatenates a matrix to the current transform (cm).
 */
public class SetTransform extends DrawOperator {
	private final AffineTransform matrix;

	public SetTransform(AffineTransform matrix) {
		this.matrix = matrix;
	}

	/**
	 * The copy keeps changes made to the returned matrix away from the stored one.
	 */
	public AffineTransform getTransform() {
		return new AffineTransform(matrix);
	}

	public void draw(ContentStreamWriter csw) {
		csw.transform(matrix);
	}

	public void writeTo(PdfContentStream out) {
		writeMatrix(out, matrix);
		out.writeOperator("cm");
	}
}
