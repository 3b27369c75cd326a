package com.solvalio.document.annotation;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.images.AppearanceContext;

import java.awt.geom.AffineTransform;

/**
 * What is left of an annotation after it was flattened into its page: the page, the annotation,
 * the resources and name under which its appearance form is drawn, and the matrix placing it,
 * so the flattening can be undone.
 */
public class AnnotationReference {
	private final Page page;
	private final Annotation2 annotation;
	private final AppearanceContext resources;
	private final AffineTransform matrix;
	private final String name;

	public AnnotationReference(Page page, Annotation2 annotation, AppearanceContext resources, AffineTransform matrix, String name) {
		this.page = page;
		this.annotation = annotation;
		this.resources = resources;
		this.matrix = matrix;
		this.name = name;
	}

	public Page getPage() {
		return page;
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	public AppearanceContext getResources() {
		return resources;
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	/**
	 * @return the XObject name the appearance is drawn with
	 */
	public String getName() {
		return name;
	}
}
