/*
 * Arranges pages two per row in one continuous scrolling canvas. Navigation reads the gaps from
 * the content pane's PairedFlowLayout, or a subclass of it, and a plain scroll also records the
 * new current page. getPageAtY reports the left page of the row that was hit. computeContentSize
 * and computePairSize both reserve two pages of width for a page that sits alone, keeping the
 * canvas and the scale consistent with the paired rows.
 */
package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class FacingContinuousMode extends PageViewMode {

	@Override
	public int getLayoutType() {
		return 3;
	}

	@Override
	public void scrollToPage(PDFViewerBean bean,	int targetZeroBasedPageIndex) {
		Component targetPageContainer = bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		PairedFlowLayout flowLayout = (PairedFlowLayout) bean.getRootPane().getContentPane().getLayout();
		
		// Both pages of a row share the same y; scrolling to that y minus one gap leaves the row's
		// upper gap in view.
		bean.getScrollPane().getVerticalScrollBar().setValue(targetPageContainer.getY() - flowLayout.getVGap());

		updateCurrentPage(bean, targetZeroBasedPageIndex);
	}

	@Override
	public void goToPage(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		goToPageOffsetAnimated(bean, targetZeroBasedPageIndex, xOffset, yOffset, false);
	}

	@Override
	public void goToPageOffsetAnimated(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset, boolean animate) {
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		scrollToOffset(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, animate);
	}

	@Override
	public void goToPageOffset(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		PairedFlowLayout flowLayout = (PairedFlowLayout) bean.getRootPane().getContentPane().getLayout();
		
		int vMargin = flowLayout.getVGap();
		int hMargin = flowLayout.getHGap();

		scrollToOffsetWithMargins(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, hMargin, vMargin);
	}

	@Override
	public int getPageAtY(PDFViewerBean bean, int y) {
		Container contentPanel = bean.getRootPane().getContentPane();
		PairedFlowLayout flowLayout = (PairedFlowLayout) bean.getRootPane().getContentPane().getLayout();
		int vMargin = flowLayout.getVGap();

		if (y <= contentPanel.getComponent(0).getY())
			return 1;

		int low = 0;
		int high = contentPanel.getComponentCount() - 1;

		while (low < high) {
			int mid = (low + high) / 2;

			Component pageContainer = contentPanel.getComponent(mid);

			if (y > pageContainer.getY() && y <= pageContainer.getY() + pageContainer.getHeight() + vMargin)
				return mid > 0 && contentPanel.getComponent(mid -1).getY() == pageContainer.getY() ? mid : mid + 1;
			else if (y < pageContainer.getY())
				high = mid - 1;
			else
				low = mid + 1;
		}

		return low + 1;
	}

	@Override
	public double getPageScale(PDFViewerBean bean, int pageIndex) {
		// The scale comes from the pair, so both pages of a row are sized together.
		return computePairScale(bean, pageIndex);
	}

	/** A page alone in its row is laid out two pages wide. */
	@Override
	protected Dimension computePairSize(PDFViewerBean bean, int zeroBaseIndex, double zoom) {
		Dimension size = super.computePairSize(bean, zeroBaseIndex, zoom);
		// A page is alone when it is not a right page and the next page either does not exist or
		// is also not a right page. Example: index 4 of five pages reaches the end, so its width
		// doubles.
		if (!isRightPage(zeroBaseIndex) && (zeroBaseIndex + 1 == bean.getPageCount() || !isRightPage(zeroBaseIndex + 1)))
			size.width *= 2;
		return size;
	}

	@Override
	protected Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom) {
		double contentWidth = 0;
		double contentHeight = 0;

		Container contentPanel = bean.getRootPane().getContentPane();
		SpacingProvider gl = (SpacingProvider) contentPanel.getLayout();

		// Steps by two so that each iteration measures one row; startIndex equals n because n is
		// always even.
		for (int n = 0; n < contentPanel.getComponentCount(); n += 2) {
			int startIndex = (n / 2) * 2;

			AnnotationContainer topPage = (AnnotationContainer) contentPanel.getComponent(n);
			IPDFPage topPDFPage = topPage.getPDFPage();

			double topPageWidth = topPDFPage.getDisplayWidth();
			double topPageHeight = topPDFPage.getDisplayHeight();

			AnnotationContainer bottomPage = null;

			// bottomPage is the right page
			if ((startIndex + 1) < contentPanel.getComponentCount())
				bottomPage = (AnnotationContainer) contentPanel.getComponent(startIndex + 1);
			else
				// No right page: use the left page for both
				bottomPage = topPage;

			IPDFPage bottomPDFPage = bottomPage.getPDFPage();
			double bottomPageWidth = bottomPDFPage.getDisplayWidth();
			double bottomPageHeight = bottomPDFPage.getDisplayHeight();

			// Radians are rounded to whole degrees; 90 or 270 swap the left page's sides.
			int nRotation = (int) Math.floor(topPage.getRotation() / Math.PI * 180 + 0.5);
			if (nRotation % 180 != 0) {
				double aux = topPageWidth;
				topPageWidth = topPageHeight;
				topPageHeight = aux;
			}

			double width, height;
			nRotation = (int) Math.floor(bottomPage.getRotation() / Math.PI * 180 + 0.5);
			if (nRotation % 180 != 0) {
				// A rotated right page contributes its height to the row width and its width to
				// the row height.
				width = topPageWidth + bottomPageHeight;
				height = Math.max(topPageHeight, bottomPageWidth);
			} else {
				// Sum of the widths, max of the heights
				width = topPageWidth + bottomPageWidth;
				height = Math.max(topPageHeight, bottomPageHeight);
			}

			width *= LayoutConstants.SCALE_FACTOR;
			height *= LayoutConstants.SCALE_FACTOR;

			Insets topInsets = topPage.getInsets();
			Insets bottomInsets = bottomPage.getInsets();

			// The horizontal insets of both pages add up because the pages sit side by side; the
			// vertical insets take the larger of the two because the pages share the row.
			int hInsets = topInsets.left + topInsets.right + bottomInsets.left + bottomInsets.right;
			int vInsets = Math.max(topInsets.top + topInsets.bottom, bottomInsets.top + bottomInsets.bottom);

			contentWidth = Math.max(contentWidth, width * zoom / 100.0 + gl.getHGap() * 2 + hInsets);

			contentHeight += height * zoom / 100.0 + gl.getVGap() + vInsets;
		}

		// A final gap follows the last row.
		contentHeight += gl.getVGap();
		
		return new Dimension((int) contentWidth, (int) contentHeight);
	}

	@Override
	public boolean shouldRepaint(PDFViewerBean bean, int oldZeroBasedPageIndex, int newZeroBasedPageIndex) {
		return false;
	}

	@Override
	public int getColumnSpan(int currentZeroBasedPageIndex) {
		return 2;
	}

	@Override
	public int getRowSpan(int currentZeroBasedPageIndex) {
		return 2;
	}

	@Override
	public boolean isContinuous() {
		return true;
	}
}
