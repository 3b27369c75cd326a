/*
 * Holds a dash array and phase. Drawing stores them in the graphics state, and writing puts them
 * back in the content stream as "[numbers] phase d".
 */
package com.solvalio.pdf.rendering.operators;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Sets the line dash pattern (d).
 */
public class SetDashPattern extends DrawOperator {
	private final float[] dash;
	private final float phase;

	public SetDashPattern(float[] dash, float phase) {
		// A null array is kept as empty, so writeTo still writes "[]". Drawing stores an empty
		// array as a null dash array.
		this.dash = dash != null ? dash : new float[0];
		this.phase = phase;
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().dashArray = dash.length == 0 ? null : dash;
		csw.getGraphicsState().dashPhase = phase;
	}

	public void writeTo(PdfContentStream out) {
		out.writeText("[");
		writeNumbers(out, dash);
		out.writeText("] ");
		writeNumbers(out, phase);
		out.writeOperator("d");
	}
}
