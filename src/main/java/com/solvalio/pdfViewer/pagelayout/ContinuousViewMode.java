/*
 * Arranges the document as a single column of pages in one scrolling canvas, one page per row.
 * Navigation methods find a page's component in the content pane by zero-based index and move the
 * scroll pane's bars. They read the gaps from the content pane's PageGridLayout, so that layout
 * must be installed or the casts throw ClassCastException. getPageAtY maps a canvas y back to a
 * one-based page number, and computeContentSize sums every page's zoomed size so the canvas can
 * hold the whole column.
 */
package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdf.common.PageGridLayout;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class ContinuousViewMode extends PageViewMode {

	@Override
	public int getLayoutType() {
		// Layout type code 0 identifies this mode; the facing modes return 2 and 3.
		return 0;
	}

	@Override
	public void scrollToPage(PDFViewerBean bean, int targetZeroBasedPageIndex) {
		Component targetPageContainer = bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		PageGridLayout pgl = (PageGridLayout) bean.getRootPane().getContentPane().getLayout();
		
		// Subtracting one vertical gap keeps the gap above the page in view, so the page's top
		// edge is not flush with the viewport.
		bean.getScrollPane().getVerticalScrollBar().setValue(targetPageContainer.getY() - pgl.getVGap());
	}

	/**
	 * Go to the specified page
	 * 
	 * @param bean
	 * @param targetPageIndex
	 *            0-Based Target page index
	 */
	public void goToPage(PDFViewerBean bean, int targetPageIndex, int xOffset, int yOffset) {
		goToPageOffsetAnimated(bean, targetPageIndex, xOffset, yOffset, false);
	}

	/**
	 * Go to page with offset and animation if requested
	 * 
	 * @param bean
	 * @param targetPageIndex
	 * @param xOffset
	 * @param yOffset
	 * @param animate
	 */
	public void goToPageOffsetAnimated(PDFViewerBean bean, int targetPageIndex, int xOffset, int yOffset, boolean animate) {
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetPageIndex);

		scrollToOffset(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, animate);
	}

	public void goToPageOffset(PDFViewerBean bean, int targetPageIndex, int xOffset, int yOffset) {
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetPageIndex);

		PageGridLayout pgl = (PageGridLayout) bean.getRootPane().getContentPane().getLayout();

		int vMargin = pgl.getVGap();
		int hMargin = pgl.getHGap();

		scrollToOffsetWithMargins(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, hMargin, vMargin);
	}

	/**
	 * Binary search on the pages to get the page matching the provided y value
	 * on screen
	 * 
	 * @param bean
	 * @param y
	 * @return 1-based page number
	 */
	public int getPageAtY(PDFViewerBean bean, int y) {
		Container contentPanel = bean.getRootPane().getContentPane();
		PageGridLayout pgl = (PageGridLayout) bean.getRootPane().getContentPane().getLayout();
		int vMargin = pgl.getVGap();

		// A y at or above the first page's top, which includes the top gap, counts as page 1.
		if (y <= contentPanel.getComponent(0).getY())
			return 1;

		int low = 0;
		int high = contentPanel.getComponentCount() - 1;

		while (low < high) {
			int mid = (low + high) / 2;

			Component pageContainer = contentPanel.getComponent(mid);
			// Each page claims the band from just below its own top down through the gap beneath
			// it. Example: a page at y 10, 100 high, with a gap of 10 owns (10, 120], so y 150
			// belongs to the next page, which starts at 120.
			if (y > pageContainer.getY() && y <= pageContainer.getY() + pageContainer.getHeight() + vMargin)
				return mid + 1;
			else if (y <= pageContainer.getY())
				high = mid - 1;
			else
				low = mid + 1;
		}

		// When the range narrows to one index without a direct hit, that index is taken as the
		// page and converted to one-based.
		return low + 1;
	}

	public double getPageScale(PDFViewerBean bean, int zeroBaseIndex) {
		// Each page is scaled on its own, since every row holds only one page.
		return computeSingleScale(bean, zeroBaseIndex);
	}

	/**
	 * Compute the size for the canvas that contains the document's pages
	 */
	@Override
	protected Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom) {
		double contentWidth = 0;
		double contentHeight = 0;

		Container contentPanel = bean.getRootPane().getContentPane();
		SpacingProvider gl = (SpacingProvider) contentPanel.getLayout();

		for (int n = 0; n < contentPanel.getComponentCount(); n++) {
			AnnotationContainer topPage = (AnnotationContainer) bean.getRootPane().getContentPane().getComponent(n);
			IPDFPage topPDFPage = topPage.getPDFPage();

			double topPageWidth = topPDFPage.getDisplayWidth();
			double topPageHeight = topPDFPage.getDisplayHeight();

			// Rotation is held in radians; it is rounded to whole degrees, and a quarter or
			// three-quarter turn (90 or 270) swaps width and height.
			int nRotation = (int) Math.floor(topPage.getRotation() / Math.PI * 180 + 0.5);
			if (nRotation % 180 != 0) {
				topPageWidth = topPDFPage.getDisplayHeight();
				topPageHeight = topPDFPage.getDisplayWidth();
			}

			topPageWidth *= LayoutConstants.SCALE_FACTOR;
			topPageHeight *= LayoutConstants.SCALE_FACTOR;

			Insets topInsets = topPage.getInsets();

			// Zoom is a percentage: at 150, a scaled page 600 high adds 900, plus one gap, plus
			// its top and bottom insets. The width keeps the widest page plus a gap on each side.
			contentHeight += topPageHeight * zoom / 100.0 + gl.getVGap() + topInsets.top + topInsets.bottom;

			contentWidth = Math.max(contentWidth, topPageWidth * zoom / 100.0 + gl.getHGap() * 2 + topInsets.left
					+ topInsets.right);
		}

		// One more gap closes the column below the last page, so n pages yield n + 1 gaps.
		contentHeight += gl.getVGap();
		
		return new Dimension((int) contentWidth, (int) contentHeight);
	}

	@Override
	public boolean shouldRepaint(PDFViewerBean bean, int oldZeroBasedPageIndex, int newZeroBasedPageIndex) {
		return false;
	}

	@Override
	public int getColumnSpan(int currentZeroBasedPageIndex) {
		return 1;
	}

	@Override
	public int getRowSpan(int currentZeroBasedPageIndex) {
		return 1;
	}
	
	@Override
	public boolean isContinuous() {
		return true;
	}


}
