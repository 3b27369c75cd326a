/*
 * Orders Line2D segments by their shortest distance to a fixed point, so sorting with it puts the
 * segment nearest that point first; equal distances compare as 0.
 */
package com.solvalio.pdfNotes.drawing;

import java.awt.geom.Line2D;
import java.util.Comparator;

public class SegmentDistanceComparator implements Comparator {
	private int pointX;
	private int pointY;
	
	public SegmentDistanceComparator(int pointX, int pointY) {
		this.pointX = pointX;
		this.pointY = pointY;
	}
	
	public int compare(Object object1, Object object2) {
		Line2D lineSegment1 = (Line2D) object1;
		Line2D lineSegment2 = (Line2D) object2;

		double distance1 = lineSegment1.ptSegDist(pointX, pointY);
		double distance2 = lineSegment2.ptSegDist(pointX, pointY);

		if (distance1 < distance2) {
			return -1;
		} else if (distance1 > distance2) {
			return 1;
		}
		
		return 0;
	}
}
