package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;

/**
 * Merges a widget's appearance into its page's content.
 */
public interface IFlattener {
	public void flattenWidget(FormWidget widget) throws PDFException;
}
