/*
 * Keeps one ThumbItem per document page in the ThumbList, in page order, so list index i is page
 * index i. selectPage moves the selection to follow the viewer, and a user's selection change
 * calls viewer.setPage with the 1-based number. The selecting flag keeps the first from triggering
 * the second. Page edits are mirrored by insertPage, removePage, refreshPage and redrawPage.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.PanelToolbar;
import com.solvalio.pdfViewer.panels.ThumbnailPanel;

/**
 * The pages pane: a thumbnail a page; the viewer's page is selected, and choosing a thumbnail
 * goes to its page.
 */
public class ThumbnailPane extends PanelBase implements ThumbnailPanel, ListSelectionListener {
	/** Size of a thumbnail, and the width the pane had when it was last closed (0: none). */
	public int thumbnailWidth = 100;
	public int savedWidth = 0;

	private final PanelToolbar toolbar = new PanelToolbar();
	/**
	 * Field initialisers run in order, so thumbnailWidth is already 100 here. Changing it later
	 * does not resize this list.
	 */
	private final ThumbList thumbList = new ThumbList(thumbnailWidth);
	private boolean selecting;

	public ThumbnailPane(PDFViewerBean viewer, SplitSidebar sidebar, JPanel cardPanel) {
		super(viewer, sidebar, cardPanel);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		add(toolbar, BorderLayout.PAGE_START);
		add(new JScrollPane(thumbList), BorderLayout.CENTER);
		thumbList.addListSelectionListener(this);
	}

	@Override
	protected String getPaneTitle() {
		return "Pages"; //$NON-NLS-1$
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	public ThumbList getThumbList() {
		return thumbList;
	}

	@Override
	public void setPaneVisible(boolean visible) {
		// The width is saved only when the pane closes while laid out; a pane of width 0 keeps the
		// earlier value.
		if (!visible && getWidth() > 0)
			savedWidth = getWidth();
		super.setPaneVisible(visible);
	}

	public boolean isEmpty() {
		return thumbList.getItemModel().isEmpty();
	}

	public void clear() {
		thumbList.getItemModel().clear();
	}

	public void loadDocument(IPDFDocument document) {
		clear();
		for (int i = 0; i < document.getPageCount(); i++)
			thumbList.getItemModel().addElement(new ThumbItem(document.getIPage(i)));
	}

	public void selectPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= thumbList.getItemModel().size())
			return;
		// Set around the programmatic change so that valueChanged does not call setPage back.
		selecting = true;
		// a selection of several pages that starts at the page stays, for the page organiser
		if (thumbList.getSelectedIndex() != pageIndex)
			thumbList.setSelectedIndex(pageIndex);
		thumbList.ensureIndexIsVisible(pageIndex);
		selecting = false;
	}

	public void refreshPage(IPDFPage page, int pageIndex) {
		if (pageIndex < 0 || pageIndex >= thumbList.getItemModel().size())
			return;
		// setPage also drops the cached image, so the repaint renders the thumbnail again from the
		// new page.
		thumbList.getItemModel().get(pageIndex).setPage(page);
		thumbList.repaint(thumbList.getCellBounds(pageIndex, pageIndex));
	}

	public void redrawPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= thumbList.getItemModel().size())
			return;
		// Only this cell's bounds are repainted, and that repaint renders its image again.
		thumbList.getItemModel().get(pageIndex).invalidate();
		thumbList.repaint(thumbList.getCellBounds(pageIndex, pageIndex));
	}

	public void insertPage(IPDFPage page, int pageIndex) {
		// pageIndex must lie between 0 and the current size; DefaultListModel.add throws
		// otherwise.
		thumbList.getItemModel().add(pageIndex, new ThumbItem(page));
	}

	public void removePage(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < thumbList.getItemModel().size())
			thumbList.getItemModel().remove(pageIndex);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events fired during a drag and an empty selection are skipped, so the viewer
		// changes page once, when the selection settles.
		if (selecting || e.getValueIsAdjusting() || thumbList.getSelectedIndex() < 0)
			return;
		// List rows are 0-based and setPage takes a 1-based number, so row 0 goes to page 1.
		viewer.setPage(thumbList.getSelectedIndex() + 1);
	}
}
