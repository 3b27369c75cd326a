package com.solvalio.pdfViewer.undo;

import javax.swing.JComponent;

import com.solvalio.pdf.annotations.widgets.Annotation2;

/**
 * What flattening an annotation into its page leaves for undo: the annotation and the view
 * component that showed it, so that undo can put both back and redo take them away again.
 */
public class FlattenedComponent {
	private final Annotation2 annotation;
	private final JComponent view;

	public FlattenedComponent(Annotation2 annotation, JComponent view) {
		this.annotation = annotation;
		this.view = view;
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	public JComponent getView() {
		return view;
	}
}
