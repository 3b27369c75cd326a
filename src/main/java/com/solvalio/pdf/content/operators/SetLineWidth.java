/*
 * Records one line width. Drawing puts it into the graphics state, and writing emits the number
 * followed by w.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Sets the line width (w).
 */
public class SetLineWidth extends DrawOperator {
	private final float width;

	public SetLineWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().lineWidth = width;
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, width);
		out.writeOperator("w");
	}

	/**
	 * Returns a new operator with the same width; a float field means nothing is shared between
	 * the two.
	 */
	public DrawOperator copy() {
		return new SetLineWidth(width);
	}
}
