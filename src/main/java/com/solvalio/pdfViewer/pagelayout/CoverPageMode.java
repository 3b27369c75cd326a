package com.solvalio.pdfViewer.pagelayout;

/**
 * Facing pages shown one pair at a time through CoverPageLayout, the first page alone: (0),
 * (1,2), (3,4)...
 */
public class CoverPageMode extends FacingPageMode {

	@Override
	public int getLayoutType() {
		return 4;
	}

	@Override
	protected int getPairStart(int startIndex) {
		return startIndex % 2 == 1 || startIndex == 0 ? startIndex : startIndex - 1;
	}

	@Override
	public boolean isRightPage(int zeroBasedPageIndex) {
		return zeroBasedPageIndex > 0 && zeroBasedPageIndex % 2 == 0;
	}

	/** From the first pair the step back reaches the cover. */
	@Override
	public int getRowSpan(int currentZeroBasedPageIndex) {
		return Math.min(2, currentZeroBasedPageIndex);
	}
}
