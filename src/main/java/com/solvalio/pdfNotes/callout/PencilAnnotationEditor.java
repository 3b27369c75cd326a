/*
 * Edits freehand pencil annotations: a PolyAnnotation holding a list of gestures, each a Vertices
 * polyline in page coordinates. Drawing events come into checkPoints by id: start a stroke, extend
 * it, start a sub-path, or remove the last gesture. Each step grows the component bounds to cover
 * the point and revalidates the annotation rectangle. Moves and layout changes shift every vertex
 * of every gesture, and updateAnnotationBounds fits the path to an inset page box.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.GestureList;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import com.solvalio.pdf.annotations.ui.WidgetComponent;

public class PencilAnnotationEditor extends WidgetComponent implements DimensionController {
	private Vertices currentPolyline;
	private PDFViewerBean viewer;
	private AnnotationMouseController handleManager;
	/**
	 * Passed to fitToRectangle when the bounds are refitted; copies made by createFor always use
	 * false.
	 */
	private boolean closedPath;

	public PencilAnnotationEditor(InkAnnotation annot, Point2D pagePos, PDFViewerBean viewer, boolean closedPath) {
		super(annot, pagePos, viewer);

		this.viewer = viewer;

		handleManager = new AnnotationMouseController(this, viewer);
		handleManager.registerListeners();
		handleManager.addCornerHandles();
		handleManager.addEdgeHandles();
		
		this.closedPath = closedPath;
	}

	@Override
	public boolean isActive() {
		return PencilTool.isShowPropDialog();
	}

	@Override
	public Dimension getDimensionSize() {
		return new Dimension(-1, -1);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		paintChildren(g);
	}

	@Override
	public boolean checkPoints(int handleId, Point2D curPoint, Point2D prevPoint, Point2D curModelPos) {

		// Id 0 begins a drawing. The bounds collapse to zero size at the pressed point, the
		// annotation is marked not completed, and a new polyline starts with the point converted
		// to page space.
		if (handleId == 0) {
			setBoundsAtScale((int) curPoint.getX(), (int) curPoint.getY(), 0, 0, viewer.getScale2D() / 100.0);
			Point2D pt = getDeviceToPageTransform().transform(curPoint, null);

			InkAnnotation poly = (InkAnnotation) annotation;
			poly.setCompleted(false);
			currentPolyline = poly.addPolyline();
			currentPolyline.addVertex(pt.getX(), pt.getY());

			poly.revalidateRectangle();
		} else if (handleId == 1) {
			// Repeated points are dropped and return false. Otherwise the bounds grow to include
			// the point, with +1 so the far edge pixel is inside. For bounds x=10, width=20 and a
			// point at x=40, left stays 10 and the width becomes max(30, 40) − 10 + 1 = 31.
			if (curModelPos.equals(prevPoint)) {
				// Same point as before, nothing to add.
				return false;
			} else {
				int left = (int) Math.min(getBounds().x, curModelPos.getX());
				int top = (int) Math.min(getBounds().y, curModelPos.getY());

				setBoundsAtScale(left, top, (int) Math.max(getBounds().x + getBounds().width, curModelPos.getX()) - left + 1, (int) Math
						.max(getBounds().y + getBounds().height, curModelPos.getY()) - top + 1, viewer.getScale2D() / 100.0);

				Point2D pt = getDeviceToPageTransform().transform(curModelPos, null);
				currentPolyline.addVertex(pt.getX(), pt.getY());

				((InkAnnotation) annotation).revalidateRectangle();
			}
		} else if (handleId == 2) {
			// for sub-paths
			// Check bounds of new gesture
			int left = (int) Math.min(getBounds().x, curModelPos.getX());
			int top = (int) Math.min(getBounds().y, curModelPos.getY());

			setBoundsAtScale(left, top, (int) Math.max(getBounds().x + getBounds().width, curModelPos.getX()) - left + 1, (int) Math
					.max(getBounds().y + getBounds().height, curModelPos.getY()) - top + 1, viewer.getScale2D() / 100.0);

			Point2D pt = getDeviceToPageTransform().transform(curModelPos, null);

			// Id 2 starts another polyline in the same annotation. Unlike id 0 it keeps the
			// existing bounds and does not reset the completed flag, so earlier gestures stay
			// covered.
			InkAnnotation poly = (InkAnnotation) annotation;
			currentPolyline = poly.addPolyline();
			currentPolyline.addVertex(pt.getX(), pt.getY());

			poly.revalidateRectangle();
		} else if (handleId == 4) {
			// Id 4 removes the most recent gesture. With no gestures only the rectangle is
			// revalidated.
			InkAnnotation poly = (InkAnnotation) annotation;
			if (poly.getPolylines().getGestureCount() > 0) {
				poly.getPolylines().removeGesture(poly.getPolylines().getGestureCount() - 1);
			}
			poly.revalidateRectangle();
		}

		// Any id other than 0, 1, 2 or 4 changes nothing but still returns true.
		return true;
	}

	@Override
	public void setDimensions(int locx, int locy) {
		int[] locs = constrainMove(locx, locy);
		locx = locs[0];
		locy = locs[1];

		moveBy(locx, locy);

		// The pixel offset becomes a page-space delta without translation, is added to every
		// vertex in every gesture, and the rectangle is then recomputed from the moved vertices.
		Point2D delta = new Point2D.Double(locx, locy);
		getDeviceToPageTransform().deltaTransform(delta, delta);

		InkAnnotation poly = (InkAnnotation) annotation;
		GestureList gestList = poly.getGestures();
		for (int i = 0; i < gestList.getGestureCount(); i++) {
			Vertices vertices = gestList.getGesture(i);
			for (int c = 0; c < vertices.getVertexCount(); c++) {
				Point2D pt = vertices.getVertex(c);
				pt.setLocation(pt.getX() + delta.getX(), pt.getY() + delta.getY());
			}
		}
		poly.revalidateRectangle();

		notifyModified();
	}

	@Override
	public void setModel(LayoutConstants lc) {
		Point2D delta = new Point2D.Double(-lc.getX(), -lc.getY());
		getDeviceToPageTransform().deltaTransform(delta, delta);

		AffineTransform trans = lc.getTransform();

		// An identity transform is replaced by null, so the loop below skips the per-vertex
		// transform call.
		if (trans.isIdentity()) {
			trans = null;
		}

		InkAnnotation poly = (InkAnnotation) annotation;
		GestureList gestList = poly.getGestures();
		for (int i = 0; i < gestList.getGestureCount(); i++) {
			Vertices vertices = gestList.getGesture(i);
			for (int c = 0; c < vertices.getVertexCount(); c++) {
				Point2D pt = vertices.getVertex(c);
				pt.setLocation(pt.getX() + delta.getX(), pt.getY() + delta.getY());
				if (trans != null) {
					trans.transform(pt, pt);
				}
			}
		}
		poly.revalidateRectangle();
	}

	@Override
	public int showDialog(Window parent, boolean undoable) {
		PencilPropertiesController ppc = new PencilPropertiesController();

		// The undoable argument and the canModify result are passed to the dialog as two separate
		// flags.
		boolean isUndoable = canModify(viewer.getDocument());

		Page page = (Page) getPage();
		int pageindex = 0;
		if (page != null) {
			pageindex = page.getPageIndex();
		}

		return ppc
				.showEditDialog(parent, viewer, pageindex, undoable, (InkAnnotation) annotation,
						Messages.translator.getString("Pencil") + " - " + Resources.translator.getString("AnnotationProperties"), isUndoable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public DimensionController createFor(PDFNotesBean pdfEditor, AnnotationContainer annotCont) {
		Annotation2 srcAnnot = ((Annotation2) getAnnotation()).createCopy();
		if (srcAnnot != null) {
			PencilAnnotationEditor newComp = new PencilAnnotationEditor((InkAnnotation) srcAnnot, new Point2D.Double(0, 0),
					pdfEditor, false);
			// The next stroke starts empty.
			while (((InkAnnotation) srcAnnot).getGestures().getGestureCount() > 0)
				((InkAnnotation) srcAnnot).getGestures().removeGesture(0);

			// The new editor is scaled to the editor's zoom percentage, for example 200 becomes
			// 2.0.
			newComp.applyScale(pdfEditor.getScale2D() / 100.0);

			return newComp;
		}

		return null;
	}

	@Override
	public void setSelected(boolean flag) {
		super.setSelected(flag);
		handleManager.setHandlesVisible(flag);
	}
	
	@Override
	protected void updateAnnotationBounds() {
		// Insets the page box by the path weight of 1 on every side: a box at (10,20) of size
		// 50×30 becomes (11,21) of size 48×28, and the appearance offsets are 1 and 1. The box is
		// then shifted by locationOffset, its width and height are clamped at 0 for boxes narrower
		// than 2, and the path is fitted to the result.
		Rectangle2D pageBBox = getPageBoundingBox();

		double pathWeight = 1;

		// Inset the bounding box by the path weight
		Rectangle2D.Double pathBounds = new Rectangle2D.Double();
		pathBounds.x = pageBBox.getX() + pathWeight;
		pathBounds.y = pageBBox.getY() + pathWeight;
		pathBounds.width = pageBBox.getWidth() - 2 * pathWeight;
		pathBounds.height = pageBBox.getHeight() - 2 * pathWeight;

		// Appearance offsets of the inset box relative to the page box
		appearanceOffsetX = pathBounds.getX() - pageBBox.getX();
		appearanceOffsetY = pathBounds.getY() - pageBBox.getY();

		pathBounds.x += locationOffset.getX();
		pathBounds.y += locationOffset.getY();

		pathBounds.width = Math.max(pathBounds.width, 0);
		pathBounds.height = Math.max(pathBounds.height, 0);

		((InkAnnotation) annotation).fitToRectangle(pathBounds, closedPath);
	}
}
