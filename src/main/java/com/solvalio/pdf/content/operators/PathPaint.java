package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A path with its painting operator: f, F, f*, S, s, B, B*, b, b* or n, optionally clipping
 * with W or W* first.
 */
public class PathPaint extends Operator {
	private static final String PAINT_OPERATORS = " f F f* S s B B* b b* n "; //$NON-NLS-1$
	private GeneralPath path;
	private boolean fill;
	private boolean stroke;
	private boolean close;
	private boolean evenOdd;
	private String clip;

	/**
	 * @param path the path in user space
	 * @param op the painting operator
	 * @param clip "W" or "W*" to clip with the path as well, or null
	 */
	public PathPaint(GeneralPath path, String op, String clip) throws PDFException {
		if (!PAINT_OPERATORS.contains(" " + op + " "))
			throw new PDFException("Unknown path painting operator " + op); //$NON-NLS-1$
		this.path = path;
		this.clip = clip;
		close = op.equals("s") || op.equals("b") || op.equals("b*");
		fill = op.startsWith("f") || op.equals("F") || op.startsWith("B") || op.startsWith("b");
		stroke = op.equalsIgnoreCase("s") || op.startsWith("B") || op.startsWith("b");
		evenOdd = op.endsWith("*");
	}

	public GeneralPath getPath() {
		return path;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}

	/**
	 * Turns the filling of the path on or off.
	 */
	public void setFlag(boolean fill) {
		this.fill = fill;
	}

	public boolean getFlag() {
		return fill;
	}

	/**
	 * Turns the stroking of the path on or off.
	 */
	public void setState(boolean stroke) {
		this.stroke = stroke;
	}

	public boolean getState() {
		return stroke;
	}

	public boolean isFill() {
		return fill;
	}

	public boolean isStroke() {
		return stroke;
	}

	/**
	 * @return the painting operator
	 */
	public String getOperator() {
		String op;
		if (fill && stroke)
			op = close ? "b" : "B";
		else if (fill)
			op = "f";
		else if (stroke)
			op = close ? "s" : "S";
		else
			return "n";
		return (fill && evenOdd) ? op + "*" : op;
	}

	public Rectangle2D getBounds() {
		return path.getBounds2D();
	}

	public void draw(ContentStreamWriter csw) {
		GeneralPath p = path;
		if (close) {
			p = (GeneralPath) path.clone();
			p.closePath();
		}
		p.setWindingRule(evenOdd ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO);
		if (clip != null) {
			GeneralPath c = (GeneralPath) p.clone();
			c.setWindingRule("W*".equals(clip) ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO);
			csw.clip(c);
		}
		if (fill)
			csw.fill(p);
		if (stroke)
			csw.stroke(p);
		csw.endPath();
	}

	public void writeTo(PdfContentStream out) {
		writePath(out, path);
		if (clip != null)
			out.writeOperator(clip);
		out.writeOperator(getOperator());
	}

	public DrawOperator copy() {
		try {
			PathPaint p = new PathPaint((GeneralPath) path.clone(), getOperator(), clip);
			p.close = close;
			return p;
		} catch (PDFException e) {
			throw new IllegalStateException(e); // getOperator gives a painting operator
		}
	}
}
