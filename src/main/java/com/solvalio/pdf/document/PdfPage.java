package com.solvalio.pdf.document;

import com.solvalio.document.annotation.AnnotationReference;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.document.PageContext;
import com.solvalio.pdfViewer.undo.FlattenedComponent;
import com.solvalio.pdfprocess.content.PdfImage;

import java.util.Vector;

/**
 * An editable page of a PdfDocument, with the page-level steps the document runs over all of its
 * pages: writing pending content before a save, page bookmarks, hiding and flattening
 * annotations, and image pages.
 */
public class PdfPage extends LayerPage {

	PdfPage(PdfDocument doc, PdfDictionary pageDict, PageContext context) throws PDFException {
		super(doc, pageDict, context);
	}

	public PdfPage(PdfDocument doc, double width, double height) throws PDFException {
		super(doc, width, height);
	}

	@Override
	public PdfDocument getDocument() {
		return document2;
	}

	/**
	 * Writes content drawn since the last flush into the page dictionary, so the dictionary is
	 * complete for saving or copying.
	 */
	void update(PdfDictionary pagesDict) throws PDFException {
		if (contentStream != null) {
			flushContent();
		}
	}

	/**
	 * Places the image on the page at its resolution, from the top left corner.
	 */
	void addImage(PdfImage image) throws PDFException {
		drawImageSource(image);
	}

	/**
	 * Adds an outline entry "Page n" that goes to this page, under the document's root bookmark.
	 */
	void createBookmark() throws PDFException {
		Bookmark root = document2.getRootBookmark();
		if (root == null) {
			root = document2.createRootBookmark();
		}
		Bookmark bookmark = root.addChildBookmark(Messages.translator.getString("Page") + " " + (getPageIndex() + 1));
		bookmark.addAction(new GotoPageAction(this));
	}

	void setAnnotationsHidden(boolean hidden) throws PDFException {
		Vector annots = getAnnotations();
		for (int i = 0; annots != null && i < annots.size(); i++) {
			((Annotation2) annots.get(i)).setHidden(hidden);
		}
	}

	/**
	 * Draws the appearances of the comments and/or the form fields into the page content and
	 * removes them from the page. The comments take the fields' widgets along (the handles skip
	 * them), since the document drops its form either way.
	 */
	void flatten(boolean annotations, boolean formFields) throws PDFException {
		if (annotations) {
			getAnnotationHandles(false);
		}
		if (formFields || annotations) {
			Vector annots = new Vector(getAnnotations());
			for (int i = 0; i < annots.size(); i++) {
				if (annots.get(i) instanceof FormWidget) {
					drawWidget((FormWidget) annots.get(i));
				}
			}
		}
	}

	/**
	 * Removes a form field's widget from the page and from its field.
	 */
	public void removeWidget(Widget widget) throws PDFException {
		removeAnnotation((Annotation) widget);
	}

	/**
	 * Draws one annotation's appearance into the page content and removes the annotation.
	 * 
	 * @return the FlattenedComponent that undoes it, or null when nothing was drawn
	 */
	public Object flattenAnnotation(Annotation2 annot) throws PDFException {
		AnnotationReference handle = (AnnotationReference) createAnnotationHandle(annot);
		return handle == null ? null : new FlattenedComponent(annot, annot.getComponent(), handle);
	}

	/**
	 * Takes a flattened annotation's drawing out of the content and puts the annotation back.
	 */
	public void unflattenAnnotation(FlattenedComponent flattened) throws PDFException {
		flattened.getHandle().unflatten();
	}
}
