package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.geom.AffineTransform;

/**
 * Moves to the start of the next line, offset from the start of the current one (Td).
 */
public class MoveText extends DrawOperator {
	private final double dx;
	private final double dy;

	public MoveText(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
	}

	public double getX() {
		return dx;
	}

	public double getY() {
		return dy;
	}

	public void draw(ContentStreamWriter csw) {
		TextMeasurer ts = csw.getGraphicsState().textState;
		ts.lineMatrix.concatenate(AffineTransform.getTranslateInstance(dx, dy));
		ts.textMatrix = new AffineTransform(ts.lineMatrix);
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, dx, dy);
		out.writeOperator("Td");
	}
}
