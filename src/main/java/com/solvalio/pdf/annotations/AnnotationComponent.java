package com.solvalio.pdf.annotations;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.dom.IPDFPage;

/**
 * The on-page view of an annotation.
 */
public interface AnnotationComponent {
	public Annotation2 getAnnotation();

	public IPDFPage getPage();

	public int getPageIndex();
}
