/*
 * Declares how an annotation model is built from a page's annotation dictionary and the element
 * and render contexts it is given.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.document.RenderContext;

/**
 * Makes annotation models from their dictionaries.
 */
public interface IAnnotationFactory {
	/**
	 * Failures are reported as a PDFException rather than as a null return.
	 */
	public Annotation2 createAnnotation(PdfDictionary dict, ElementContext context, RenderContext renderContext, double pageTop) throws PDFException;
}
