package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.geom.AffineTransform;

/**
 * Begins a text object (BT): the text matrix and the line matrix start as the identity. The
 * appearance builders put it after the clip of a field, before the font is set.
 */
public class ClipPath extends DrawOperator {

	public ClipPath() {
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().textState.textMatrix = new AffineTransform();
		csw.getGraphicsState().textState.lineMatrix = new AffineTransform();
	}

	public void writeTo(PdfContentStream out) {
		out.writeOperator("BT");
	}
}
