package com.solvalio.pdfViewer.actions;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * Goes to a page of this document, with an optional position and zoom. Zoom modes: 0 keeps the
 * current zoom, 1 fits the page, 2 fits the width, 3 fits the visible content, 4 uses the scale.
 */
public class GotoPageAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Go to a page in this document";

	public static final int ZOOM_INHERIT = 0;
	public static final int ZOOM_FIT_PAGE = 1;
	public static final int ZOOM_FIT_WIDTH = 2;
	public static final int ZOOM_FIT_VISIBLE = 3;
	public static final int ZOOM_SCALE = 4;

	private IPDFPage page;
	private int x = -1;
	private int y = -1;
	private double scale;
	private int zoomMode = ZOOM_INHERIT;

	public GotoPageAction(IPDFPage page) {
		this.page = page;
	}

	public GotoPageAction(IPDFPage page, int viewName) {
		this.page = page;
		this.zoomMode = viewName;
	}

	/**
	 * Goes to the given point of the page (PDF page space) at the given scale (1 = 100%); a
	 * scale of 0 keeps the current zoom.
	 */
	public GotoPageAction(IPDFPage page, double x, double y, double scale) {
		this.page = page;
		this.x = (int) x;
		this.y = (int) y;
		this.scale = scale;
		this.zoomMode = scale > 0 ? ZOOM_SCALE : ZOOM_INHERIT;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public IPDFPage getPage() {
		return page;
	}

	public void setPage(IPDFPage page) {
		this.page = page;
	}

	/**
	 * Returns the one-based number of the target page, or -1 if there is none.
	 */
	public int getPageNumber() {
		return page != null ? page.getPageIndex() + 1 : -1;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public int getZoomMode() {
		return zoomMode;
	}

	public void setZoomMode(int zoomMode) {
		this.zoomMode = zoomMode;
	}
}
