package com.solvalio.document.flatten.items;

import com.solvalio.pdf.content.operators.Operator;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A painted path of the page content, with the annotation shapes that lie over it.
 */
public class ShapeMarkup {
	private final Operator operator;
	private final Rectangle2D bounds;
	private final List<Shape> shapes = new ArrayList<Shape>();

	/**
	 * @param bounds the path's bounds in the page's top-down space
	 */
	public ShapeMarkup(Operator operator, Rectangle2D bounds) {
		this.operator = operator;
		this.bounds = bounds;
	}

	public Operator getOperator() {
		return operator;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void applyShape(Shape shape) {
		shapes.add(shape);
	}

	public List<Shape> getAppliedShapes() {
		return shapes;
	}
}
