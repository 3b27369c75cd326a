/*
 * Drag handle for the end of a callout's arrow. setLocation maps a page point into annotation
 * space and snaps the attach point to the nearest side midpoint of the inner rectangle.
 * getLocation transforms the arrow's last point back out to place the handle.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * This class is the handle that moves the arrow on a CalloutAnnotation
 */
public class CalloutArrowHandler extends AnnotationHandle {

	CalloutAnnotation calloutAnnotation;

	/**
	 * Constructor that takes the callout this handle belongs to and the 
	 * annotation component
	 */
	public CalloutArrowHandler(CalloutAnnotation ca, WidgetComponent awc) {
		super(awc);
		calloutAnnotation = ca;

	}
	@Override
	public void setLocation(Point2D loc) {
		
		//Figure out where in the annotation, not the page that
		//we are trying to set the end of the arrow
		double x = loc.getX();
		double y = loc.getY();
		
		// The offset from the annotation origin is taken first and the inverse transform applied
		// second, giving the same space as getInnerRect and the arrow points.
		double nx = x - annotation.getX();
		double ny = y - annotation.getY();
		
		//Apply the annotations transform to shift it back to match
		//the coordinates that the arrow points are in.
		Point2D.Double np = new Point2D.Double(nx, ny);
		annotation.getInverseTransform().transform(np, np);
		nx = np.getX();
		ny = np.getY();
		
		//Get the interior rectangle to attach the line to
		Rectangle2D innerRect = calloutAnnotation.getInnerRect();
		
		
		//Calculate all 4 sides of the rectangle, only select attach to the midpoint
		//of each side.
		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>(4);
		// Midpoints in order: left side, the side at y, right side, the side at y plus height.
		points.add(new Point2D.Double(innerRect.getX(), innerRect.getY() + innerRect.getHeight()/2d));
		points.add(new Point2D.Double(innerRect.getX() + innerRect.getWidth()/2d, innerRect.getY()));
		points.add(new Point2D.Double(innerRect.getX() + innerRect.getWidth(), innerRect.getY() + innerRect.getHeight()/2d));
		points.add(new Point2D.Double(innerRect.getX() + innerRect.getWidth()/2d, innerRect.getY() + innerRect.getHeight()));
		
		//Find the closest midpoint to where we are currently located
		int index = 0;
		double dist = Point2D.distance(nx, ny, points.get(0).x, points.get(0).y);
		// Strict < keeps the earlier midpoint on ties. Example: inner rect (0,0,100,50) gives
		// (0,25),(50,0),(100,25),(50,50); a point at (90,30) lies about 11.2 from (100,25), nearer
		// than the rest, so the right midpoint wins. The drag only picks a side.
		for (int i = 1; i < points.size(); i++) {
			if (Point2D.distance(nx, ny, points.get(i).x, points.get(i).y) < dist) {
				index = i;
				dist = Point2D.distance(nx, ny, points.get(i).x, points.get(i).y);
			}
		}
		
		//Move the line to that point
		calloutAnnotation.setAttachPoint(new Point2D.Double(points.get(index).x, points.get(index).y));
		
		annotation.refresh();

	
	}
	@Override
	public Point2D getLocation() {
		Point2D ret = null;
		try {			
			//Get the last point of the arrow
			double[] points = calloutAnnotation.getArrow();
			// The final two entries are read as the tip's x and y; a shorter or null array throws,
			// and the method then returns null.
			double px = points[points.length - 2];
			double py = points[points.length - 1];
			ret = new Point2D.Double(px, py);
			
			//Apply the annotations transform to get the point on the page
			annotation.getTransform().transform(ret, ret);
			
			//Constrain it in the BBox a little bit
			if (ret.getX() + 6 > annotation.getWidth()) ret.setLocation(annotation.getWidth()-6, ret.getY());
			if (ret.getY() + 6 > annotation.getHeight()) ret.setLocation(ret.getX(), annotation.getHeight() - 6);
		} catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
			ret = null;
		}
		return ret;
		
	}


}
