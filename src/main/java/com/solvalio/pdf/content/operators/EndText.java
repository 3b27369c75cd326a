/*
 * The ET operator: writeTo writes it, and draw does nothing to the painter's state.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Ends a text object (ET).
 */
public class EndText extends DrawOperator {

	public EndText() {
	}

	public void draw(ContentStreamWriter csw) {
	}

	public void writeTo(PdfContentStream out) {
		out.writeOperator("ET");
	}
}
