package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Locale;

/**
 * Base of the annotations drawn as a path: square, circle, line, polygon, polyline, cloud and ink.
 * The path is given in page space by createShape; it is painted directly and written as the
 * normal appearance stream.
 */
public abstract class ShapeAnnotation extends ContentAnnotation implements BorderedAnnotation, StrokedAnnotation {
	protected float[] dashPattern;
	protected String intent;

	public ShapeAnnotation(String contents, ElementContext context) {
		super(0, context);
		color = Color.red;
		if (contents != null) {
			setContents(contents);
		}
	}

	/**
	 * @return the path of the annotation in page space
	 */
	protected abstract Shape createShape();

	/**
	 * @return true if the path is closed and may be filled with the interior colour
	 */
	protected boolean isFillable() {
		return true;
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
		if (dictionary != null) {
			if (intent != null) {
				dictionary.put("IT", new PdfName(intent)); //$NON-NLS-1$
			} else {
				dictionary.remove("IT"); //$NON-NLS-1$
			}
		}
	}

	public BasicStroke getStroke() {
		return new BasicStroke((float) borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashPattern != null && dashPattern.length > 0 ? dashPattern : null, 0);
	}

	public void setStroke(BasicStroke stroke) {
		setBorderWidth(stroke.getLineWidth());
		dashPattern = stroke.getDashArray();
		setBorderStyle(dashPattern != null ? 'D' : 'S');
		if (dictionary != null && dashPattern != null) {
			try {
				PdfDictionary bs = (PdfDictionary) dictionary.get("BS"); //$NON-NLS-1$
				if (bs != null) {
					bs.put("D", new PdfArray(dashPattern)); //$NON-NLS-1$
				}
			} catch (PDFException e) {
			}
		}
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		internalColor = AnnotationUtil.toColor((PdfArray) dict.get("IC")); //$NON-NLS-1$
		PdfObject it = dict.get("IT"); //$NON-NLS-1$
		intent = it != null ? it.getStringValue() : intent;
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfDictionary bs = (PdfDictionary) dict.get("BS"); //$NON-NLS-1$
		if (bs != null && bs.get("D") instanceof PdfArray) { //$NON-NLS-1$
			double[] d = ((PdfArray) bs.get("D")).toDoubleArray(); //$NON-NLS-1$
			dashPattern = new float[d.length];
			for (int i = 0; i < d.length; i++) {
				dashPattern[i] = (float) d[i];
			}
		}
		readGeometry(dict);
	}

	/**
	 * Reads the subtype's geometry entries (L, Vertices, InkList, RD).
	 */
	protected void readGeometry(PdfDictionary dict) throws PDFException {
	}

	/**
	 * Writes the subtype's geometry entries.
	 */
	protected void writeGeometry(PdfDictionary dict) {
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		if (internalColor != null) {
			d.put("IC", AnnotationUtil.toPDFArray(internalColor)); //$NON-NLS-1$
		}
		if (intent != null) {
			d.put("IT", new PdfName(intent)); //$NON-NLS-1$
		}
		writeGeometry(d);
	}

