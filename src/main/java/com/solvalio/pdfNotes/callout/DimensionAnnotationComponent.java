/*
 * Edits line, arrow and distance annotations as an on-page component. It places drag handles
 * through an AnnotationMouseController: start and end handles, plus a leader handle for distance
 * lines or a middle handle for the others. Handle drags arrive in checkPoints, which converts
 * component positions to page space with the page transform and writes the endpoints back into the
 * LineAnnotation. Handle positions go the other way: they are taken relative to the annotation
 * rectangle and mapped through the display transform. Distance annotations also keep a
 * DimensionController up to date; the viewer shares it as a client property.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.ui.AnnotationPopup;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.images.FontRegistry;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.settings.ArrowTool;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.settings.LineTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class DimensionAnnotationComponent extends WidgetComponent implements com.solvalio.pdfNotes.callout.DimensionController, EditorListener {
	private ResizeHandle2 startHandle;
	private ResizeHandle2 midHandle;
	private ResizeHandle2 endHandle;
	private ResizeHandle2 leaderHandle;
	/**
	 * Line-end styles captured when a drag starts (handle id 0), so later drag steps can swap them
	 * if the endpoints cross over.
	 */
	private int startStyle, endStyle;
	private PDFViewerBean viewer;
	private AnnotationMouseController handleManager;

	public DimensionAnnotationComponent(LineAnnotation annot, Point2D pagePos, PDFViewerBean viewer) {
		super(annot, pagePos, viewer);
		
		this.viewer = viewer;

		handleManager = new AnnotationMouseController(this, viewer);
		handleManager.registerListeners();

		// Start and end handles always exist. Exactly one of leaderHandle or midHandle is created,
		// depending on the dimension intent. updateHandles branches on the same intent, so it
		// never touches the null one.
		startHandle = handleManager.addCursorResizeHandle(0, 0, getHandleCursor(), 1);
		endHandle = handleManager.addCursorResizeHandle(0, 0, getHandleCursor(), 2);

		if (annot.isIntentDimension()) {
			leaderHandle = handleManager.addCursorResizeHandle(0, 0, getHandleCursor(), 3);
		} else {
			midHandle = handleManager.addResizeHandle(0, 0, 13);
		}

		// Places the new handles at the annotation's current endpoints, which were only set to 0,0
		// above.
		updateHandles();
	}

	@Override
	protected AnnotationPopup createController() {
		return new PropertiesLabelPopup(annotation, this, true, viewer);
	}

	@Override
	public boolean isActive() {

		// Arrow intent is tested before dimension intent, so an annotation reporting both is
		// treated as an arrow; anything else falls back to the plain line tool.
		if (((Line) annotation).isIntentArrow()) {
			return ArrowTool.isShowPropDialog();
		} else if (((Line) annotation).isIntentDimension()) {
			return DistanceTool.isShowPropDialog();
		} else {
			return LineTool.isShowPropDialog();
		}
	}

	@Override
	public Dimension getDimensionSize() {
		if (((Line) annotation).isIntentArrow()) {
			return ArrowTool.getMinimumAnnotSize();
		} else if (((Line) annotation).isIntentDimension()) {
			return DistanceTool.getMinimumAnnotSize();
		} else {
			return LineTool.getMinimumAnnotSize();
		}
	}

	@Override
	public void paint(Graphics g) {
		// The stroke is saved before super.paint and restored afterwards, so that the child handle
		// components are not drawn with the annotation's stroke.
		Stroke prevStroke = ((Graphics2D) g).getStroke();

		super.paint(g);

		((Graphics2D) g).setStroke(prevStroke);
		paintChildren(g);
	}

	@Override
	public void setDimensions(int locx, int locy) {
		// constrainMove may shrink the requested offset. The component moves by the constrained
		// pixels, and the same offset is turned into page units by deltaTransform, which ignores
		// translation, before both endpoints are shifted by it.
		int[] locs = constrainMove(locx, locy);
		locx = locs[0];
		locy = locs[1];

		moveBy(locx, locy);

		Point2D delta = new Point2D.Double(locx, locy);
		getDeviceToPageTransform().deltaTransform(delta, delta);

		LineAnnotation ellipseAnnot = (LineAnnotation) annotation;

		ellipseAnnot.setCoordinates(ellipseAnnot.getX1() + delta.getX(), ellipseAnnot.getX2() + delta.getX(), ellipseAnnot.getY1() + delta.getY(), 
				ellipseAnnot.getY2() + delta.getY());

		notifyModified();
	}

	@Override
	public void setModel(LayoutConstants lc) {
		// Undoes the layout origin: the negated offset is converted to a page-space delta, both
		// endpoints are shifted by it, and a non-identity layout transform is then applied to each
		// shifted point.
		Point2D delta = new Point2D.Double(-lc.getX(), -lc.getY());
		getDeviceToPageTransform().deltaTransform(delta, delta);

		LineAnnotation lineAnnot = (LineAnnotation) annotation;
		Point2D start = new Point2D.Double(lineAnnot.getX1() + delta.getX(), lineAnnot.getY1() + delta.getY());
		Point2D end = new Point2D.Double(lineAnnot.getX2() + delta.getX(), lineAnnot.getY2() + delta.getY());

		AffineTransform trans = lc.getTransform();
		if (!trans.isIdentity()) {
			trans.transform(start, start);
			trans.transform(end, end);
		}

		lineAnnot.setCoordinates(start.getX(), end.getX(), start.getY(), end.getY());
	}

	@Override
	public boolean checkPoints(int id, Point2D curPagePos, Point2D startPagePos, Point2D curModelPos) {

		// Only ids 0 (drag start) and 1 (drag step) change the line; every other id is ignored,
		// but the method still returns true.
		if (id == 0 || id == 1) {

			LineAnnotation lineAnnot = (LineAnnotation) annotation;

			if (id == 0) {
				// At drag start the pressed point becomes the line's start. The current styles are
				// snapshotted so the swap below always works from the styles the drag began with.
				Point2D startPos = getDeviceToPageTransform().transform(curPagePos, null);
				lineAnnot.setX1(startPos.getX());
				lineAnnot.setY1(startPos.getY());

				if (lineAnnot.isIntentDimension()) {
					// update dimension annotation
					MeasurementController dimController = getDimensionController();
					if (dimController != null) {
						dimController.setAnnotation((ShapeAnnotation) annotation);
					}
				}

				startStyle = lineAnnot.getLineStartStyle();
				endStyle = lineAnnot.getLineEndStyle();
			}

			// Keeps the start point at the left in component coordinates. If the pointer is to the
			// right of curModelPos, the two points trade places, and the start and end styles are
			// swapped so each visible end keeps its arrowhead. For example, with the pointer at
			// x=80 and the other point at x=20, the start becomes x=20 and the end x=80.
			if (curPagePos.getX() > curModelPos.getX()) {
				Point2D.Double temp = new Point2D.Double(curPagePos.getX(), curPagePos.getY());
				curPagePos = new Point2D.Double(curModelPos.getX(), curModelPos.getY());
				curModelPos = new Point2D.Double(temp.getX(), temp.getY());

				lineAnnot.applyLineStartStyle(endStyle);
				lineAnnot.applyLineEndStyle(startStyle);
			} else {
				lineAnnot.applyLineStartStyle(startStyle);
				lineAnnot.applyLineEndStyle(endStyle);
			}

			Point2D newStartPos = getDeviceToPageTransform().transform(curPagePos, null);
			Point2D newEndPos = getDeviceToPageTransform().transform(curModelPos, null);

			lineAnnot.setCoordinates(newStartPos.getX(), newEndPos.getX(), newStartPos.getY(), newEndPos.getY());

			// The leader length takes its sign from the page-space x order: x1 > x2 gives -15,
			// otherwise +15. After the swap above, the page-space order still depends on the page
			// transform.
			if (lineAnnot.isIntentDimension()) {

				if (lineAnnot.getX1() > lineAnnot.getX2()) {
					lineAnnot.setLeaderLength(-15.0);
				} else {
					lineAnnot.setLeaderLength(15.0);
				}

				updateDimensionLabel();
			}

			updateBounds();
		}

		return true;
	}

	/**
	 * Does nothing unless a controller exists and is enabled. The length sent is the Euclidean
	 * distance between the endpoints times the scale ratio: points (0,0) and (30,40) with ratio 2
	 * give 50 × 2 = 100.
	 */
	public void updateDimensionLabel() {

		MeasurementController dimController = getDimensionController();
		if (dimController != null && dimController.isEnabled()) {
			LineAnnotation lineAnnot = (LineAnnotation) getAnnotation();

			Point2D.Double pt1 = new Point2D.Double(lineAnnot.getX1(), lineAnnot.getY1());
			Point2D.Double pt2 = new Point2D.Double(lineAnnot.getX2(), lineAnnot.getY2());

			dimController.setPoints(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY());
			dimController.setLength(pt1.distance(pt2) * lineAnnot.getScaleRatio());
		}
	}

	/**
	 * Returns null when the viewer has no "DimensionController" client property, and every caller
	 * checks for that.
	 */
	private MeasurementController getDimensionController() {
		return (MeasurementController) viewer.getClientProperty("DimensionController");
	}

	/**
	 * The endpoints are made relative to the annotation rectangle's minimum corner, mapped to
	 * component pixels by the display transform, and truncated to int. The middle handle sits at
	 * the average of the two truncation-free pixel points.
	 */
	private void updateHandles() {
		LineAnnotation lineAnnot = (LineAnnotation) annotation;

		Point2D.Double pt1 = new Point2D.Double(lineAnnot.getX1(), lineAnnot.getY1());
		Point2D.Double pt2 = new Point2D.Double(lineAnnot.getX2(), lineAnnot.getY2());

		pt1.x -= lineAnnot.getRectangle().getMinX();
		pt1.y -= lineAnnot.getRectangle().getMinY();
		pt2.x -= lineAnnot.getRectangle().getMinX();
		pt2.y -= lineAnnot.getRectangle().getMinY();

		getDisplayTransform().transform(pt1, pt1);
		getDisplayTransform().transform(pt2, pt2);

		startHandle.setLocation((int) pt1.getX(), (int) pt1.getY());
		endHandle.setLocation((int) pt2.getX(), (int) pt2.getY());

		if (!lineAnnot.isIntentDimension()) {
			// Center dot
			this.midHandle.setLocation((int) ((pt1.x + pt2.x) / 2.0), (int) ((pt1.y + pt2.y) / 2.0));
		} else {
			// Dimension annotation handle
			Point2D.Double dPt1 = new Point2D.Double(lineAnnot.getLeaderStartX(), lineAnnot.getLeaderStartY());
			Point2D.Double dPt2 = new Point2D.Double(lineAnnot.getLeaderEndX(), lineAnnot.getLeaderEndY());

			dPt1.x -= lineAnnot.getRectangle().getMinX();
			dPt1.y -= lineAnnot.getRectangle().getMinY();
			dPt2.x -= lineAnnot.getRectangle().getMinX();
			dPt2.y -= lineAnnot.getRectangle().getMinY();

			// The leader handle sits at the midpoint of the leader line, pushed sideways by half
			// the key-line offset. A vector of length offset/2 pointing from the midpoint toward
			// the leader start is built and then rotated by -90 degrees. For a leader from (0,0)
			// to (10,0), the midpoint is (5,0), the vector is (-o/2,0), and after rotation it
			// becomes (0,o/2), giving the handle at (5,o/2).
			double keyLineHandleOffset = FontRegistry.getInstance().getKeyLineOffset();

			Point2D.Double midPoint = new Point2D.Double((dPt1.x + dPt2.x) / 2.0, (dPt1.y + dPt2.y) / 2.0);
			Point2D.Double keyhandlePoint = new Point2D.Double();
			// When the leader is vertical its slope is undefined, so the vector is built directly
			// along y instead.
			if (midPoint.x != dPt1.x) {
				double slope = (dPt1.y - midPoint.y) / (dPt1.x - midPoint.x);
				keyhandlePoint.x = (float) Math.sqrt(Math.pow(keyLineHandleOffset / 2, 2) / (Math.pow(slope, 2) + 1))
						* sign(dPt1.x - midPoint.x);
				keyhandlePoint.y = slope * keyhandlePoint.x;
			} else {
				keyhandlePoint.x = 0;
				keyhandlePoint.y = (float) (keyLineHandleOffset / 2.0) * sign(dPt1.y - midPoint.y);
			}

			AffineTransform keyLineRotateTransform = AffineTransform.getRotateInstance(-Math.PI / 2.0);
			keyLineRotateTransform.transform(keyhandlePoint, keyhandlePoint);
			midPoint.x += keyhandlePoint.x;
			midPoint.y += keyhandlePoint.y;

			getDisplayTransform().transform(dPt1, dPt1);
			getDisplayTransform().transform(dPt2, dPt2);
			getDisplayTransform().transform(midPoint, midPoint);

			leaderHandle.setLocation((int) midPoint.x, (int) midPoint.y);
		}
	}

	/**
	 * Returns -1, 0 or 1. A zero result for a degenerate leader makes the perpendicular offset
	 * vanish.
	 */
	private int sign(double x) {
		if (x < 0) {
			return -1;
		} else if (x > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * applyScale and applyRotation each reposition the handles already. The final updateBounds
	 * followed by updateHandles places them again against the recomputed bounds.
	 */
	@Override
	public void applyTransformWithHandles(LayoutConstants lc) {
		applyScale(lc.getScale());

		applyRotation(lc.getRotation());

		updateBounds();
		updateHandles();
	}

	/**
	 * The dialog title follows the same arrow, distance, line precedence as isActive. Page index 0
	 * is used when the component is not yet on a page.
	 */
	@Override
	public int showDialog(Window parent, boolean undoable) {
		LineAnnotationDialog laProp = new LineAnnotationDialog();

		String title = null;
		if (((Line) annotation).isIntentArrow()) {
			title = Messages.translator.getString("Arrow") + " - " + Resources.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if (((Line) annotation).isIntentDimension()) {
			title = Messages.translator.getString("Distance") + " - " + Resources.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			title = Messages.translator.getString("Line") + " - " + Resources.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		Page page = (Page) getPage();
		int pageindex = 0;
		if (page != null) {
			pageindex = page.getPageIndex();
		}

		return laProp.showForAnnotation(parent, viewer, pageindex, undoable, (LineAnnotation) annotation, title, canModify(viewer.getDocument()));
	}

	/**
	 * The handles are child components in display pixels, so every scale change must move them.
	 */
	@Override
	public void applyScale(double newScale) {
		super.applyScale(newScale);
		updateHandles();
	}

	@Override
	public void applyRotation(double angle) {
		super.applyRotation(angle);
		updateHandles();
	}

	/**
	 * The order matters: the bounds are recomputed first, because updateHandles reads the
	 * rectangle; listeners are notified; then the component repaints.
	 */
	public void refresh() {
		updateBounds();
		updateHandles();
		notifyModified();
		repaint();
	}

	/**
	 * Builds a fresh component from a copy of the annotation, with line-end styles reset to the
	 * matching tool's defaults. The copy is scaled to the editor's zoom percentage, for example
	 * 150 becomes 1.5. Returns null when the copy fails.
	 */
	@Override
	public com.solvalio.pdfNotes.callout.DimensionController createFor(PDFNotesBean pdfEditor, AnnotationContainer annotCont) {
		
		Annotation2 srcAnnot = ((Annotation2) getAnnotation()).createCopy();
		if (srcAnnot != null) {
			LineAnnotation lineAnnot = (LineAnnotation) srcAnnot;
			if (lineAnnot.isIntentArrow()) {
				lineAnnot.setLineStartStyle(ArrowTool.getDefaultLineStartStyle());
				lineAnnot.setLineEndStyle(ArrowTool.getDefaultLineEndStyle());
			} else if (lineAnnot.isIntentDimension()) {
				lineAnnot.setLineStartStyle(DistanceTool.getDefaultLineStartStyle());
				lineAnnot.setLineEndStyle(DistanceTool.getDefaultLineEndStyle());
			} else {
				lineAnnot.setLineStartStyle(LineTool.getDefaultLineStartStyle());
				lineAnnot.setLineEndStyle(LineTool.getDefaultLineEndStyle());
			}

			DimensionAnnotationComponent newComp = new DimensionAnnotationComponent(lineAnnot, new Point2D.Double(0, 0),
					pdfEditor);

			newComp.applyScale(pdfEditor.getScale2D() / 100.0);

			return newComp;
		}

		return null;
	}
	
	@Override
	public void setSelected(boolean flag) {
		//
		// On selection, sync the dimension controller with a distance annotation.
		//
		if (flag) {
			// The controller is synced only on selection, never on deselection. For distance lines
			// the stored measured length is sent first, and updateDimensionLabel then replaces it
			// with the length recomputed from the current endpoints.
			MeasurementController dimController = getDimensionController();
			if (dimController != null && dimController.isEnabled()) {
				dimController.activate();
				LineAnnotation lineAnnot = (LineAnnotation) getAnnotation();
				if (lineAnnot.isIntentDimension()) {
					dimController.setMeasureType("Distance");
					dimController.setLength(lineAnnot.getMeasuredLength());
					updateDimensionLabel();
				}
			}
		}
		
		super.setSelected(flag);
		handleManager.setHandlesVisible(flag);
	}
	
	@Override
	public void annotUpdated() {
		refresh();
	}
}
