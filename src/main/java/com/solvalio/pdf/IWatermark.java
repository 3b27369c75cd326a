package com.solvalio.pdf;

import java.awt.Graphics2D;

/**
 * A watermark that the caller draws on top of each page.
 */
public interface IWatermark {

	public static final int MODE_IMAGE = 0;
	public static final int MODE_PRINT = 1;
	public static final int MODE_VIEW = 2;

	public void drawWatermark(Graphics2D g, int mode, int pageIndex, double pageWidth, double pageHeight);
}
