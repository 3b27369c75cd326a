package com.solvalio.document.annotation;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.images.AppearanceContext;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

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

	private PdfObject form;

	private PdfDictionary xObjects() throws PDFException {
		PdfDictionary res = (PdfDictionary) page.getPageDictionary().get("Resources"); //$NON-NLS-1$
		return res != null ? (PdfDictionary) res.get("XObject") : null; //$NON-NLS-1$
	}

	/**
	 * Undoes the flattening: the drawn appearance leaves the page resources (its Do draws
	 * nothing) and the annotation is on the page again.
	 */
	public void unflatten() throws PDFException {
		PdfDictionary xo = xObjects();
		if (xo != null && xo.containsKey(name)) {
			form = xo.remove(name);
		}
		// the page reads its content again, where the Do without its form draws nothing
		page.invalidate();
		// the removal left the page's P entry, which would refuse the add
		annotation.getDictionary().remove("P"); //$NON-NLS-1$
		page.addAnnotation(annotation);
		// the state replies left the page with it
		for (Object model : annotation.getReplyMap().keySet()) {
			for (Object reply : annotation.getReplyList((String) model)) {
				((Annotation2) reply).getDictionary().remove("P"); //$NON-NLS-1$
				page.addAnnotation((Annotation2) reply);
			}
		}
	}

	/**
	 * Flattens again after an undo: the appearance is drawn and the annotation removed.
	 */
	public void flatten() throws PDFException {
		PdfDictionary xo = xObjects();
		if (xo != null && form != null) {
			xo.put(name, form);
		}
		page.invalidate();
		page.removeAnnotation(annotation);
	}
}
