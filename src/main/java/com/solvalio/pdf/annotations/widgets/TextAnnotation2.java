/*
 * Models a text markup annotation as a list of four-point quads, from which it derives its
 * rectangle, its on-screen shapes and its appearance stream. The subtype picks the mark through
 * createMarkup: a filled quad for highlights, or a stroked line or wave for underline, strike-out
 * and squiggly. paint draws the marks in pixels unless an unchanged stored appearance exists, and
 * updateAppearanceStream writes the same marks in page space. writeDictionary and updateAppearance
 * move quads, intent and subtype to and from the dictionary.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.document.content.ContentStream;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PageUtil;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A text markup annotation: highlight, underline, squiggly or strike-out over quadrilaterals of
 * text (QuadPoints; each quad is upper left, upper right, lower left, lower right, in page space).
 * A strike-out with the StrikeOutTextEdit intent is the crossed-out half of a replace-text edit.
 */
public class TextAnnotation2 extends ContentAnnotation {
	public static final String HIGHLIGHT = "Highlight"; //$NON-NLS-1$
	public static final String UNDERLINE = "Underline"; //$NON-NLS-1$
	public static final String SQUIGGLY = "Squiggly"; //$NON-NLS-1$
	public static final String STRIKE_OUT = "StrikeOut"; //$NON-NLS-1$
	public static final String CROSSOUT = "Strike Out"; //$NON-NLS-1$
	public static final String STRIKE_OUT_TEXT_EDIT = "StrikeOutTextEdit"; //$NON-NLS-1$
	public static final String REPLACE_TEXT = "Replace Text"; //$NON-NLS-1$
	public static final String INSERT_TEXT = "Insert Text"; //$NON-NLS-1$

	/** Highlights multiply with the page so that the text stays readable. */
	public static final Composite MARKUP_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

	/**
	 * Values returned by getMarkupType; any subtype other than squiggly, underline or strike-out
	 * counts as a highlight.
	 */
	public static final int TYPE_HIGHLIGHT = 0;
	public static final int TYPE_SQUIGGLY = 1;
	public static final int TYPE_UNDERLINE = 2;
	public static final int TYPE_STRIKE_OUT = 3;

	private String subtype;
	private String intent;
	private Vector<Point2D[]> quads = new Vector<Point2D[]>();
	private CaretAnnotation replaceCaret;

	public TextAnnotation2(String contents, Vector quads, String subtype, String intent, ElementContext context) {
		super(0, context);
		this.subtype = subtype != null ? subtype : HIGHLIGHT;
		// An empty intent is stored as null, so writeDictionary then writes no IT entry.
		this.intent = intent != null && intent.length() > 0 ? intent : null;
		color = HIGHLIGHT.equals(this.subtype) ? Color.yellow : Color.red;
		if (contents != null) {
			setContents(contents);
		}
		if (quads != null) {
			for (Object q : quads) {
				this.quads.add((Point2D[]) q);
			}
		}
		// With no quads, fitRectangle returns early and the rectangle is left as it is.
		fitRectangle();
	}

	@Override
	public String getSubtype() {
		return subtype;
	}

	public String getIntent() {
		return intent;
	}

	@Override
	public String getLabel() {
		// A strike-out edit shows as Replace Text; every other markup shows its subtype.
		return STRIKE_OUT_TEXT_EDIT.equals(intent) ? REPLACE_TEXT : subtype;
	}

	public int getMarkupType() {
		if (SQUIGGLY.equals(subtype)) {
			return TYPE_SQUIGGLY;
		} else if (UNDERLINE.equals(subtype)) {
			return TYPE_UNDERLINE;
		} else if (STRIKE_OUT.equals(subtype)) {
			return TYPE_STRIKE_OUT;
		}
		return TYPE_HIGHLIGHT;
	}

	@Override
	public boolean isReplaceText() {
		return STRIKE_OUT_TEXT_EDIT.equals(intent);
	}

	@Override
	public boolean isStrikeOut() {
		return STRIKE_OUT.equals(subtype);
	}

	public Vector<Point2D[]> getQuads() {
		return quads;
	}

	/**
	 * Links the strike-out of a replace-text edit with its caret.
	 */
	public void setReplaceCaret(CaretAnnotation caret, boolean linkBack) throws PDFException {
		// A null caret only clears the link and leaves the parent annotation as it was; linkBack
		// also adds this annotation to the caret's replies.
		replaceCaret = caret;
		if (caret != null) {
			setParentAnnotation(caret, true);
			if (linkBack) {
				caret.addReply(this);
			}
		}
	}

	public CaretAnnotation getReplaceCaret() {
		return replaceCaret;
	}

