/*
 * Builds the annotation model for one annotation dictionary by passing the dictionary, its element
 * and render contexts and the page top straight to Annotation2.create; it keeps no state.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.IAnnotationFactory;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.document.RenderContext;

/**
 * The document's annotation factory: models of annotation dictionaries.
 */
public class AnnotationFactoryImpl implements IAnnotationFactory {
	public Annotation2 createAnnotation(PdfDictionary dict, ElementContext context, RenderContext renderContext, double pageTop) throws PDFException {
		// Any PDFException from reading the dictionary reaches the caller unchanged.
		return Annotation2.create(dict, context, renderContext, pageTop);
	}
}
