package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base of the text-showing operators. Each draw records the area the text covered (user space),
 * from the text matrix before and after and the font's ascent and descent.
 */
public abstract class TextOperator extends Operator {
	private Rectangle2D bounds;

	/**
	 * @return the shown character codes
	 */
	public abstract char[] getText();

	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Shows the text; called by draw between the recording of the start and end positions.
	 */
	protected abstract void show(ContentStreamWriter csw);

	public void draw(ContentStreamWriter csw) {
		TextMeasurer ts = csw.getGraphicsState().textState;
		AffineTransform start = new AffineTransform(ts.textMatrix);
		show(csw);
		AffineTransform end = ts.textMatrix;
		double ascent = ts.font != null ? ts.font.getAscentUnits() / 1000.0 : 0.8;
		double descent = ts.font != null ? ts.font.getDescentUnits() / 1000.0 : -0.2;
		if (descent > 0)
			descent = -descent;
		double h = ts.fontSize;
		Point2D a = start.transform(new Point2D.Double(0, descent * h + ts.rise), null);
		Point2D b = start.transform(new Point2D.Double(0, ascent * h + ts.rise), null);
		Point2D c = end.transform(new Point2D.Double(0, descent * h + ts.rise), null);
		Point2D d = end.transform(new Point2D.Double(0, ascent * h + ts.rise), null);
		Rectangle2D r = new Rectangle2D.Double(a.getX(), a.getY(), 0, 0);
		r.add(b);
		r.add(c);
		r.add(d);
		bounds = r;
	}
}
