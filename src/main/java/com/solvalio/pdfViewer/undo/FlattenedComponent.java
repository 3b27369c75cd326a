package com.solvalio.pdfViewer.undo;

import javax.swing.JComponent;

import com.solvalio.document.annotation.AnnotationReference;
import com.solvalio.pdf.annotations.widgets.Annotation2;

/**
 * What flattening an annotation into its page leaves for undo: the annotation and the view
 * component that showed it, with the handle of the drawing in the page, so that undo can put both
 * back and redo take them away again.
 */
public class FlattenedComponent {
	private final Annotation2 annotation;
	private final JComponent view;
	private final AnnotationReference handle;

	public FlattenedComponent(Annotation2 annotation, JComponent view, AnnotationReference handle) {
		this.annotation = annotation;
		this.view = view;
		this.handle = handle;
	}

	public AnnotationReference getHandle() {
		return handle;
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	public JComponent getView() {
		return view;
	}
}
