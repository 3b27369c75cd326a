/*
 * Edits polyline annotations, and perimeter measurements when the annotation's intent is a
 * dimension. Like PolygonEditor, but the shape stays open: finishing needs two vertices and adds
 * none, and a point hits the shape only near its segments.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.impl.MutableVertices;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.settings.PerimeterTool;
import com.solvalio.pdfNotes.settings.PolylineTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public class PolylineEditor extends VertexAnnotationEditor {
	/** The smallest polyline drawn by a click without dragging */
	private static final Dimension MINIMUM_SIZE = new Dimension(10, 10);

	public PolylineEditor(PolylineAnnotation annotation, Point2D fromPoint, PDFViewerBean viewer) {
		super(annotation, fromPoint, viewer);
	}

	@Override
	public void refreshShape() {
		((PolylineAnnotation) annotation).revalidateRectangle();
	}

	public boolean hasMeasurement() {
		return ((PolylineAnnotation) annotation).isIntentDimension();
	}

	public boolean isActive() {
		return hasMeasurement() ? PerimeterTool.isShowPropDialog() : PolylineTool.isShowPropDialog();
	}

	public Dimension getDimensionSize() {
		return MINIMUM_SIZE;
	}

	/**
	 * x and y are local to the component; they are mapped to page space as in PolygonEditor.
	 */
	public boolean contains(int x, int y) {
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;

		Point2D.Double p = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((LayoutConstants) getParent()).getTransform().transform(p, p);
		p.x += ((AnnotationContainer) getParent()).getPageView().getDisplayX();
		p.y += ((AnnotationContainer) getParent()).getPageView().getDisplayY();
		return isNearOutline(p);
	}

	public int showDialog(Window parent, boolean allowSave) {
		String dialogTitle = com.solvalio.pdf.util.Messages.translator.getString(hasMeasurement() ? "Perimeter" : "Polyline") //$NON-NLS-1$ //$NON-NLS-2$
				+ " - " + Resources.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		int pageIndex = getPage() != null ? getPage().getPageIndex() : 0;
		return new PolylinePropertiesDialog().showEditDialog(parent, viewer5, pageIndex, allowSave,
				(PolylineAnnotation) annotation, dialogTitle, isDocumentEditable(viewer5.getDocument()));
	}

	@Override
	public Vertices getVertices2() {
		return ((PolylineAnnotation) annotation).getVertices();
	}

	public boolean checkPoints(int nState, Point2D start, Point2D last, Point2D pt) {
		if (nState == 3) {
			if (getVertices2().getVertexCount() < 2)
				return false;
			if (hasMeasurement()) {
				setShowDimensions(true);
			}
			return true;
		}
		return super.checkPoints(nState, start, last, pt);
	}

	/**
	 * Shows the last segment and the whole length (in the scale's units) in the measuring
	 * read-out.
	 */
	public void setShowDimensions(boolean bShowDims) {
		MeasurementController dimController = getDimensionController();
		if (dimController == null || !dimController.isEnabled()) {
			return;
		}
		PolylineAnnotation line = (PolylineAnnotation) annotation;
		Vertices verts = getVertices2();
		int n = verts.getVertexCount();
		if (n >= 2) {
			Point2D a = verts.getVertex(n - 2);
			Point2D b = verts.getVertex(n - 1);
			dimController.setLine(a.getX(), a.getY(), b.getX(), b.getY());
		}
		dimController.setLength(line.getLength() * line.getScaleRatio());
	}

	public DimensionController createFor(PDFNotesBean pdfNotesBean, AnnotationContainer parent) {
		Annotation2 copyAnnot = ((Annotation2) getAnnotation()).copy();
		if (copyAnnot != null) {
			PolylineEditor pe = new PolylineEditor((PolylineAnnotation) copyAnnot, new Point2D.Double(0, 0), pdfNotesBean);
			pe.setScale(pdfNotesBean.getScale2D() / 100.0);
			((MutableVertices) pe.getVertices2()).clear();
			return pe;
		}
		return null;
	}
}
