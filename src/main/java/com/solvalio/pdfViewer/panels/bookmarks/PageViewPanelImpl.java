/*
 * Creates a page-menu controller and a text-selection handler for one viewer at construction and
 * returns the menus those objects hold. Nothing is cached here, and each getter asks its object
 * every time it is called.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;
import com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController;
import com.solvalio.pdfViewer.contextmenus.handlers.TextSelectionMenuHandler;
import com.solvalio.pdfViewer.panels.PageViewPanel;

/**
 * The viewer's context menus of the pages and of selected text, each wired by its controller.
 */
public class PageViewPanelImpl implements PageViewPanel {
	protected final PDFViewerBean viewer;
	/**
	 * These fields are neither final nor private, so a subclass may replace either object after
	 * construction, and the getters always read the current one.
	 */
	protected ViewerPageViewMenuController pageMenuController;
	protected TextSelectionMenuHandler textSelectionMenuHandler;

	public PageViewPanelImpl(PDFViewerBean viewer) {
		this.viewer = viewer;
		pageMenuController = new ViewerPageViewMenuController(viewer);
		textSelectionMenuHandler = new TextSelectionMenuHandler(viewer);
	}

	public PageViewContextMenu getPageContextMenu() {
		return pageMenuController.getPageViewContextMenu();
	}

	public TextSelectionContextMenu getTextSelectionContextMenu() {
		return textSelectionMenuHandler.getTextSelectionMenu();
	}
}
