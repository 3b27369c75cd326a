/*
 * Extends the resize handle for line annotations: depending on handleType, a drag moves the line's
 * start point or its end point, or changes its angle. A press saves the screen point and the
 * line's original endpoints and angle. Endpoint drags set new coordinates from those saved values
 * plus the total drag, while rotation adds a small change per event, measured from the previous
 * event. Drag offsets are mapped from screen pixels into annotation space through the component's
 * transform. On release, a changed line becomes an undo edit holding the old geometry, and the
 * viewer is told that the document changed.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.LineGeometryAction;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

@SuppressWarnings("serial")
public class LineHandle extends ResizeHandle2 {
	public static final int MOVE_START = 1;
	public static final int MOVE_END = 2;
	public static final int ROTATE = 3;
	
	/**
	 * One of MOVE_START, MOVE_END or ROTATE, fixed at construction; it selects the branch taken in
	 * drag and release.
	 */
	private int handleType;
	/**
	 * Screen point of the previous rotate event, so rotation is applied in steps rather than
	 * measured from the press.
	 */
	private Point lastScreenPoint;
	/**
	 * Line geometry captured at press; endpoint drags rebuild from these values and release
	 * compares against them.
	 */
	private Point2D.Double originalStart, originalEnd;
	private double originalAngle;
	
	public LineHandle(WidgetComponent component, Cursor cur, PDFViewerBean viewer, int handleType) {
		super(component, cur, viewer);
		
		this.handleType = handleType;
	}
	
	/**
	 * @see com.solvalio.pdfNotes.callout.ResizeHandle2#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent arg0) {
		if (!canEdit()) return;
		
		// The annotation is cast to LineAnnotation without a check, so this handle must only be
		// attached to components that hold one.
		LineAnnotation widget = (LineAnnotation) annotationComponent.getAnnotation();

		LineGeometryAction edit = null;
		
		if (handleType == ROTATE) {
			if (originalAngle != widget.getAngle()) {
				edit = new LineGeometryAction(widget, originalAngle, viewer);
				
				Page p = (Page) annotationComponent.getPage();
				if (p != null) {
					viewer.documentChanged(new DocumentEvent(null, 12, p.getPageIndex(),
							annotationComponent.getAnnotation()));
				}
			}
		} else {
			// Endpoint drags are compared coordinate by coordinate; the original endpoints are
			// packed into the rectangle's four fields as start x, start y, end x, end y.
			if (!originalStart.equals(new Point2D.Double(widget.getX1(), widget.getY1()))
					|| !originalEnd.equals(new Point2D.Double(widget.getX2(), widget.getY2()))) {
				edit = new LineGeometryAction(widget, new Rectangle2D.Double(originalStart.getX(),
						originalStart.getY(), originalEnd.getX(), originalEnd.getY()), viewer);
				
				Page p = (Page) annotationComponent.getPage();
				if (p != null) {
					viewer.documentChanged(new DocumentEvent(null, 12, p.getPageIndex(),
							annotationComponent.getAnnotation()));
				}
			}
		}
		
		// Undo is recorded after the document event, and only when an edit was created and the
		// viewer is the notes bean.
		if (viewer instanceof PDFNotesBean && edit != null) {
			((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).addEdit(edit);
		}
	}

	/**
	 * @see com.solvalio.pdfNotes.callout.ResizeHandle2#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent arg0) {
		if (!canEdit()) return;
		
		Point p = getLocationOnScreen();
		// Screen coordinates are used so the offset stays right while the handle moves with the
		// line.
		pressPoint = new Point(arg0.getPoint());
		pressPoint.translate(p.x, p.y);
		
		lastScreenPoint = new Point(pressPoint);
		
		LineAnnotation widget = (LineAnnotation) annotationComponent.getAnnotation();
		originalStart = new Point2D.Double(widget.getX1(), widget.getY1());
		originalEnd = new Point2D.Double(widget.getX2(), widget.getY2());
		originalAngle = widget.getAngle();
	}

	/**
	 * @see com.solvalio.pdfNotes.callout.ResizeHandle2#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!canEdit()) return;
		
		LineAnnotation widget = (LineAnnotation) annotationComponent.getAnnotation();
		
		Point2D delta;
		double angle, angleScaled;
		
		switch (handleType) {
			case MOVE_START:
				// The new start is the original start plus the total drag since the press, so
				// rounding errors don't build up between events.
				delta = pressDragDelta(e);
			
				// with shift, snap to horizontal, vertical or diagonal; the bounds are odd multiples of pi/8
				if (e.isShiftDown()) {
					angle = computeAngle(originalEnd.x, originalEnd.y, originalStart.x+delta.getX(), originalStart.y+delta.getY());
					// angleScaled is the line length divided by the square root of 2, which is the
					// equal x and y offset of a diagonal with that length; a length of about 14.14
					// gives 10.
					angleScaled = Math.sqrt(Math.pow(Point2D.distance(originalEnd.x, originalEnd.y, originalStart.x+delta.getX(), originalStart.y+delta.getY()), 2)/2);
					
					// The angle is measured from the fixed end to the proposed start. Bands around
					// 0 and pi keep the end's y, so the line is horizontal; bands around pi/2 and
					// 3pi/2 keep the end's x, so it is vertical. The four remaining bands put the
					// start on a diagonal, with the signs chosen by quadrant.
					if (angle > 5.890486225480862
							|| angle<= 0.39269908169872414
							|| (angle> 2.748893571891069 && angle<= 3.5342917352885173)) {
						widget.setX1(originalStart.x+delta.getX());
						widget.setY1(originalEnd.y);
					} else if (angle> 0.39269908169872414 && angle<= 1.1780972450961724) {
						widget.setX1(originalEnd.x + angleScaled);
						widget.setY1(originalEnd.y + angleScaled);
					} else if ((angle> 1.1780972450961724 && angle<= 1.9634954084936207)
							|| (angle> 4.319689898685965 && angle<= 5.105088062083414)) {
						widget.setX1(originalEnd.x);
						widget.setY1(originalStart.y+delta.getY());
					} else if (angle> 1.9634954084936207 && angle<= 2.748893571891069) {
						widget.setX1(originalEnd.x + -angleScaled);
						widget.setY1(originalEnd.y + angleScaled);
					} else if (angle> 3.5342917352885173 && angle<= 4.319689898685965) {
						widget.setX1(originalEnd.x + -angleScaled);
						widget.setY1(originalEnd.y + -angleScaled);
					} else if (angle> 5.105088062083414 && angle<= 5.890486225480862) {
						widget.setX1(originalEnd.x + angleScaled);
						widget.setY1(originalEnd.y + -angleScaled);
					}
				} else {
					widget.setX1(originalStart.x+delta.getX());
					widget.setY1(originalStart.y+delta.getY());
				}
				
				// Dimension lines refresh their label after each endpoint change.
				if(widget.isIntentDimension()){
					((DimensionAnnotationComponent)annotationComponent).updateDimensionLabel();
				}
				
				break;
				
			case MOVE_END:
				delta = pressDragDelta(e);

				// Mirror of the start case: the angle runs from the fixed start to the proposed
				// end, and the start point is kept as the anchor.
				if (e.isShiftDown()) {
					angle = computeAngle(originalStart.x, originalStart.y, originalEnd.x+delta.getX(), originalEnd.y+delta.getY());
					angleScaled = Math.sqrt(Math.pow(Point2D.distance(originalStart.x, originalStart.y, originalEnd.x+delta.getX(), originalEnd.y+delta.getY()), 2)/2);
					
					if (angle > 5.890486225480862
							|| angle<= 0.39269908169872414
							|| (angle> 2.748893571891069 && angle<= 3.5342917352885173)) {
						widget.setX2(originalEnd.x+delta.getX());
						widget.setY2(originalStart.y);
					} else if (angle> 0.39269908169872414 && angle<= 1.1780972450961724) {
						widget.setX2(originalStart.x + angleScaled);
						widget.setY2(originalStart.y + angleScaled);
					} else if ((angle> 1.1780972450961724 && angle<= 1.9634954084936207)
							|| (angle> 4.319689898685965 && angle<= 5.105088062083414)) {
						widget.setX2(originalStart.x);
						widget.setY2(originalEnd.y+delta.getY());
					} else if (angle> 1.9634954084936207 && angle<= 2.748893571891069) {
						widget.setX2(originalStart.x + -angleScaled);
						widget.setY2(originalStart.y + angleScaled);
					} else if (angle> 3.5342917352885173 && angle<= 4.319689898685965) {
						widget.setX2(originalStart.x + -angleScaled);
						widget.setY2(originalStart.y + -angleScaled);
					} else if (angle> 5.105088062083414 && angle<= 5.890486225480862) {
						widget.setX2(originalStart.x + angleScaled);
						widget.setY2(originalStart.y + -angleScaled);
					}
				} else {
					widget.setX2(originalEnd.x+delta.getX());
					widget.setY2(originalEnd.y+delta.getY());
				}
				
				if(widget.isIntentDimension()){
					((DimensionAnnotationComponent)annotationComponent).updateDimensionLabel();
				}
								
				break;
				
			case ROTATE:
				// Rotation uses the offset since the previous event, because the angle is
				// accumulated step by step.
				delta = lastDragDelta(e);
				
				Line2D.Double line = new Line2D.Double(widget.getLineStartX(), widget.getLineStartY(), widget.getLineEndX(), widget.getLineEndY());
				
				Point2D.Double rotatePoint = new Point2D.Double(widget.getLineStartX()+delta.getX(), widget.getLineStartY()+delta.getY());
				// The signed change is the mouse's distance from the line through the current
				// endpoints, with relativeCCW (-1, 0 or 1) giving the side as the sign. A point 2
				// units to one side changes the angle by 2 in that direction; a point on the line
				// gives 0.
				double angleDelta = line.ptLineDist(rotatePoint) * line.relativeCCW(rotatePoint);
				widget.setAngle(widget.getAngle()+angleDelta);
				
				// Stored as this event's screen point, so the next event measures only the new
				// motion.
				lastScreenPoint.x = getLocationOnScreen().x + e.getX();
				lastScreenPoint.y = getLocationOnScreen().y + e.getY();
				
				break;
		}
	
		((DimensionAnnotationComponent) annotationComponent).refresh();
		
		// The component is resized to fit the line's new geometry after each drag.
		annotationComponent.applyBounds(annotationComponent.getUpdatedBounds());
	}

	/**
	 * Drag offset since the last drag event, transformed into annotation space.
	 */
	private Point2D lastDragDelta(MouseEvent e) {
		// deltaTransform maps only the offset and ignores any translation in the transform.
		int deltaX = e.getX() + getLocationOnScreen().x - lastScreenPoint.x;
		int deltaY = e.getY() + getLocationOnScreen().y - lastScreenPoint.y;
		
		Point p = new Point(deltaX, deltaY);
		return annotationComponent.getTransform().deltaTransform(p, null);
	}

	/**
	 * Drag offset since the mouse press, transformed into annotation space.
	 */
	private Point2D pressDragDelta(MouseEvent e) {
		Point p = e.getPoint();
		p.translate(getLocationOnScreen().x, getLocationOnScreen().y);

		int dx = p.x - pressPoint.x;
		int dy = p.y - pressPoint.y;
		
		Point p2 = new Point(dx, dy);
		return annotationComponent.getTransform().deltaTransform(p2, null);
	}

	/**
	 * Angle in radians, in the range [0, 2*pi), of the vector from (x1, y1) to (x2, y2).
	 */
	private double computeAngle(double x1, double y1, double x2, double y2) {
		// The axes are handled separately to avoid dividing by zero, and coincident points give 0.
		// Otherwise atan covers (-pi/2, pi/2), so pi is added when dx<0 and 2*pi is added when
		// dx>0 and dy<0. Example: dx=-1, dy=1 gives -pi/4+pi = 3pi/4; dx=1, dy=-1 gives 7pi/4.
		double dx = (x2 - x1);
		double dy = (y2 - y1);
		
		double angle = 0;
		
		if (dx == 0) {
			if (dy == 0)
				angle = 0;
			else if (dy > 0)
				angle = Math.PI / 2;
			else
				angle = Math.PI * 3 / 2;
		} else if (dy == 0) {
			if (dx > 0)
				angle = 0;
			else
				angle = Math.PI;
		} else {
			if (dx < 0)
				angle = Math.atan(dy / dx) + Math.PI;
			else if (dy < 0)
				angle = Math.atan(dy / dx) + 2 * Math.PI;
			else
				angle = Math.atan(dy / dx);
		}
		
		return angle;
	}

}
