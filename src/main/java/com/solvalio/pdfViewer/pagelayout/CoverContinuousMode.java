package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Container;
import java.awt.Dimension;

/**
 * All pages scroll continuously in rows of two laid out by CoverPairLayout, the first page alone
 * on the top row.
 */
public class CoverContinuousMode extends FacingContinuousMode {

	@Override
	public int getLayoutType() {
		return 5;
	}

	@Override
	public boolean isRightPage(int zeroBasedPageIndex) {
		return zeroBasedPageIndex > 0 && zeroBasedPageIndex % 2 == 0;
	}

	@Override
	public int getRowSpan(int currentZeroBasedPageIndex) {
		return Math.min(2, currentZeroBasedPageIndex);
	}

	/** The cover row, then a row for each pair that starts at an odd index. */
	@Override
	protected Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom) {
		Container contentPanel = bean.getRootPane().getContentPane();
		SpacingProvider gl = (SpacingProvider) contentPanel.getLayout();
		double contentWidth = 0;
		double contentHeight = gl.getVGap();
		for (int n = 0; n < contentPanel.getComponentCount(); n = (n == 0 ? 1 : n + 2)) {
			Dimension row = computePairSize(bean, n, zoom);
			contentWidth = Math.max(contentWidth, row.width + gl.getHGap() * 2);
			contentHeight += row.height + gl.getVGap();
		}
		return new Dimension((int) contentWidth, (int) contentHeight);
	}
}
