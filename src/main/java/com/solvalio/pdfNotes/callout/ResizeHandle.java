/*
 * Moves one corner of a callout annotation's inner rectangle. setLocation turns a point in the
 * parent's coordinates into the note's own space. It builds a new rectangle that keeps the
 * opposite corner fixed and moves the connection point to the middle of the edge it was attached
 * to before, using findEdge. The change is applied only if the minimum size is met. getLocation
 * does the reverse mapping, clamped near the component's right and bottom. Both directions use the
 * annotation component's transform and its inverse, so the two must agree for a dragged handle to
 * follow the cursor.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;

public class ResizeHandle extends AnnotationHandle {
	private CalloutAnnotation note;
	/**
	 * Compared against the four corner constants; any value other than TOP_LEFT, TOP_RIGHT or
	 * BOTTOM_LEFT acts as BOTTOM_RIGHT in getLocation and as TOP_LEFT in setLocation.
	 */
	private int corner;
	public static int TOP_LEFT = 0;
	public static int TOP_RIGHT = 1;
	public static int BOTTOM_LEFT = 2;
	public static int BOTTOM_RIGHT = 3;
	//static constants for tracking which edge the callout line is attached to
	//used in findEdge() function
	private static int LEFT_EDGE = 1;
	private static int TOP_EDGE = 2;
	private static int BOTTOM_EDGE = 3;
	private static int RIGHT_EDGE = 4;
	
	public ResizeHandle(CalloutAnnotation note, WidgetComponent annotation, int corner){
		super(annotation);
		this.note = note;
		this.annotation = annotation;
		this.corner = corner;
	}
	
	public void setLocation(Point2D location){
		double xCoord = location.getX();
		double yCoord = location.getY();
		// Subtracting the component origin gives a point local to the component, and the inverse
		// transform then maps it into the same space as getInnerRect.
		double x = xCoord - annotation.getX();
		double y = yCoord - annotation.getY();
		Point2D.Double p2d = new Point2D.Double(x,y);
		annotation.getInverseTransform().transform(p2d, p2d);
		double xPt = p2d.getX();
		double yPt = p2d.getY();
		
		Rectangle2D newInnerRect = null;
		Point2D newLinePt = null;
		
		//figure out which edge of the inner rect the callout line is attached to
		int handleSelected = findEdge(note.getConnectionPoint(), note.getInnerRect());
		
		// TOP_RIGHT keeps the left x and the bottom edge fixed. With inner rect (10,20,100,50),
		// dragging to (150,10) gives (10,10,140,60).
		if(corner == TOP_RIGHT){
			double newX = note.getInnerRect().getX();
			double newY = yPt;
			double width = xPt - note.getInnerRect().getX();
			double height = note.getInnerRect().getHeight() - yPt + note.getInnerRect().getY();

			newInnerRect = new Rectangle2D.Double(newX,newY,width,height);
			
			//new Line point is always at the middle of the selected side
			if (handleSelected == TOP_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY());
			} else if (handleSelected == BOTTOM_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY() + newInnerRect.getHeight());
			} else if (handleSelected == LEFT_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			} else{ //right edge
				newLinePt = new Point2D.Double(newInnerRect.getX() + newInnerRect.getWidth(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			}
			
		} else if (corner == BOTTOM_LEFT){
			// BOTTOM_LEFT keeps the right edge and the top y fixed. With rect (10,20,100,50),
			// dragging to (0,90) gives (0,20,110,70).
			double newX = xPt;
			double newY = note.getInnerRect().getY();
			double width = note.getInnerRect().getX() - xPt + note.getInnerRect().getWidth();
			double height = yPt - note.getInnerRect().getY();
			newInnerRect = new Rectangle2D.Double(newX, newY, width, height);
			if (handleSelected == TOP_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY());
			} else if (handleSelected == BOTTOM_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY() + newInnerRect.getHeight());
			} else if (handleSelected == LEFT_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			} else{ //right edge
				newLinePt = new Point2D.Double(newInnerRect.getX() + newInnerRect.getWidth(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			}
			
		} else if (corner == BOTTOM_RIGHT){
			// BOTTOM_RIGHT keeps the top-left corner fixed. With rect (10,20,100,50), dragging to
			// (150,90) gives (10,20,140,70), and a line on the right edge moves to (150,55).
			double newX = note.getInnerRect().getX();
			double newY = note.getInnerRect().getY();
			double width = xPt - note.getInnerRect().getX();
			double height = yPt - note.getInnerRect().getY();
			
			newInnerRect = new Rectangle2D.Double(newX, newY, width, height);
			
			if (handleSelected == TOP_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY());
			} else if (handleSelected == BOTTOM_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY() + newInnerRect.getHeight());
			} else if (handleSelected == LEFT_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			} else{ //right edge
				newLinePt = new Point2D.Double(newInnerRect.getX() + newInnerRect.getWidth(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			}
			
		} else { //top left
			// TOP_LEFT keeps the bottom-right corner (110,70) fixed. Dragging to (0,10) gives
			// (0,10,110,60).
			double newX = xPt;
			double newY = yPt;
			double width = note.getInnerRect().getX() - xPt + note.getInnerRect().getWidth();
			double height = note.getInnerRect().getHeight() - yPt + note.getInnerRect().getY();
			
			newInnerRect = new Rectangle2D.Double(newX, newY, width, height);
			
			if (handleSelected == TOP_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY());
			} else if (handleSelected == BOTTOM_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX() + (newInnerRect.getWidth()/2.0), newInnerRect.getY() + newInnerRect.getHeight());
			} else if (handleSelected == LEFT_EDGE){
				newLinePt = new Point2D.Double(newInnerRect.getX(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			} else{ //right edge
				newLinePt = new Point2D.Double(newInnerRect.getX() + newInnerRect.getWidth(), newInnerRect.getY() + (newInnerRect.getHeight()/2.0));
			}
		}
		
		//only apply the new rect if it is not smaller than the minimum size
		if (newInnerRect.getHeight() >= note.getMinimumHeight() && newInnerRect.getWidth() >= note.getMinimumWidth()){
			// The rectangle and the connection point are set together, so a rejected drag leaves
			// both unchanged. A drag past the fixed corner gives a negative width or height, which
			// fails whenever the minimum is zero or more.
			note.setInnerRect(newInnerRect);
			note.setConnectionPoint(newLinePt);
		}
		// Refresh runs even when the new size was rejected, so the handle redraws at the size that
		// was kept.
		annotation.refresh();
	}
	
	//find and return the edge of a rectangle nearest a point
	//params: point, rect = the point where the line terminates, and the inner rect of the CalloutAnnotation
	//returns: the edge closest to the point
	private int findEdge(Point2D point, Rectangle2D rect){
		//set a default
		int edge = LEFT_EDGE;
		
		//easy-way-out using hardcoded tolerance of +/-1 pixel
		double tolerance = 1.0;
		// The tests run in the order top, right, bottom, so a point near a corner resolves to the
		// first match. Any point not within 1 of those three edges falls to LEFT_EDGE, even one
		// far outside the rect. Only y is checked for top and bottom, and only x for right: with
		// rect y=20, a point at (500,20.5) counts as top.
		if (rect.getY() - tolerance <= point.getY() && point.getY() <= rect.getY() + tolerance){ //top edge
			edge = TOP_EDGE;
		} else if (rect.getX() + rect.getWidth() - tolerance <= point.getX() && point.getX() <= rect.getX()+rect.getWidth()+tolerance){ //right edge
			edge = RIGHT_EDGE;
		} else if (rect.getY() + rect.getHeight() - tolerance <= point.getY() && point.getY() <= rect.getY() + rect.getHeight() + tolerance){ //bottom edge
			edge = BOTTOM_EDGE;
		}
		return edge;
	}

	/**
	 * Returns this handle's corner of the inner rect, mapped through the component transform into
	 * component coordinates.
	 */
	public Point2D getLocation(){
		Rectangle2D innerRect = note.getInnerRect(); 
		try {
			Point2D.Double p2d = null;
			if(corner == TOP_LEFT)
				p2d = new Point2D.Double(innerRect.getX(), innerRect.getY());
            else if(corner == TOP_RIGHT)
				p2d = new Point2D.Double(innerRect.getX()+innerRect.getWidth(), innerRect.getY());
			else if(corner == BOTTOM_LEFT)
				p2d = new Point2D.Double(innerRect.getX(), innerRect.getY()+innerRect.getHeight());
			else
				p2d = new Point2D.Double(innerRect.getX()+innerRect.getWidth(), innerRect.getY()+innerRect.getHeight());
				
			annotation.getTransform().transform(p2d, p2d);

			// Clamps only the right and bottom sides so that a 6-pixel extent fits inside the
			// component: with width 200, x=198 becomes 194. Negative coordinates are not clamped.
			if(p2d.getX() + 6 > annotation.getWidth())
				p2d.setLocation(annotation.getWidth() - 6, p2d.getY());

            if(p2d.getY() + 6 > annotation.getHeight())
				p2d.setLocation(p2d.getX(), annotation.getHeight() - 6);

			return p2d;
		} catch (Exception e) {
			if (DebugLog.isDebug())
				e.printStackTrace();
		}
		return null;
	}
}
