/*
 * Immutable record of a text run with its outline, its corner points and its rotation angle,
 * optionally tied to a page index.
 */
package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * A line or word of text with its place on the page.
 */
public class TextPosition {

	private String text;
	private Shape enclosingShape;
	private Point2D[] quadrilateral;
	private double angle;
	private int pageIndex;

	/**
	 * Without a page argument the page index is stored as -1.
	 */
	public TextPosition(String text, Shape enclosingShape, Point2D[] quadrilateral, double angle) {
		this(text, enclosingShape, quadrilateral, angle, -1);
	}

	public TextPosition(String text, Shape enclosingShape, Point2D[] quadrilateral, double angle, int pageIndex) {
		this.text = text;
		this.enclosingShape = enclosingShape;
		this.quadrilateral = quadrilateral;
		this.angle = angle;
		this.pageIndex = pageIndex;
	}

	public String getText() {
		return text;
	}

	public Shape getEnclosingShape() {
		return enclosingShape;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show in this object.
	 */
	public Point2D[] getQuadrilateral() {
		return quadrilateral;
	}

	public double getAngle() {
		return angle;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Gives just the text, so a printed list of positions reads as its words.
	 */
	@Override
	public String toString() {
		return text;
	}
}
