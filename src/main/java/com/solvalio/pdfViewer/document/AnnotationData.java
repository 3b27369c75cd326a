/*
 * Wraps a form XObject stream so it can be painted into any rectangle. getOperators parses the
 * form's content once and caches the operator list, using the form's own Resources layered on the
 * given context when present. paint fits the form's BBox, mapped through its Matrix, into a target
 * rectangle and replays the operators on a ContentStreamWriter. Afterwards it restores the
 * writer's transform and clip.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdf.util.RectangleUtil;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A form XObject (an appearance stream or a layer's content) with its resources: its bounding
 * box, and painting it into a rectangle.
 */
public class AnnotationData {

	private PdfStreamObject form;
	private AppearanceContext resources;
	private ElementContext elementContext;
	/**
	 * Cached by getOperators; null until the first successful parse.
	 */
	private Vector operators;

	public AnnotationData(PdfStreamObject form, AppearanceContext resources) {
		this(form, resources, new ElementContext());
	}

	public AnnotationData(PdfStreamObject form, AppearanceContext resources, ElementContext elementContext) {
		this.form = form;
		this.resources = resources;
		this.elementContext = elementContext;
	}

	public PdfStreamObject getDictionary() {
		return form;
	}

	public AppearanceContext getResources() {
		return resources;
	}

	public Rectangle2D getBBox() {
		try {
			PdfObject box = form.get("BBox");
			if (box instanceof PdfArray) {
				return RectangleUtil.toRectangle((PdfArray) box);
			}
		} catch (PDFException e) {
			DebugLog.log(e);
		}
		return new Rectangle2D.Double();
	}

	/**
	 * Returns the form's Matrix, identity when it has none.
	 */
	public AffineTransform getMatrix() {
		try {
			PdfObject m = form.get("Matrix");
			// Only a six-number array counts as a matrix; any other Matrix value means identity.
			if (m instanceof PdfArray && ((PdfArray) m).size() == 6) {
				return new AffineTransform(((PdfArray) m).toDoubleArray());
			}
		} catch (PDFException e) {
			DebugLog.log(e);
		}
		return new AffineTransform();
	}

	public synchronized Vector getOperators() throws PDFException {
		// A PDFException while reading or parsing propagates and leaves the cache null, so the
		// next call parses again.
		if (operators == null) {
			// the form's content names what its own resources hold
			PdfObject res = form.get("Resources");
			ContentParser parser = new ContentParser(res instanceof PdfDictionary ? elementContext.createAppearanceContext(resources, (PdfDictionary) res) : resources, elementContext, null);
			ContentStream in = new ContentStream(form.getInputStream());
			parser.parse(in);
			// An IOException on close is logged and does not discard the parsed operators.
			try {
				in.close();
			} catch (IOException e) {
				DebugLog.log(e);
			}
			operators = parser.getOperators();
		}
		return operators;
	}

	/**
	 * Paints the form so that its bounding box (after its matrix) fills the rectangle, given in
	 * the writer's current space with y growing downwards.
	 */
	public void paint(ContentStreamWriter csw, Rectangle2D bounds) {
		AffineTransform saved = csw.graphics.getTransform();
		Shape clip = csw.graphics.getClip();
		try {
			AffineTransform matrix = getMatrix();
			Rectangle2D box = matrix.createTransformedShape(getBBox()).getBounds2D();
			// Scale factors map the transformed box onto the rectangle; a box of zero width or
			// height keeps scale 1 on that axis. Example: a 100x50 box into a 200x200 rectangle
			// gives sx 2 and sy 4.
			double sx = box.getWidth() > 0 ? bounds.getWidth() / box.getWidth() : 1;
			double sy = box.getHeight() > 0 ? bounds.getHeight() / box.getHeight() : 1;
			// Applied right to left, form space is mapped by the Matrix, shifted to the box
			// origin, scaled with y flipped, then moved. The box's lower edge lands at bounds y
			// plus height, which is the bottom in downward-y space, and its upper edge lands at
			// bounds y.
			csw.graphics.translate(bounds.getX(), bounds.getY() + bounds.getHeight());
			csw.graphics.scale(sx, -sy);
			csw.graphics.translate(-box.getX(), -box.getY());
			csw.graphics.transform(matrix);
			csw.initGraphicsState();
			Vector ops = getOperators();
			for (int i = 0; i < ops.size(); i++) {
				((DrawOperator) ops.get(i)).draw(csw);
			}
		} catch (PDFException e) {
			// A PDFException from the content stops drawing part way; it is logged, not thrown.
			DebugLog.log(e);
		} finally {
			// Restoring the transform and clip in finally lets the caller keep drawing after
			// paint, whether or not drawing failed.
			csw.graphics.setTransform(saved);
			csw.graphics.setClip(clip);
		}
	}
}
