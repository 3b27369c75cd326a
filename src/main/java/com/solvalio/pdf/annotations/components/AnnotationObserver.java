package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotations.widgets.Annotation2;

/**
 * Told when annotations are added to a page of the document.
 */
public interface AnnotationObserver {
	public void addAnnotation(Annotation2 annotation, int pageIndex);

	public void refreshTree();
}
