package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.objects.PdfName;

/**
 * An operator that refers to a resource by a label (its name in the resource dictionary).
 */
public abstract class LabeledOperator extends Operator {

	public abstract String getLabel();

	public abstract void setLabel(String label);

	/**
	 * @return the name the resource had when the operator was read
	 */
	public abstract PdfName getSource();
}
