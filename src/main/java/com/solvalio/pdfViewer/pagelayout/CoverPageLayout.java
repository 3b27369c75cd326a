package com.solvalio.pdfViewer.pagelayout;

import java.awt.Container;

/**
 * Pair layout whose first page, the cover, is shown alone: (0), (1,2), (3,4)...
 */
public class CoverPageLayout extends PairPageLayout {

	public CoverPageLayout(int hMargin, int vMargin) {
		super(hMargin, vMargin);
	}

	@Override
	public int getPairStart(int index) {
		return index % 2 == 1 || index == 0 ? index : index - 1;
	}

	@Override
	public int getPairEnd(Container parent, int pairStart) {
		return pairStart == 0 ? 0 : super.getPairEnd(parent, pairStart);
	}
}
