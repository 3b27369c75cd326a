package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.IFlattener;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.document.LayerPage;
import com.solvalio.pdf.document.Page;

/**
 * Flattens the widgets of a page: each widget's appearance becomes part of the page content
 * (through the page's flattenAnnotation).
 */
public class AnnotationPainter implements IFlattener {
	private final Page page;

	public AnnotationPainter(Page page) {
		this.page = page;
	}

	public void flattenWidget(FormWidget widget) throws PDFException {
		if (!(page instanceof LayerPage))
			throw new PDFException("The page cannot flatten annotations.");
		((LayerPage) page).flattenAnnotation(widget);
	}
}
