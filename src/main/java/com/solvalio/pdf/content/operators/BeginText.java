package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Opens a nested graphics state (q); RestoreState closes it. The editing code counts these
 * pairs to find the state an operator runs in.
 */
public class BeginText extends DrawOperator {

	public BeginText() {
	}

	public void draw(ContentStreamWriter csw) {
		csw.saveState();
	}

	public void writeTo(PdfContentStream out) {
		out.writeOperator("q");
	}
}
