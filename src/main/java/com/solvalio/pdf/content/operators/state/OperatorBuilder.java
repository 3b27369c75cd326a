package com.solvalio.pdf.content.operators.state;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.ShapeOperator;
import com.solvalio.pdf.content.operators.XObjectOperator;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Walks an operator list and hands each painting operator to a hook: form XObjects to
 * addFormItem, the others to addContentItem.
 */
public abstract class OperatorBuilder {
	protected Rectangle2D cropBox;
	protected ResourceSet resources;

	public OperatorBuilder(Rectangle2D cropBox) {
		this.cropBox = cropBox;
		resources = new ResourceSet(null, cropBox);
	}

	public OperatorBuilder(ResourceSet resources) {
		this.resources = resources;
		cropBox = resources != null ? resources.getCropBox() : null;
	}

	public void processOperators(Vector operators) {
		for (int i = 0; i < operators.size(); i++) {
			Object op = operators.get(i);
			if (op instanceof XObjectOperator)
				addFormItem((XObjectOperator) op);
			else if (op instanceof Operator)
				addContentItem((Operator) op);
		}
	}

	protected abstract void addContentItem(Operator op);

	protected abstract void addFormItem(XObjectOperator xo);

	/**
	 * @return true when the painting operator was handled as a form item instead (default: never)
	 */
	protected boolean addFormItemCheck(ShapeOperator op) {
		return false;
	}
}
