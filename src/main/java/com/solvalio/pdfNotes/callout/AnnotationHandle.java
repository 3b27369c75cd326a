/*
 * Abstract base for a draggable point tied to a widget component: subclasses map their point to
 * and from component coordinates, and isWithinBounds checks a point against the parent's size.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.geom.Point2D;

import com.solvalio.pdf.annotations.ui.WidgetComponent;

public abstract class AnnotationHandle {
	protected WidgetComponent annotation;
	
	public AnnotationHandle(WidgetComponent annotation){
		this.annotation = annotation;
	}
	
	public abstract Point2D getLocation();
	public abstract void setLocation(Point2D location);
	
	//returns true if the location is within the size of the parent, false otherwise
	public boolean isWithinBounds(Point2D p2d){
		// Needs the annotation to sit inside a parent. Both edges count as inside, so with a
		// parent width of 200 an x of 0 or 200 passes and 200.5 fails.
		double parentW = annotation.getParent().getWidth();
		double parentH = annotation.getParent().getHeight();
		boolean withinWidth = true;
		boolean withinHeight = true;
		if (p2d.getX() < 0){
			withinWidth = false;
		} else if (p2d.getX() > parentW){
			withinWidth = false;
		}

		if (p2d.getY() < 0){
			withinHeight = false;
		} else if (p2d.getY() > parentH){
			withinHeight = false;
		}
		
		return withinWidth && withinHeight;
		
	}
}
