/*
 * Holds a text leading. Drawing stores it as a float in the graphics state's text state, and
 * writing puts it back in the content stream as the number followed by TL.
 */
package com.solvalio.pdf.rendering.operators;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Sets the text leading (TL).
 */
public class SetTextLeading extends DrawOperator {
	private final double leading;

	public SetTextLeading(double leading) {
		this.leading = leading;
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().textState.leading = (float) leading;
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, leading);
		out.writeOperator("TL");
	}
}
