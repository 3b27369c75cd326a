package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Restores the graphics state saved by the matching BeginText (Q).
 */
public class RestoreState extends DrawOperator {

	public RestoreState() {
	}

	public void draw(ContentStreamWriter csw) {
		csw.restoreState();
	}

	public void writeTo(PdfContentStream out) {
		out.writeOperator("Q");
	}
}
