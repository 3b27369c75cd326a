package com.solvalio.pdfViewer.panels;

import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;

/** Owner of the context menus of the pages and of selected text. */
public interface PageViewPanel {
	PageViewContextMenu getPageContextMenu();

	TextSelectionContextMenu getTextSelectionContextMenu();
}
