/*
 * The view of a document that is opened again (reverted, reloaded after saving, or listed by the
 * host under FILES_KEY): the page layout, the side pane and the page the user was on, taken from
 * the viewer before the new document replaces the old one, so that they carry over.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;

public class PendingDocument {
	/** Client property holding a PendingDocument to apply to the next document. */
	public static final String CURRENT_KEY = "PendingDocument"; //$NON-NLS-1$
	/** Client property holding the paths (String[]) whose view carries over when they are opened again. */
	public static final String FILES_KEY = "PendingDocumentFiles"; //$NON-NLS-1$

	private static final String[] LAYOUTS = { "OneColumn", "SinglePage", "TwoPageLeft", "TwoColumnLeft", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"TwoPageRight", "TwoColumnRight" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final IPDFDocument document;
	private final String pageLayout;
	private final String pageMode;
	private final int pageIndex;

	private PendingDocument(IPDFDocument document, String pageLayout, String pageMode, int pageIndex) {
		this.document = document;
		this.pageLayout = pageLayout;
		this.pageMode = pageMode;
		this.pageIndex = pageIndex;
	}

	/**
	 * The view of the viewer's current document when the new document is the same file opened
	 * again or one of the listed files; null otherwise.
	 */
	public static PendingDocument create(PDFViewerBean bean, IPDFDocument newDocument, String[] files) {
		IPDFDocument old = bean.getDocument();
		if (old == null || newDocument == null || newDocument.getPDFSource() == null) {
			return null;
		}
		String newPath = newDocument.getPDFSource().getPath();
		boolean again = newPath != null && old.getPDFSource() != null && newPath.equals(old.getPDFSource().getPath());
		for (int i = 0; !again && files != null && i < files.length; i++) {
			again = newPath != null && newPath.equals(files[i]);
		}
		if (!again) {
			return null;
		}
		int mode = bean.getPageMode();
		String layout = mode >= 0 && mode < LAYOUTS.length ? LAYOUTS[mode] : null;
		String pane = "UseNone"; //$NON-NLS-1$
		if (bean.isSplitOpen()) {
			pane = old.getPageMode();
			if (pane == null || pane.length() == 0 || "UseNone".equals(pane)) { //$NON-NLS-1$
				pane = "UseThumbs"; //$NON-NLS-1$
			}
		}
		return new PendingDocument(newDocument, layout, pane, bean.getPageNumber() - 1);
	}

	/** The page layout name (OneColumn, SinglePage, TwoPageLeft...). */
	public String getPageLayout() {
		return pageLayout;
	}

	/** The page mode name (UseNone, UseOutlines, UseThumbs...). */
	public String getPageMode() {
		return pageMode;
	}

	/** Goes to the page the user was on, or to the last page when the document is shorter now. */
	public Action getLocation() {
		int count = document.getPageCount();
		if (count <= 0) {
			return null;
		}
		return new GotoPageAction(document.getIPage(Math.max(0, Math.min(pageIndex, count - 1))));
	}
}
