package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidgetAnnotation;

/**
 * Brings an annotation's appearance up to date before it is drawn into page content: a field
 * widget whose value changed builds its appearance again, another kind without an appearance
 * writes one from its entries.
 */
public class AnnotationUpdater {

	private AnnotationUpdater() {
	}

	/**
	 * @param objects the document's object table (the appearance is kept in the annotation)
	 * @param document the document the annotation belongs to
	 */
	public static void updateAppearance(Object objects, Annotation2 annotation, Object document) throws PDFException {
		if (annotation instanceof FormWidgetAnnotation)
			((FormWidgetAnnotation) annotation).refreshAppearance(true);
		else if (annotation.getAppearanceStream() == null)
			annotation.updateAppearanceStream();
	}

	public static void update(Object objects, Annotation2 annotation, Object document) throws PDFException {
		updateAppearance(objects, annotation, document);
	}
}
