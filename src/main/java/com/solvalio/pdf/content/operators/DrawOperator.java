/*
 * Base of the content-stream operators: subclasses supply draw and writeTo, render, write and
 * encode forward to them, and copy returns the same instance unless overridden. The static helpers
 * write operands, each followed by a space so the operator written next stays apart.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * One operator of a content stream (with its operands): draw paints it or applies it to the
 * painter's graphics state, writeTo writes it back in content-stream syntax.
 */
public abstract class DrawOperator {

	public abstract void draw(ContentStreamWriter csw);

	public abstract void writeTo(PdfContentStream out) throws PDFException;

	public void render(ContentStreamWriter csw) {
		draw(csw);
	}

	public void write(PdfContentStream out) throws PDFException {
		writeTo(out);
	}

	public void encode(PdfContentStream out) throws PDFException {
		writeTo(out);
	}

	/**
	 * @return an operator that writes and paints the same (immutable operators return
	 *         themselves)
	 */
	public DrawOperator copy() {
		return this;
	}

	// ---- writing helpers

	protected static void writeNumbers(PdfContentStream out, double... values) {
		StringBuilder sb = new StringBuilder();
		for (double v : values)
			sb.append(PdfNumber.format(v)).append(' ');
		// The numbers are gathered into one string and written in one call, each with a trailing
		// space.
		out.writeText(sb.toString());
	}

	protected static void writeNumbers(PdfContentStream out, float[] values) {
		StringBuilder sb = new StringBuilder();
		for (float v : values)
			sb.append(PdfNumber.format(v)).append(' ');
		out.writeText(sb.toString());
	}

	protected static void writeName(PdfContentStream out, String name) {
		PdfName.writeName(out, name);
		out.writeText(" ");
	}

	protected static void writeString(PdfContentStream out, char[] text) {
		byte[] b = new byte[text.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) text[i];
		out.writeBytes(PdfEncoding.encode(b, true, false));
		out.writeText(" ");
	}

	protected static void writeMatrix(PdfContentStream out, AffineTransform m) {
		// Written in the operand order a b c d e f: scale x, shear y, shear x, scale y, then the
		// translation.
		writeNumbers(out, m.getScaleX(), m.getShearY(), m.getShearX(), m.getScaleY(), m.getTranslateX(), m.getTranslateY());
	}

	/**
	 * Writes the path construction operators of a shape.
	 */
	protected static void writePath(PdfContentStream out, Shape path) {
		if (path == null)
			return;
		double[] c = new double[6];
		// The current point, needed to raise quadratic segments; it starts at the origin.
		double lastX = 0, lastY = 0;
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				writeNumbers(out, c[0], c[1]);
				out.writeOperator("m");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_LINETO:
				writeNumbers(out, c[0], c[1]);
				out.writeOperator("l");
				lastX = c[0];
				lastY = c[1];
				break;
			// Each cubic control point lies two thirds of the way from an end point to the
			// quadratic control. For example, from (0,0) with control (3,3) and end (6,0), the
			// cubic controls are (2,2) and (4,2).
			case PathIterator.SEG_QUADTO:
				// raised to a cubic curve
				writeNumbers(out, lastX + 2.0 / 3 * (c[0] - lastX), lastY + 2.0 / 3 * (c[1] - lastY),
						c[2] + 2.0 / 3 * (c[0] - c[2]), c[3] + 2.0 / 3 * (c[1] - c[3]), c[2], c[3]);
				out.writeOperator("c");
				lastX = c[2];
				lastY = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				writeNumbers(out, c[0], c[1], c[2], c[3], c[4], c[5]);
				out.writeOperator("c");
				lastX = c[4];
				lastY = c[5];
				break;
			// Only SEG_CLOSE is left, and it is written as h.
			default:
				out.writeOperator("h");
			}
		}
	}
}
