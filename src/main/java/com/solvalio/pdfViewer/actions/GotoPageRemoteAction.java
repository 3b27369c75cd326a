/*
 * Holds a jump into another PDF file: the file name, a one-based page number, and an optional
 * position, scale and zoom mode. Until they are set these start as x -1, y -1, scale 0 and the
 * inherited zoom.
 */
package com.solvalio.pdfViewer.actions;

/**
 * Goes to a page of another PDF file. The page number is one-based; -1 means none.
 */
public class GotoPageRemoteAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Go to a page in another document";

	private String fileName;
	private int pageNumber;
	private int x = -1;
	private int y = -1;
	private double scale;
	private int zoomMode = GotoPageAction.ZOOM_INHERIT;

	public GotoPageRemoteAction(String fileName, int pageNumber) {
		this.fileName = fileName;
		this.pageNumber = pageNumber;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public String getFileName() {
		return fileName;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns the zero-based index of the target page.
	 */
	public int getPage() {
		// Page 1 gives index 0, and the -1 "none" number gives -2, so a missing page shows up as a
		// negative index.
		return pageNumber - 1;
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
