package com.solvalio.pdfViewer.panels.annotations;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdfViewer.panels.bookmarks.ReviewStates;

/**
 * An entry of a comment's review history: the state, who set it and when.
 */
public class AnnotationTreeItem {
	private final Annotation2 annotation;

	public AnnotationTreeItem(Annotation2 annotation) {
		this.annotation = annotation;
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	@Override
	public String toString() {
		String state = annotation instanceof TextAnnotation ? ((TextAnnotation) annotation).getState() : null;
		return ReviewStates.getName(state) + " - " + annotation.getCreator() + " " + annotation.getModifiedDate(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
