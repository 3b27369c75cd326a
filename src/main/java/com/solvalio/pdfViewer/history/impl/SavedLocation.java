package com.solvalio.pdfViewer.history.impl;

/**
 * A view position of the history: the page and the offset in it (in page units), the zoom and
 * zoom mode, and the page that was visible (1-based number) when it was saved.
 */
public class SavedLocation {
	protected int pageIndex;
	protected int x;
	protected int y;
	protected double scale;
	protected int zoomMode;
	protected int visiblePage;

	public SavedLocation(int pageIndex, int x, int y, double scale, int zoomMode, int visiblePage) {
		this.pageIndex = pageIndex;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.zoomMode = zoomMode;
		this.visiblePage = visiblePage;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public double getScale() {
		return scale;
	}

	public int getZoomMode() {
		return zoomMode;
	}

	public int getVisiblePage() {
		return visiblePage;
	}

	/** Whether both show the same place of the same page at the same zoom. */
	public boolean isSameLocation(SavedLocation other) {
		return other != null && other.pageIndex == pageIndex && other.x == x && other.y == y
				&& other.scale == scale && other.zoomMode == zoomMode;
	}

	@Override
	public String toString() {
		return "page " + (pageIndex + 1) + " (" + x + ", " + y + ") zoom " + scale + " mode " + zoomMode //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ " visible " + visiblePage; //$NON-NLS-1$
	}
}
