package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;

/**
 * The content stream a page or form is drawn into: raw operators are appended, with helpers
 * for numbers, transforms, paths, paints and the graphics state. Everything drawn stays inside
 * a saved graphics state, so resetClip can drop a clip by restoring and saving again (the
 * colours are then written anew).
 */
public class ContentStream extends PdfContentStream {
	/** the clip set last, or null */
	public Area clipArea;
	private String fillColor;
	private String strokeColor;

	public ContentStream() {
	}

	public void put(String text) {
		writeText(text);
	}

	public void append(String text) {
		writeText(text);
	}

	public void append(StringBuffer text) {
		writeText(text.toString());
	}

	public void appendBytes(byte[] bytes) {
		writeBytes(bytes);
	}

	public void appendMatrix(AffineTransform m, String operator) {
		writeTransform(m, operator);
	}

	/**
	 * Puts a q before everything written so far.
	 */
	public void insertSaveState() {
		byte[] old = toBytes();
		setRawData(new byte[0]);
		writeText("q\n");
		writeBytes(old);
	}

	public void appendRestoreState() {
		writeText("\nQ\n");
	}

	public void saveGraphicsState() {
		writeText("q\n");
	}

	public void restoreGraphicsState() {
		writeText("Q\n");
	}

	public void writeNumber(double v) {
		writeText(PdfNumber.format(v));
	}

	/**
	 * Writes a matrix followed by an operator (such as " cm" or " Tm").
	 */
	public void writeTransform(AffineTransform m, String operator) {
		writeText(PdfNumber.format(m.getScaleX()) + " " + PdfNumber.format(m.getShearY()) + " " + PdfNumber.format(m.getShearX())
				+ " " + PdfNumber.format(m.getScaleY()) + " " + PdfNumber.format(m.getTranslateX()) + " "
				+ PdfNumber.format(m.getTranslateY()) + operator + "\n");
	}

	/**
	 * Writes a path, offset by (x, y), and then the painting operator.
	 */
	public void writePath(PathIterator it, double x, double y, String operator) {
		double[] c = new double[6];
		StringBuilder sb = new StringBuilder();
		double lastX = 0, lastY = 0;
		for (; !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				sb.append(n(c[0] + x)).append(' ').append(n(c[1] + y)).append(" m\n");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_LINETO:
				sb.append(n(c[0] + x)).append(' ').append(n(c[1] + y)).append(" l\n");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				sb.append(n(lastX + 2.0 / 3 * (c[0] - lastX) + x)).append(' ').append(n(lastY + 2.0 / 3 * (c[1] - lastY) + y)).append(' ')
						.append(n(c[2] + 2.0 / 3 * (c[0] - c[2]) + x)).append(' ').append(n(c[3] + 2.0 / 3 * (c[1] - c[3]) + y)).append(' ')
						.append(n(c[2] + x)).append(' ').append(n(c[3] + y)).append(" c\n");
				lastX = c[2];
				lastY = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				sb.append(n(c[0] + x)).append(' ').append(n(c[1] + y)).append(' ').append(n(c[2] + x)).append(' ').append(n(c[3] + y))
						.append(' ').append(n(c[4] + x)).append(' ').append(n(c[5] + y)).append(" c\n");
				lastX = c[4];
				lastY = c[5];
				break;
			default:
				sb.append("h\n");
			}
		}
		if (it.getWindingRule() == PathIterator.WIND_EVEN_ODD && (operator.equals("f") || operator.startsWith("W")))
			operator = operator.equals("f") ? "f*" : operator.replace("W", "W*");
		sb.append(operator).append('\n');
		writeText(sb.toString());
	}

	private static String n(double v) {
		return PdfNumber.format(v);
	}

	/**
	 * Paints a form XObject by its resource name.
	 */
	public void drawForm(String resourceName) {
		writeText("/" + resourceName + " Do\n");
	}

	/**
	 * Drops the clip: restores the state saved at the start and saves it again, then writes the
	 * colours again.
	 */
	public void resetClip() {
		writeText("Q\nq\n");
		clipArea = null;
		writeGraphicsState();
	}

	/**
	 * Writes the present fill and stroke colours.
	 */
	public void writeGraphicsState() {
		if (fillColor != null)
			writeText(fillColor);
		if (strokeColor != null)
			writeText(strokeColor);
	}

	public void setFillPaint(Paint paint, Page page) throws PDFException {
		fillColor = paintOperator(paint, page, false);
		writeText(fillColor);
	}

	public void setStrokePaint(Paint paint, Page page) throws PDFException {
		strokeColor = paintOperator(paint, page, true);
		writeText(strokeColor);
	}

	public void setTextPaint(Paint paint, Page page) throws PDFException {
		setFillPaint(paint, page);
	}

	private static String paintOperator(Paint paint, Page page, boolean stroke) throws PDFException {
		if (paint instanceof GradientPaint && page != null) {
			String name = page.getGradientPatternName((GradientPaint) paint);
			return stroke ? "/Pattern CS /" + name + " SCN\n" : "/Pattern cs /" + name + " scn\n";
		}
		Color c = paint instanceof Color ? (Color) paint : paint instanceof GradientPaint ? ((GradientPaint) paint).getColor1() : Color.black;
		return n(c.getRed() / 255.0) + " " + n(c.getGreen() / 255.0) + " " + n(c.getBlue() / 255.0) + (stroke ? " RG\n" : " rg\n");
	}
}
