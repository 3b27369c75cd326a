package com.solvalio.pdfViewer.actions;

import com.solvalio.pdf.annotations.WidgetHandler;
import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Runs the actions of links, fields and pages for the viewer that shows them.
 */
public interface IPDFActionHandler {

	public void handleAction(Action action);

	public IPDFDocument getDocument();

	public WidgetHandler getWidgetHandler();
}
