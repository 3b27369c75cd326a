package com.solvalio.document.flatten.items;

import com.solvalio.pdf.content.operators.Operator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Shown text of the page content, with the annotation ink bounds that lie over it.
 */
public class TextMarkup {
	private final Operator operator;
	private final Rectangle2D bounds;
	private final List<Rectangle2D> applied = new ArrayList<Rectangle2D>();

	/**
	 * @param bounds the text's bounds in the page's top-down space
	 */
	public TextMarkup(Operator operator, Rectangle2D bounds) {
		this.operator = operator;
		this.bounds = bounds;
	}

	public Operator getOperator() {
		return operator;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void applyBounds(Rectangle2D inkBounds) {
		applied.add(inkBounds);
	}

	public List<Rectangle2D> getAppliedBounds() {
		return applied;
	}
}