	/**
	 * @return the text of the page under the quadrilaterals
	 * @throws PDFPermissionException when the document does not allow its text to be copied
	 */
	public String getText(IPDFPage page) throws PDFPermissionException {
		// No page gives null, while no quads or no text found gives an empty string.
		if (page == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Point2D[] q : quads) {
			String t;
			try {
				// the quads are in user space, the area is asked for in display space
				Shape area = PageUtil.getDisplayTransform(page).createInverse().createTransformedShape(quadBounds(q));
				com.solvalio.pdf.TextSelection sel = page.getTextInArea(area.getBounds2D());
				t = sel != null ? sel.getText() : null;
			} catch (PDFPermissionException e) {
				// Permission failures propagate; any other failure on one quad only drops that
				// quad's text, so the text of the other quads is still joined.
				throw e;
			} catch (PDFException | NoninvertibleTransformException e) {
				t = null;
			}
			if (t != null) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(t.trim());
			}
		}
		return sb.toString();
	}

	private static Rectangle2D quadBounds(Point2D[] q) {
		// Starting from a zero-size box at the first point and adding each point gives the tight
		// bounds of the quad, whatever order its points are in.
		Rectangle2D.Double r = new Rectangle2D.Double(q[0].getX(), q[0].getY(), 0, 0);
		for (Point2D p : q) {
			r.add(p);
		}
		return r;
	}

	private void fitRectangle() {
		if (quads.isEmpty()) {
			return;
		}
		Rectangle2D r = null;
		// The rectangle becomes the union of all quad bounds: two quads spanning x 10 to 50 and 60
		// to 90 at the same height give a box from 10 to 90.
		for (Point2D[] q : quads) {
			if (r == null) {
				r = quadBounds(q);
			} else {
				r.add(quadBounds(q));
			}
		}
		setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * @return the marked areas in the pixels the annotation paints in (see paint)
	 */
	@Override
	public Shape getShape() {
		GeneralPath p = new GeneralPath();
		for (Point2D[] q : quads) {
			p.append(createHighlight(0, 0, q), false);
		}
		// Maps page space to paint pixels with y flipped and the rectangle's top-left at the
		// origin: with minX 100, maxY 700 and scale 2, page point (110, 690) lands at (20, 20).
		AffineTransform t = AffineTransform.getScaleInstance(scale, -scale);
		t.translate(-rectangle.getMinX(), -rectangle.getMaxY());
		return t.createTransformedShape(p);
	}

	public Shape createHighlight(int offset, int width, Point2D[] q) {
		GeneralPath p = new GeneralPath();
		// Points go upper left, upper right, lower right, lower left, so the outline does not
		// cross itself; offset shifts it along x.
		p.moveTo(q[0].getX() + offset, q[0].getY());
		p.lineTo(q[1].getX() + offset, q[1].getY());
		p.lineTo(q[3].getX() + offset, q[3].getY());
		p.lineTo(q[2].getX() + offset, q[2].getY());
		p.closePath();
		return p;
	}

	/**
	 * A line along the bottom edge of the quad, lifted by a tenth of its height.
	 */
	public Shape createUnderline(int offset, int width, Point2D[] q) {
		return edgeLine(q, 0.9, offset);
	}

	public Shape createStrikeOut(int offset, int width, Point2D[] q) {
		return edgeLine(q, 0.5, offset);
	}

	private static Shape edgeLine(Point2D[] q, double f, int offset) {
		GeneralPath p = new GeneralPath();
		// f is the fraction of the way from the top edge to the bottom: 0.5 gives the middle line
		// for strike-out, 0.9 a line a tenth of the height above the bottom.
		p.moveTo(q[0].getX() + (q[2].getX() - q[0].getX()) * f + offset, q[0].getY() + (q[2].getY() - q[0].getY()) * f);
		p.lineTo(q[1].getX() + (q[3].getX() - q[1].getX()) * f + offset, q[1].getY() + (q[3].getY() - q[1].getY()) * f);
		return p;
	}

	/**
	 * A wave along the bottom edge, one period every quarter of the text height.
	 */
	public Shape createSquiggly(int offset, int width, Point2D[] q) {
		// h is the quad height measured along its left side; the wave's amplitude and step scale
		// with it but stay at least 0.5 and 2.
		double h = q[0].distance(q[2]);
		double amp = Math.max(h / 16, 0.5);
		double step = Math.max(h / 4, 2);
		// The wave starts at the lower left corner, raised a tenth of the height, and follows the
		// direction of the bottom edge given by ang.
		double x0 = q[2].getX() + offset, y0 = q[2].getY() + (q[0].getY() - q[2].getY()) * 0.1;
		double len = q[2].distance(q[3]);
		double ang = Math.atan2(q[3].getY() - q[2].getY(), q[3].getX() - q[2].getX());
		GeneralPath p = new GeneralPath();
		p.moveTo(x0, y0);
		int i = 0;
		// Points fall every half step, alternating above and below the edge: for h 16, step is 4
		// and amp 1, so a 20-long edge gets points at 2, 4, and so on up to 20.
		for (double d = step / 2; d <= len; d += step / 2, i++) {
			double off = (i % 2 == 0) ? amp : -amp;
			p.lineTo(x0 + Math.cos(ang) * d - Math.sin(ang) * off, y0 + Math.sin(ang) * d + Math.cos(ang) * off);
		}
		return p;
	}

	private Shape createMarkup(Point2D[] q) {
		switch (getMarkupType()) {
		case TYPE_SQUIGGLY:
			return createSquiggly(0, 1, q);
		case TYPE_UNDERLINE:
			return createUnderline(0, 1, q);
		case TYPE_STRIKE_OUT:
			return createStrikeOut(0, 1, q);
		default:
			return createHighlight(0, 0, q);
		}
	}

	@Override
	public void paint(Graphics g) {
		// A stored appearance is used until an edit sets appearanceChanged; after that the marks
		// are drawn from the quads.
		if (getAppearance() != null && !appearanceChanged) {
			paintAppearance((Graphics2D) g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		AffineTransform t = AffineTransform.getScaleInstance(1, -1);
		t.translate(-rectangle.getMinX(), -rectangle.getMaxY());
		g2.transform(t);
		g2.setColor(color != null ? color : Color.yellow);
		// Highlights always use the fixed 0.4 composite and ignore opacity; other marks blend only
		// when opacity is below 1.
		if (getMarkupType() == TYPE_HIGHLIGHT) {
			g2.setComposite(MARKUP_COMPOSITE);
		} else if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		for (Point2D[] q : quads) {
			Shape s = createMarkup(q);
			if (getMarkupType() == TYPE_HIGHLIGHT) {
				g2.fill(s);
			} else {
				// Line width is a fourteenth of the quad height, at least 1: a quad 28 units high
				// gets width 2.
				g2.setStroke(new BasicStroke((float) Math.max(1, q[0].distance(q[2]) / 14)));
				g2.draw(s);
			}
		}
		g2.dispose();
	}

	/**
	 * Writes the marks as the normal appearance stream, in page space, as see-through as they are
	 * shown.
	 */
	public PdfStreamObject updateAppearanceStream() {
		PdfDictionary d = getDictionary();
		writeDictionary(d);
		boolean highlight = getMarkupType() == TYPE_HIGHLIGHT;
		float[] c = (color != null ? color : Color.yellow).getRGBColorComponents(null);
		ContentStream cs = new ContentStream();
		cs.append("q /GS0 gs " + PdfNumber.format(c[0]) + " " + PdfNumber.format(c[1]) + " " + PdfNumber.format(c[2]) + (highlight ? " rg\n" : " RG\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		for (Point2D[] q : quads) {
			cs.append(PdfNumber.format(Math.max(1, q[0].distance(q[2]) / 14)) + " w\n"); //$NON-NLS-1$
			cs.writePath(createMarkup(q).getPathIterator(null), 0, 0, highlight ? "f" : "S"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		cs.append("Q\n"); //$NON-NLS-1$
		// The stream carries the same alpha the screen uses: 0.4 for highlights, the annotation
		// opacity otherwise.
		float alpha = highlight ? ((AlphaComposite) MARKUP_COMPOSITE).getAlpha() : opacity;
		// The BBox is the rectangle in page space, so the paths are written at their page
		// coordinates with no offset.
		PdfStreamObject form = putAppearance(d, new double[] { rectangle.getMinX(), rectangle.getMinY(), rectangle.getMaxX(), rectangle.getMaxY() },
				opacityResources(alpha), cs.toBytes());
		appearanceChanged = false;
		return form;
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		// Eight numbers per quad, in point order, matching what updateAppearance reads back.
		double[] v = new double[quads.size() * 8];
		int k = 0;
		for (Point2D[] q : quads) {
			for (Point2D p : q) {
				v[k++] = p.getX();
				v[k++] = p.getY();
			}
		}
		d.put("QuadPoints", new PdfArray(v)); //$NON-NLS-1$
		if (intent != null) {
			d.put("IT", new PdfName(intent)); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfObject st = dict.get("Subtype"); //$NON-NLS-1$
		// A missing Subtype keeps the current one, while a missing IT clears the intent.
		if (st != null) {
			subtype = st.getStringValue();
		}
		PdfObject it = dict.get("IT"); //$NON-NLS-1$
		intent = it != null ? it.getStringValue() : null;
		// Quads are rebuilt from scratch here, and the rectangle is not refitted.
		quads.clear();
		PdfArray qp = (PdfArray) dict.get("QuadPoints"); //$NON-NLS-1$
		if (qp != null) {
			double[] v = qp.toDoubleArray();
			// Numbers are taken in full groups of eight and a trailing partial group is ignored,
			// so ten numbers give one quad.
			for (int i = 0; i + 7 < v.length; i += 8) {
				quads.add(new Point2D[] { new Point2D.Double(v[i], v[i + 1]), new Point2D.Double(v[i + 2], v[i + 3]), new Point2D.Double(v[i + 4], v[i + 5]), new Point2D.Double(v[i + 6], v[i + 7]) });
			}
		}
	}
}