	/**
	 * Paints the path: the stored appearance while the annotation is unchanged, else the path
	 * itself, flipped from page space into the component's space.
	 */
	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null && !appearanceChanged) {
			paintAppearance((Graphics2D) g);
			return;
		}
		Shape shape = createShape();
		if (shape == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		g2.scale(scale, scale);
		g2.transform(getPageToLocal());
		if (internalColor != null && isFillable()) {
			g2.setColor(internalColor);
			g2.fill(shape);
		}
		if (color != null && borderWidth > 0) {
			g2.setColor(color);
			g2.setStroke(getStroke());
			g2.draw(shape);
		}
		g2.dispose();
	}

	/**
	 * @return the transform from page space to the annotation's top-left origin, y down
	 */
	protected AffineTransform getPageToLocal() {
		AffineTransform t = AffineTransform.getScaleInstance(1, -1);
		t.translate(-rectangle.getMinX(), -rectangle.getMaxY());
		return t;
	}

	/**
	 * Writes the path as the normal appearance stream of the dictionary.
	 */
	public PdfStreamObject updateAppearanceStream() {
		PdfDictionary d = getDictionary();
		writeDictionary(d);
		PdfStreamObject form = putAppearance(d, new double[] { rectangle.getMinX(), rectangle.getMinY(), rectangle.getMaxX(), rectangle.getMaxY() },
				opacity < 1 ? opacityResources(opacity) : null, buildContent().getBytes());
		appearanceChanged = false;
		return form;
	}

	/**
	 * @return the content stream operators that draw the path
	 */
	public String buildContent() {
		StringBuilder sb = new StringBuilder();
		sb.append("q\n"); //$NON-NLS-1$
		if (opacity < 1) {
			sb.append("/GS0 gs\n"); //$NON-NLS-1$
		}
		boolean stroke = color != null && borderWidth > 0;
		boolean fill = internalColor != null && isFillable();
		if (stroke) {
			appendColor(sb, color, "RG"); //$NON-NLS-1$
			sb.append(num(borderWidth)).append(" w\n"); //$NON-NLS-1$
			if (dashPattern != null) {
				sb.append('[');
				for (int i = 0; i < dashPattern.length; i++) {
					sb.append(i > 0 ? " " : "").append(num(dashPattern[i])); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sb.append("] 0 d\n"); //$NON-NLS-1$
			}
		}
		if (fill) {
			appendColor(sb, internalColor, "rg"); //$NON-NLS-1$
		}
		Shape shape = createShape();
		if (shape != null) {
			appendPath(sb, shape);
			sb.append(fill && stroke ? "B\n" : fill ? "f\n" : stroke ? "S\n" : "n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		sb.append("Q\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Adds the operators that build the path of the shape (no painting operator).
	 */
	static void appendPath(StringBuilder sb, Shape shape) {
		double[] c = new double[6];
		double cx = 0, cy = 0, mx = 0, my = 0;
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" m\n"); //$NON-NLS-1$
				mx = cx = c[0];
				my = cy = c[1];
				break;
			case PathIterator.SEG_LINETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" l\n"); //$NON-NLS-1$
				cx = c[0];
				cy = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				sb.append(num(cx + 2 * (c[0] - cx) / 3)).append(' ').append(num(cy + 2 * (c[1] - cy) / 3)).append(' ')
						.append(num(c[2] + 2 * (c[0] - c[2]) / 3)).append(' ').append(num(c[3] + 2 * (c[1] - c[3]) / 3)).append(' ')
						.append(num(c[2])).append(' ').append(num(c[3])).append(" c\n"); //$NON-NLS-1$
				cx = c[2];
				cy = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(' ').append(num(c[3])).append(' ').append(num(c[4])).append(' ').append(num(c[5])).append(" c\n"); //$NON-NLS-1$
				cx = c[4];
				cy = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				sb.append("h\n"); //$NON-NLS-1$
				cx = mx;
				cy = my;
				break;
			}
		}
	}

	private static void appendColor(StringBuilder sb, Color c, String op) {
		float[] rgb = c.getRGBColorComponents(null);
		sb.append(num(rgb[0])).append(' ').append(num(rgb[1])).append(' ').append(num(rgb[2])).append(' ').append(op).append('\n');
	}

	protected static String num(double v) {
		return FormWidget.numberFormat.format(v);
	}

	/**
	 * @return the bounds of the path widened by half the line width
	 */
	protected java.awt.geom.Rectangle2D strokeBounds(Shape shape) {
		java.awt.geom.Rectangle2D b = shape.getBounds2D();
		double h = Math.max(borderWidth, 1) / 2 + 1;
		return new java.awt.geom.Rectangle2D.Double(b.getX() - h, b.getY() - h, b.getWidth() + 2 * h, b.getHeight() + 2 * h);
	}

	static String format(String pattern, double v) {
		return String.format(Locale.US, pattern, v);
	}
}
