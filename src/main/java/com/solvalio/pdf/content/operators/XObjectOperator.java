package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.content.ops.LabeledOperator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.optionalcontent.OptionalContent;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Paints a form XObject (Do): its operators run in a nested graphics state, under the form's
 * matrix and clipped to its bounding box.
 */
public class XObjectOperator extends LabeledOperator {
	private String name;
	private Vector operators;
	private AffineTransform matrix;
	private OptionalContent optionalContent;
	private Rectangle2D bbox;

	/**
	 * @param name the form's resource name
	 * @param operators the form's parsed content, or null when it is not known
	 * @param matrix the form's /Matrix (null for identity)
	 * @param bbox the form's /BBox, or null
	 */
	public XObjectOperator(String name, Vector operators, AffineTransform matrix, Rectangle2D bbox) {
		this.name = name;
		this.operators = operators;
		this.matrix = matrix != null ? matrix : new AffineTransform();
		this.bbox = bbox;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return name;
	}

	public void setLabel(String label) {
		name = label;
	}

	public PdfName getSource() {
		return new PdfName(name);
	}

	public Vector getOperators() {
		return operators;
	}

	public AffineTransform getMatrix() {
		return new AffineTransform(matrix);
	}

	public Rectangle2D getBounds() {
		return bbox == null ? null : matrix.createTransformedShape(bbox).getBounds2D();
	}

	/**
	 * @param oc the optional content of the form (its OC entry): it is painted while its layers
	 *            show
	 */
	public void setOptionalContent(OptionalContent oc) {
		optionalContent = oc;
	}

	public void draw(ContentStreamWriter csw) {
		if (operators == null || optionalContent != null && !optionalContent.isVisible())
			return;
		csw.saveState();
		csw.transform(matrix);
		if (bbox != null) {
			csw.clip(bbox);
			csw.endPath();
		}
		for (int i = 0; i < operators.size(); i++)
			((DrawOperator) operators.get(i)).draw(csw);
		csw.restoreState();
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, name);
		out.writeOperator("Do");
	}
}
