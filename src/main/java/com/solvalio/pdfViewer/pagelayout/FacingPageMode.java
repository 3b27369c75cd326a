/*
 * Shows one pair of facing pages at a time instead of a scrolling column. The content pane's
 * PairPageLayout decides which pair is visible. The navigation methods switch pairs through
 * showPair and lay out the pane before the target page's position is used. computeContentSize
 * measures only the visible pair, and shouldRepaint reports whether moving between pages changes
 * the combined size of the pair shown.
 */
package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class FacingPageMode extends PageViewMode {

	@Override
	public int getLayoutType() {
		return 2;
	}
	
	@Override
	public void scrollToPage(PDFViewerBean bean, int targetZeroBasedPageIndex) {
		Container contentPane = bean.getRootPane().getContentPane();

		PairPageLayout pgl = (PairPageLayout) contentPane.getLayout();
		pgl.showPair(contentPane, targetZeroBasedPageIndex, false);

		// A newly shown pair starts at its top, so the vertical bar is reset to 0.
		bean.getScrollPane().getVerticalScrollBar().setValue(0);

		updateCurrentPage(bean, targetZeroBasedPageIndex);
		
		// The pane is laid out at once for the new pair, then the scroll pane is revalidated so
		// its viewport and bars are recomputed for the new content size.
		contentPane.doLayout();
		bean.getScrollPane().revalidate();
	}
	
	@Override
	public int getPageAtY(PDFViewerBean bean, int y) {
		PairPageLayout pgl = (PairPageLayout) bean.getRootPane().getContentPane().getLayout();		
		// Only one pair is on screen, so y is ignored and the first page of the current pair is
		// reported, one-based.
		return pgl.getCurrentPairStart() + 1;
	}
	
	/**
	 * Go to the specified page
	 * 
	 * @param bean
	 * @param targetZeroBasedPageIndex
	 *            0-Based Target page index
	 */
	public void goToPage(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		goToPageOffsetAnimated(bean, targetZeroBasedPageIndex, xOffset, yOffset, false);
	}

	/**
	 * Go to page with offset and animation if requested
	 * 
	 * @param bean
	 * @param targetZeroBasedPageIndex
	 * @param xOffset
	 * @param yOffset
	 * @param animate
	 */
	public void goToPageOffsetAnimated(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset, boolean animate) {
		Container contentPane = bean.getRootPane().getContentPane();
		
		PairPageLayout pgl = (PairPageLayout) contentPane.getLayout();
		
		int currentPairIndex = pgl.getCurrentPairStart();
		
		// The pair is switched only when the target lies outside the current one, so a move within
		// a pair just scrolls. The immediate layoutContainer call gives the newly shown pages real
		// positions before scrollToOffset reads them.
		if (getPairStart(targetZeroBasedPageIndex) != currentPairIndex) {			
			pgl.showPair(contentPane, targetZeroBasedPageIndex, false);
			pgl.layoutContainer(contentPane);
		}
		
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		scrollToOffset(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, animate);
	}

	public void goToPageOffset(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		Container contentPane = bean.getRootPane().getContentPane();
		
		PairPageLayout pgl = (PairPageLayout) contentPane.getLayout();
		
		int currentPairIndex = pgl.getCurrentPairStart();
		
		// This is the same pair switch as the animated path; the scroll that follows is never
		// animated and adds no margins.
		if (getPairStart(targetZeroBasedPageIndex) != currentPairIndex) {			
			pgl.showPair(contentPane, targetZeroBasedPageIndex, false);
			pgl.layoutContainer(contentPane);
		}
		
		LayoutConstants targetPageContainer = (LayoutConstants) bean.getRootPane().getContentPane().getComponent(targetZeroBasedPageIndex);

		scrollToOffset(targetPageContainer, bean.getScrollPane(), xOffset, yOffset, false);
	}

	@Override
	public double getPageScale(PDFViewerBean bean, int pageIndex) {
		return computePairScale(bean, pageIndex);
	}
	
	@Override
	protected Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom) {
		double contentWidth = 0;
		double contentHeight = 0;

		Container contentPanel = bean.getRootPane().getContentPane();
		SpacingProvider gl = (SpacingProvider) contentPanel.getLayout();

		// Content size is dependant on visible pages only
		int startIndex = getPairStart(startPage);
		
		// Only the pair holding startPage is measured. Example: startPage 5 gives pair start 4,
		// with page 4 on the left and page 5 on the right only when isRightPage(5) holds.
		AnnotationContainer topPage = (AnnotationContainer) contentPanel.getComponent(startIndex);
		IPDFPage topPDFPage = topPage.getPDFPage();

		double topPageWidth = topPDFPage.getDisplayWidth();
		double topPageHeight = topPDFPage.getDisplayHeight();

		AnnotationContainer bottomPage = null;

		// bottomPage is the right page
		if ((startIndex + 1) < contentPanel.getComponentCount() && isRightPage(startIndex + 1))
			bottomPage = (AnnotationContainer) contentPanel.getComponent(startIndex + 1);
		else
			// No right page: use the left page for both
			bottomPage = topPage;

		IPDFPage bottomPDFPage = bottomPage.getPDFPage();
		double bottomPageWidth = bottomPDFPage.getDisplayWidth();
		double bottomPageHeight = bottomPDFPage.getDisplayHeight();

		int nRotation = (int) Math.floor(topPage.getRotation() / Math.PI * 180 + 0.5);
		if (nRotation % 180 != 0) {
			double aux = topPageWidth;
			topPageWidth = topPageHeight;
			topPageHeight = aux;
		}
		
		double width, height;
		nRotation = (int) Math.floor(bottomPage.getRotation() / Math.PI * 180 + 0.5);
		if (nRotation % 180 != 0) {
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

		int hInsets = topInsets.left + topInsets.right + bottomInsets.left + bottomInsets.right;
		int vInsets = Math.max(topInsets.top + topInsets.bottom, bottomInsets.top + bottomInsets.bottom);

		contentWidth = Math.max(contentWidth, width * zoom / 100.0 + gl.getHGap() * 2 + hInsets);

		// The single row gets a gap above and below it: height plus two gaps plus the larger
		// vertical insets.
		contentHeight += height * zoom / 100.0 + gl.getVGap() * 2 + vInsets;

		return new Dimension((int) contentWidth, (int) contentHeight);
	}

	/**
	 * Check if the pair size changed between the two pages. Returns true if
	 * the combined sizes of the two pairs differ, otherwise false.
	 */
	@Override
	public boolean shouldRepaint(PDFViewerBean bean, int oldZeroBasedPageIndex, int newZeroBasedPageIndex)
	{
		// Only for zoom modes 1 and 2
		if(bean.getZoomMode() != 1 && bean.getZoomMode() != 2)
		{
			return false;
		}
		
		// The same page, or a different page in the same pair as checked below, leaves the shown
		// pair unchanged.
		if(oldZeroBasedPageIndex == newZeroBasedPageIndex)
		{
			return false;
		}
		
		int oldStartPageIndex = getPairStart(oldZeroBasedPageIndex);
		int newStartPageIndex = getPairStart(newZeroBasedPageIndex);

		
		if(oldStartPageIndex== newStartPageIndex)
		{
			return false;
		}
		
		// getPageView is called with one-based numbers: start + 1 is the left page and start + 2
		// is the right. getSize returns a fresh Dimension, so adding to it below leaves the
		// components untouched.
		Dimension oldSize = bean.getPageView(oldStartPageIndex + 1).getSize();
		Dimension newSize = bean.getPageView(newStartPageIndex + 1).getSize();
		
		// Add the right page of each pair, if any
		if(bean.getPageView(oldStartPageIndex + 2) != null && isRightPage(oldStartPageIndex + 1))
		{
			// Width and height are both summed into a signature of the pair that is compared
			// below; a pair without a right page sums only its left page.
			oldSize.width += bean.getPageView(oldStartPageIndex + 2).getSize().width;
			oldSize.height += bean.getPageView(oldStartPageIndex + 2).getSize().height;
		}
		
		if(bean.getPageView(newStartPageIndex + 2) != null && isRightPage(newStartPageIndex + 1))
		{
			newSize.width += bean.getPageView(newStartPageIndex + 2).getSize().width;
			newSize.height += bean.getPageView(newStartPageIndex + 2).getSize().height;
		}

		// Equal sums mean no repaint is needed; any difference returns true.
		if(oldSize.equals(newSize))
		{
			return false;
		}
		
		return true;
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
		return false;
	}
	
	/**
	 * Index of the first page of the pair: (0,1), (2,3)...
	 * @param startIndex Page index
	 * @return
	 */
	protected int getPairStart(int startIndex)
	{
		// Integer division rounds down to an even index: 5 gives 4, and 4 stays 4.
		return (startIndex / 2) * 2;
	}

}
