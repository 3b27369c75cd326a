package com.solvalio.pdfViewer.pagelayout;

/**
 * Layout of the page views that keeps a horizontal and a vertical gap around the pages.
 */
public interface SpacingProvider {
	int getHGap();

	int getVGap();
}
