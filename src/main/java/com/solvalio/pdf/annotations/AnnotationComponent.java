package com.solvalio.pdf.annotations;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * The on-page view of an annotation.
 */
public interface AnnotationComponent {
	public Annotation getAnnotation();

	public IPDFPage getPage();

	public int getPageIndex();
}
