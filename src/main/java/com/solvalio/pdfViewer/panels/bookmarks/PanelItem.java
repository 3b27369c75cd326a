package com.solvalio.pdfViewer.panels.bookmarks;

/**
 * An item of a side pane's list that can be dragged to another pane.
 */
public interface PanelItem {
}
