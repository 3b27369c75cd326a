package com.solvalio.pdfViewer.panels.bookmarks;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.annotations.widgets.Annotation2;

/**
 * A file of the attachments pane held by a file-attachment annotation on a page.
 */
public class EmbeddedAttachmentItem extends AttachmentItem {
	private final Annotation2 annotation;
	private final int pageIndex;

	public EmbeddedAttachmentItem(IEmbeddedFile embeddedFile, Annotation2 annotation, int pageIndex) {
		super(embeddedFile);
		this.annotation = annotation;
		this.pageIndex = pageIndex;
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public String toString() {
		return super.toString() + " (page " + (pageIndex + 1) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
