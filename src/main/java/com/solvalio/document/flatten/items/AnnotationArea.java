package com.solvalio.document.flatten.items;

import com.solvalio.pdf.content.operators.Operator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An image or shading area of the page content, with the annotations that lie over it.
 */
public class AnnotationArea {
	private final Operator operator;
	private final Rectangle2D bounds;
	private final List annotations = new ArrayList();

	/**
	 * @param bounds the area in the page's top-down space
	 */
	public AnnotationArea(Operator operator, Rectangle2D bounds) {
		this.operator = operator;
		this.bounds = bounds;
	}

	public Operator getOperator() {
		return operator;
	}

	public Rectangle2D getAreaBounds() {
		return bounds;
	}

	/**
	 * Records the annotations over the area, in this item and in the flattening context.
	 */
	public void applyAnnotations(List overlapping, FlattenContext context) {
		annotations.addAll(overlapping);
		if (context != null) {
			for (Object a : overlapping)
				context.addApplied(a);
		}
	}

	public List getAnnotations() {
		return annotations;
	}
}
