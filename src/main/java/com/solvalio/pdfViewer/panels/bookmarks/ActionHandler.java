package com.solvalio.pdfViewer.panels.bookmarks;

import java.util.Vector;

/**
 * Runs the actions of a bookmark the user chose.
 */
public interface ActionHandler {
	void execute(Vector actions);
}
