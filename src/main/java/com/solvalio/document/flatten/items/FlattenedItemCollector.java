/*
 * Turns a page's operator list into items with bounds in a top-down page space, so that they can
 * be matched against annotations. The public collect sets up a y-flip transform and a writer with
 * painting turned off. The recursive collect then draws each operator so that the writer's
 * graphics state follows the stream. Form XObjects that carry operators are walked inside a saved
 * state with their matrix applied, and their items go into an ItemGroup. Every other operator that
 * reports bounds becomes a ShapeMarkup, a TextMarkup or an AnnotationArea.
 */
package com.solvalio.document.flatten.items;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.content.operators.XObjectOperator;
import com.solvalio.pdf.document.LayerPage;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Walks a page's operators (without painting) and makes an item for each painting operator, in
 * the page's top-down space: paths become ShapeMarkups, text TextMarkups, images and shadings
 * AnnotationAreas, and form XObjects ItemGroups of their own items.
 */
public class FlattenedItemCollector {
	private final LayerPage page;
	private final FlattenContext context;

	public FlattenedItemCollector(LayerPage page, FlattenContext context) {
		this.page = page;
		this.context = context;
	}

	public Vector collect(Vector operators) {
		// top is the media box's upper edge in PDF space; with y=0 and height 792, top is 792, and
		// the flip maps a PDF y of 700 to 92.
		double top = page.getMediaBox().getHeight() + page.getMediaBox().getY();
		AffineTransform pageTrans = new AffineTransform(1, 0, 0, -1, 0, top);
		// The 1x1 image only supplies a Graphics for the writer; with painting off, draw calls
		// update its state without rendering.
		ContentStreamWriter csw = new ContentStreamWriter(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
		csw.setPainting(false);
		try {
			return collect(operators, csw, pageTrans);
		} finally {
			// Disposing in finally releases the graphics even when an operator throws while being
			// walked.
			csw.graphics.dispose();
		}
	}

	private Vector collect(Vector operators, ContentStreamWriter csw, AffineTransform pageTrans) {
		Vector items = new Vector();
		for (int i = 0; i < operators.size(); i++) {
			DrawOperator op = (DrawOperator) operators.get(i);
			// An XObject with a null operator list is not descended into; it is drawn and
			// classified like any other operator.
			if (op instanceof XObjectOperator && ((XObjectOperator) op).getOperators() != null) {
				XObjectOperator xo = (XObjectOperator) op;
				// Saving before the form's matrix and restoring afterwards keeps that matrix out
				// of the operators that follow the form.
				csw.saveState();
				csw.transform(xo.getMatrix());
				items.add(new ItemGroup(collect(xo.getOperators(), csw, pageTrans)));
				csw.restoreState();
				continue;
			}
			op.draw(csw);
			if (!(op instanceof Operator))
				continue;
			// Page flip times the current transform, so bounds come out in top-down page space.
			AffineTransform toPage = new AffineTransform(pageTrans);
			toPage.concatenate(csw.getGraphicsState().getTransform());
			Rectangle2D b = ((Operator) op).getBounds(toPage);
			// Operators that report no bounds produce no item.
			if (b == null)
				continue;
			// Paths are tested first, then text; every other bounded operator, such as an image or
			// shading, becomes an AnnotationArea.
			if (op instanceof PathPaint)
				items.add(new ShapeMarkup((Operator) op, b));
			else if (op instanceof TextOperator)
				items.add(new TextMarkup((Operator) op, b));
			else
				items.add(new AnnotationArea((Operator) op, b));
		}
		return items;
	}
}
