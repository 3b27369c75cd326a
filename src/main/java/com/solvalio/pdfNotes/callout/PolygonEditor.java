/*
 * Edits polygon annotations, and area measurements when the annotation's intent is a dimension.
 * hasMeasurement decides whether settings come from the Area tool or the Polygon tool, and whether
 * closing the shape updates the dimension controller. Hit testing converts component coordinates
 * to page coordinates. Filled polygons use a crossing test, and unfilled ones use the outline
 * distance. checkPoints closes the polygon on state 3 by repeating its first vertex.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.impl.MutableVertices;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.settings.AreaTool;
import com.solvalio.pdfNotes.settings.PolygonTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class PolygonEditor extends VertexAnnotationEditor {
	public PolygonEditor(PolygonAnnotation annotation, Point2D fromPoint, PDFViewerBean viewer) {
		super(annotation, fromPoint, viewer);
	}

	@Override
	public void refreshShape() {
		(((PolygonAnnotation) annotation)).revalidateRectangle();
	}

	public boolean hasMeasurement() {
		return ((PolygonAnnotation) annotation).isIntentDimension();
	}

	public boolean isActive() {
		return hasMeasurement() ? AreaTool.isShowPropDialog()
				: PolygonTool.isShowPropDialog();
	}

	public Dimension getDimensionSize() {
		return hasMeasurement() ? AreaTool.getMinimumAnnotSize()
				: PolygonTool.getMinimumAnnotSize();
	}

	/**
	 * x and y are local to the component. They are shifted by the bounds origin, mapped through
	 * the parent's transform and offset by the page view's display position, so they can be
	 * compared with the vertices.
	 */
	public boolean contains(int x, int y) {
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;

		Point2D.Double p = new Point2D.Double(x + getBounds().x, y
				+ getBounds().y);
		((LayoutConstants) getParent()).getTransform().transform(p, p);
		p.x += ((AnnotationContainer) getParent()).getPageView().getDisplayX();
		p.y += ((AnnotationContainer) getParent()).getPageView().getDisplayY();

		if (((PolygonAnnotation) annotation).getInternalColor() != null) {
			return containsPoint(p);
		} else {
			return isNearOutline(p);
		}
	}

	public int showDialog(Window parent, boolean allowSave) {
		String dialogTitle = com.solvalio.pdf.util.Messages.translator.getString("Polygon")
				+ " - " + Resources.translator.getString("AnnotationProperties");
		if (((PolygonAnnotation) annotation).isIntentDimension())
			dialogTitle = com.solvalio.pdf.util.Messages.translator.getString("Area")
					+ " - " + Resources.translator.getString("AnnotationProperties");

		ShapeToolDialog dlg = new ShapeToolDialog();
		int pageIndex = 0;
		Page page = (Page) getPage();
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		return dlg.editAnnotation(parent, viewer5, pageIndex,
				allowSave, (ShapeAnnotation) annotation, dialogTitle,
				isDocumentEditable(viewer5.getDocument()));
	}

	/**
	 * Only consecutive vertex pairs are tested as edges. The edge back to the start is covered
	 * only when the list ends with a copy of the first vertex, as checkPoints adds on closing.
	 */
	private boolean containsPoint(Point2D.Double p) {
		int wn = 0;

		Vertices verts = ((PolygonAnnotation) annotation).getVertices();

		for (int i = 0; i < verts.getVertexCount() - 1; i++) {
			// On the border?
			Point2D v1 = verts.getVertex(i);
			Point2D v2 = verts.getVertex(i + 1);

			// Points within 5 units of any edge count as inside, even outside the filled region.
			if (Line2D.ptSegDist(v1.getX(), v1.getY(), v2.getX(), v2.getY(),
					p.x, p.y) < 5.0f) {
				return true;
			}

			// Count edges crossed by a horizontal ray to the right of the point
			if (Line2D.linesIntersect(v1.getX(), v1.getY(), v2.getX(), v2.getY(),
					p.x, p.y, p.x + Integer.MAX_VALUE, p.y)) {
				int val = Line2D.relativeCCW(v1.getX(), v1.getY(), 
						v2.getX(), v2.getY(), p.x, p.y);

				// Skipping a crossing where the point's y equals the edge's end vertex keeps a
				// shared vertex from being counted for both of its edges.
				if (val > 0 && p.y != v2.getY()) {
					wn += val;
				} else if (val < 0 && p.y != v1.getY()) {
					wn += val;
				}
			}
		}

		// Each crossing adds +1 or -1, so an odd total means an odd number of crossings, and the
		// point is inside.
		if ((wn & 1) != 0)
			return true;

		return false;
	}

	@Override
	public Vertices getVertices2() {
		return ((PolygonAnnotation) annotation).getVertices();
	}

	public boolean checkPoints(int nState, Point2D start, Point2D last,
			Point2D pt) {
		// State 3 ends the drawing. With fewer than 3 vertices it is rejected, and no closing
		// vertex is added.
		if (nState == 3) {
			Vertices v = ((PolygonAnnotation) annotation).getVertices();
			if (v.getVertexCount() < 3)
				return false;

			// Close off the polygon
			Point2D firstPoint = v.getVertex(0);
			v.addVertex(firstPoint.getX(), firstPoint.getY());
			((PolygonAnnotation) annotation).setComplete(true);
			if (hasMeasurement()) {
				setShowDimensions(true);
				((PolygonAnnotation) annotation).updateMeasurement();
			}
			return true;
		} else {
			return super.checkPoints(nState, start, last, pt);
		}
	}

	public void setShowDimensions(boolean bShowDims) {
		MeasurementController dimController = getDimensionController();

		if (dimController == null || !dimController.isEnabled()) {
			return;
		}

		PolygonAnnotation areaPoly = ((PolygonAnnotation) annotation);
		Vertices verts = getVertices2();
		if (bShowDims) {
			// After closing, these are the last drawn vertex and the repeated first vertex, so the
			// length shown is that of the closing edge.
			Point2D firstPoint = verts.getVertex(verts.getVertexCount() - 2);
			Point2D _lastPt = verts.getVertex(verts.getVertexCount() - 1);
			dimController.setLine(firstPoint.getX(), firstPoint.getY(), _lastPt
					.getX(), _lastPt.getY());

			dimController.setLength(firstPoint.distance(_lastPt)
					* areaPoly.getScaleRatio());

			// Area scales with the square of the ratio: an area of 10 with ratio 2 is shown as 40.
			dimController.setArea(areaPoly.getArea()
					* Math.pow(areaPoly.getScaleRatio(), 2));
		} else {
			dimController
					.setArea(areaPoly.getPreviewArea()
							* Math.pow(areaPoly.getScaleRatio(), 2));
		}
	}

	/**
	 * Builds a new editor around a copy of this annotation, placed at the origin. A zoom of 150
	 * percent gives scale 1.5. Returns null when the copy is null.
	 */
	public com.solvalio.pdfNotes.callout.DimensionController createFor(PDFNotesBean pdfNotesBean, AnnotationContainer parent) {
		Annotation2 copyAnnot = ((Annotation2) getAnnotation())
				.copy();

		if (copyAnnot != null) {
			PolygonEditor pe = new PolygonEditor(
					(PolygonAnnotation) copyAnnot, new Point2D.Double(0, 0), pdfNotesBean);
			pe.setScale(pdfNotesBean.getScale2D() / 100.0);
			((MutableVertices) pe.getVertices2()).clear();
			return pe;
		}

		return null;
	}
}
