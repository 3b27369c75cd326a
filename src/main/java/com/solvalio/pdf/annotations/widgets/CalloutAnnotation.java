package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Callout;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;

/**
 * A free text with a callout line (FreeTextCallout intent). The text box (inner rectangle) and the
 * arrow points are kept relative to the annotation rectangle's origin; the arrow's first point is
 * the tip and its last point is where it attaches to the box. The dictionary holds them in page
 * space as RD and CL.
 */
public class CalloutAnnotation extends FreeTextAnnotation implements Callout {
	public static final String INTENT_CALLOUT = "FreeTextCallout"; //$NON-NLS-1$
	private static final double MIN_SIZE = 10;

	private Rectangle2D innerRect;
	private double[] arrow;

	public CalloutAnnotation(String contents, ElementContext context) {
		super(contents, context);
		intent = INTENT_CALLOUT;
	}

	@Override
	public String getLabel() {
		return "Callout"; //$NON-NLS-1$
	}

	public Rectangle2D getInnerRect() {
		return innerRect;
	}

	public void setInnerRect(Rectangle2D r) {
		innerRect = r == null ? null : new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		recalculateLayout();
	}

	public double[] getArrow() {
		return arrow;
	}

	public void setArrow(double[] arrow) {
		this.arrow = arrow == null ? null : arrow.clone();
		recalculateLayout();
	}

	/**
	 * Sets the arrow and the text box at once (undo and redo of a drag).
	 */
	public void setCallout(double[] arrow, Rectangle2D inner) {
		this.arrow = arrow == null ? null : arrow.clone();
		innerRect = inner == null ? null : (Rectangle2D) inner.clone();
		recalculateLayout();
	}

	/**
	 * @return the arrow's point on the text box (its last point)
	 */
	public Point2D getConnectionPoint() {
		return arrow == null || arrow.length < 2 ? null : new Point2D.Double(arrow[arrow.length - 2], arrow[arrow.length - 1]);
	}

	public void setConnectionPoint(Point2D p) {
		if (arrow != null && arrow.length >= 2) {
			arrow[arrow.length - 2] = p.getX();
			arrow[arrow.length - 1] = p.getY();
			recalculateLayout();
		}
	}

	public void setAttachPoint(Point2D p) {
		setConnectionPoint(p);
	}

	public double getMinimumWidth() {
		return MIN_SIZE + 2 * (INSET + borderWidth);
	}

	public double getMinimumHeight() {
		return getLineHeight() + 2 * (INSET + borderWidth);
	}

	/**
	 * Grows the annotation rectangle around the text box and the arrow, moving both so they keep
	 * their place on the page, and writes RD and CL.
	 */
	public void recalculateLayout() {
		if (innerRect == null) {
			return;
		}
		Rectangle2D all = (Rectangle2D) innerRect.clone();
		if (arrow != null) {
			for (int i = 0; i + 1 < arrow.length; i += 2) {
				all.add(arrow[i], arrow[i + 1]);
			}
		}
		double pad = Math.max(borderWidth * 3, 6);
		all.setRect(all.getX() - pad, all.getY() - pad, all.getWidth() + 2 * pad, all.getHeight() + 2 * pad);
		double dx = all.getX(), dy = all.getY();
		innerRect.setRect(innerRect.getX() - dx, innerRect.getY() - dy, innerRect.getWidth(), innerRect.getHeight());
		if (arrow != null) {
			for (int i = 0; i + 1 < arrow.length; i += 2) {
				arrow[i] -= dx;
				arrow[i + 1] -= dy;
			}
		}
		setBounds(rectangle.x + dx, rectangle.y + dy, all.getWidth(), all.getHeight());
		if (dictionary != null) {
			writeGeometry(dictionary);
		}
	}

