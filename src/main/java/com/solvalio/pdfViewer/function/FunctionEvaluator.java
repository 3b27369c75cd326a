package com.solvalio.pdfViewer.function;

import com.solvalio.pdf.PDFException;

/**
 * Evaluates a PDF function: maps the input values to the output values.
 */
public interface FunctionEvaluator {

	/**
	 * @param in the input values
	 * @param out an array for the result, or null (a new array is made when it is null or too
	 *            short)
	 * @return the output values
	 */
	float[] evaluate(float[] in, float[] out) throws PDFException;
}
