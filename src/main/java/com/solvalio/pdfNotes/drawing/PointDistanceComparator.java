/*
 * Orders SnapPoint objects by straight-line distance from a fixed origin given at construction, so
 * a sort puts the nearest point first.
 */
package com.solvalio.pdfNotes.drawing;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class PointDistanceComparator implements Comparator {
	private int originX;
	private int originY;

	/**************************************************************************
	 * Creates a comparator for comparing SnapPoint instances according to their
	 * distance to the given point.
	 * 
	 * @param mouseX
	 *            the x location of the origin
	 * @param mouseY
	 *            the y location of the origin
	 */
	public PointDistanceComparator(int mouseX, int mouseY) {
		originX = mouseX;
		originY = mouseY;
	}

	/**************************************************************************
	 * Compares two SnapPoint instances according to their distance to the
	 * origin provided in the constructor of this comparison class.
	 */
	public int compare(Object o1, Object o2) {
		// Any object that is not a SnapPoint fails here with a ClassCastException.
		SnapPoint s1 = (SnapPoint)o1;
		SnapPoint s2 = (SnapPoint)o2;
		double d1 = Point2D.distance(originX, originY, s1.x, s1.y);
		double d2 = Point2D.distance(originX, originY, s2.x, s2.y);

		// For example, with the origin at (0,0), the point (3,4) at distance 5 sorts before (6,8)
		// at distance 10, and equal distances return 0.
		if (d1 < d2)
			return -1;
		else if (d1 > d2)
			return 1;
		else
			return 0;
	}

}
