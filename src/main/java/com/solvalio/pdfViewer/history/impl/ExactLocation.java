package com.solvalio.pdfViewer.history.impl;

import com.solvalio.pdfViewer.actions.GotoPageAction;

/**
 * A location that follows the view while it stays on the same page: scrolling inside the page
 * updates it instead of adding a new location.
 */
public class ExactLocation extends SavedLocation {

	public ExactLocation(int pageIndex, int x, int y, double scale, int zoomMode, int visiblePage) {
		super(pageIndex, x, y, scale, zoomMode, visiblePage);
	}

	public void update(GotoPageAction action) {
		pageIndex = action.getPage().getPageIndex();
		x = action.getX();
		y = action.getY();
		scale = action.getScale();
		zoomMode = action.getZoomMode();
	}

	@Override
	public String toString() {
		return "exact " + super.toString(); //$NON-NLS-1$
	}
}