	private void writeGeometry(PdfDictionary d) {
		if (innerRect != null) {
			d.put("RD", new PdfArray(new double[] { innerRect.getX(), innerRect.getY(), rectangle.width - innerRect.getMaxX(), rectangle.height - innerRect.getMaxY() })); //$NON-NLS-1$
		}
		if (arrow != null) {
			double[] cl = new double[arrow.length];
			for (int i = 0; i + 1 < arrow.length; i += 2) {
				cl[i] = arrow[i] + rectangle.x;
				cl[i + 1] = arrow[i + 1] + rectangle.y;
			}
			d.put("CL", new PdfArray(cl)); //$NON-NLS-1$
		}
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		d.put("IT", new PdfName(INTENT_CALLOUT)); //$NON-NLS-1$
		writeGeometry(d);
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		super.updateAppearance(dict, ac, rc, scale);
		PdfArray rd = (PdfArray) dict.get("RD"); //$NON-NLS-1$
		double[] d = rd != null && rd.size() == 4 ? rd.toDoubleArray() : new double[4];
		innerRect = new Rectangle2D.Double(d[0], d[1], Math.max(0, rectangle.width - d[0] - d[2]), Math.max(0, rectangle.height - d[1] - d[3]));
		PdfObject clo = dict.get("CL"); //$NON-NLS-1$
		if (clo instanceof PdfArray) {
			double[] cl = ((PdfArray) clo).toDoubleArray();
			arrow = new double[cl.length - cl.length % 2];
			for (int i = 0; i + 1 < arrow.length; i += 2) {
				arrow[i] = cl[i] - rectangle.x;
				arrow[i + 1] = cl[i + 1] - rectangle.y;
			}
		}
	}

	@Override
	protected Rectangle2D getBox() {
		return innerRect != null ? innerRect : super.getBox();
	}

	/**
	 * Writes the arrow, with the line end at its tip, under the text box and its text.
	 */
	@Override
	public PdfStreamObject updateAppearanceStream() {
		PdfStreamObject form = super.updateAppearanceStream();
		if (arrow == null || arrow.length < 4 || getBorderColor() == null) {
			return form;
		}
		GeneralPath p = new GeneralPath();
		p.moveTo(arrow[0], arrow[1]);
		for (int i = 2; i + 1 < arrow.length; i += 2) {
			p.lineTo(arrow[i], arrow[i + 1]);
		}
		LineAnnotation.appendEnd(p, lineEndStyle, arrow[0], arrow[1], Math.atan2(arrow[1] - arrow[3], arrow[0] - arrow[2]), Math.max(borderWidth * 3, 6));
		StringBuilder sb = new StringBuilder("q\n").append(ShapeAnnotation.num(Math.max(borderWidth, 1))).append(" w").append(rgb(getBorderColor(), " RG\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ShapeAnnotation.appendPath(sb, p);
		sb.append("S\nQ\n").append(new String(form.getData(), StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		form.setData(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		return form;
	}

	/**
	 * @return the text box in the annotation's own space
	 */
	public Shape getTextArea() {
		return innerRect;
	}

	/**
	 * @return the top of the first of so many lines below the box's top border, in page units (the
	 *         text starts at the top)
	 */
	public float lineOffset(int lines) {
		return (float) INSET;
	}

	@Override
	protected double getTextWidth() {
		return innerRect == null ? super.getTextWidth() : Math.max(1, (rotation % 180 == 0 ? innerRect.getWidth() : innerRect.getHeight()) - 2 * (INSET + borderWidth));
	}

	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null && !appearanceChanged) {
			paintAppearance((Graphics2D) g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if (arrow != null && arrow.length >= 4) {
			GeneralPath p = new GeneralPath();
			p.moveTo(arrow[0], rectangle.height - arrow[1]);
			for (int i = 2; i + 1 < arrow.length; i += 2) {
				p.lineTo(arrow[i], rectangle.height - arrow[i + 1]);
			}
			Graphics2D g3 = (Graphics2D) g2.create();
			g3.scale(scale, scale);
			g3.setColor(getBorderColor());
			g3.setStroke(new BasicStroke((float) Math.max(borderWidth, 1)));
			g3.draw(p);
			g3.dispose();
		}
		if (innerRect != null) {
			g2.translate(innerRect.getX() * scale, (rectangle.height - innerRect.getMaxY()) * scale);
		}
		paintAppearance(g2, true);
		g2.dispose();
	}
}
