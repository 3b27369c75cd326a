/*
 * Runs the single-page view. The content pane holds one child per page, with child index equal to
 * the zero-based page index, and a MarginCardLayout shows one child at a time. Navigation switches
 * the visible child through that layout and then scrolls inside it. showTarget switches only when
 * another page is showing, and lays the pane out at once so the page has its place before an
 * offset is scrolled to. The content size is the zoomed page plus the layout's gaps and the page
 * insets.
 */
package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Shows one page at a time through MarginCardLayout.
 */
public class SinglePageMode extends PageViewMode {

	@Override
	public int getLayoutType() {
		return 1;
	}

	@Override
	public void scrollToPage(PDFViewerBean bean, int targetZeroBasedPageIndex) {
		Container contentPane = bean.getRootPane().getContentPane();
		MarginCardLayout layout = (MarginCardLayout) contentPane.getLayout();
		// A non-temporary switch hides only the page shown before.
		layout.showPage(contentPane, targetZeroBasedPageIndex, false);
		// The new page is shown from its top, whatever the scroll position was on the old one.
		bean.getScrollPane().getVerticalScrollBar().setValue(0);
		updateCurrentPage(bean, targetZeroBasedPageIndex);
		// Lays the pane out so the newly visible child gets its location.
		contentPane.doLayout();
	}

	@Override
	public void goToPage(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		// The same as the animated path, with animation off.
		goToPageOffsetAnimated(bean, targetZeroBasedPageIndex, xOffset, yOffset, false);
	}

	@Override
	public void goToPageOffsetAnimated(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset,
			boolean animate) {
		LayoutConstants page = showTarget(bean, targetZeroBasedPageIndex);
		scrollToOffset(page, bean.getScrollPane(), xOffset, yOffset, animate);
	}

	@Override
	public void goToPageOffset(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		LayoutConstants page = showTarget(bean, targetZeroBasedPageIndex);
		MarginCardLayout layout = (MarginCardLayout) bean.getRootPane().getContentPane().getLayout();
		// Unlike the animated path, this passes the layout's horizontal and vertical gaps to the
		// scroll helper.
		scrollToOffsetWithMargins(page, bean.getScrollPane(), xOffset, yOffset, layout.getHGap(), layout.getVGap());
	}

	private LayoutConstants showTarget(PDFViewerBean bean, int targetZeroBasedPageIndex) {
		Container contentPane = bean.getRootPane().getContentPane();
		MarginCardLayout layout = (MarginCardLayout) contentPane.getLayout();
		// The switch and layout are skipped when the target is already visible, so repeated offset
		// jumps on one page keep its layout.
		if (layout.getVisibleIndex(contentPane) != targetZeroBasedPageIndex) {
			layout.showPage(contentPane, targetZeroBasedPageIndex, false);
			// Called directly, not through invalidation, so the component's position is current
			// before the caller scrolls to an offset in it.
			layout.layoutContainer(contentPane);
		}
		// Every page child must be a LayoutConstants, or this cast throws.
		return (LayoutConstants) contentPane.getComponent(targetZeroBasedPageIndex);
	}

	@Override
	public int getPageAtY(PDFViewerBean bean, int y) {
		Container contentPane = bean.getRootPane().getContentPane();
		// y is ignored: with one page showing, every height belongs to the visible page. The +1
		// makes the index 1-based.
		return ((MarginCardLayout) contentPane.getLayout()).getVisibleIndex(contentPane) + 1;
	}

	@Override
	public double getPageScale(PDFViewerBean bean, int zeroBaseIndex) {
		return computeSingleScale(bean, zeroBaseIndex);
	}

	@Override
	protected Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom) {
		Container contentPane = bean.getRootPane().getContentPane();
		// Cast to SpacingProvider, so any layout that reports gaps will do.
		SpacingProvider gl = (SpacingProvider) contentPane.getLayout();
		AnnotationContainer page = (AnnotationContainer) contentPane.getComponent(startPage);
		Dimension size = getUnscaledSize(page);
		Insets insets = page.getInsets();
		// The zoom is a percentage. For example, a 600×800 page at zoom 150 with gaps 10 and zero
		// insets gives 600*1.5+20 = 920 by 800*1.5+20 = 1220; fractions are truncated.
		return new Dimension((int) (size.width * zoom / 100.0 + gl.getHGap() * 2 + insets.left + insets.right),
				(int) (size.height * zoom / 100.0 + gl.getVGap() * 2 + insets.top + insets.bottom));
	}

	/** Under a fit zoom, pages of another size need another zoom. */
	@Override
	public boolean shouldRepaint(PDFViewerBean bean, int oldZeroBasedPageIndex, int newZeroBasedPageIndex) {
		// Other zoom modes keep the zoom whatever the page size, so they never need this repaint.
		if (bean.getZoomMode() != PDFViewerBean.ZOOMMODE_FITPAGE && bean.getZoomMode() != PDFViewerBean.ZOOMMODE_FITWIDTH)
			return false;
		// getPageView takes a 1-based number, hence the +1. Without both views, nothing is
		// compared.
		if (oldZeroBasedPageIndex == newZeroBasedPageIndex || bean.getPageView(oldZeroBasedPageIndex + 1) == null
				|| bean.getPageView(newZeroBasedPageIndex + 1) == null)
			return false;
		// For example, going from a 612×792 page to an 842×595 page needs a repaint; going between
		// two 612×792 pages does not.
		return !bean.getPageView(oldZeroBasedPageIndex + 1).getSize()
				.equals(bean.getPageView(newZeroBasedPageIndex + 1).getSize());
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
		// Pages are not stacked for scrolling; one page at a time.
		return false;
	}
}
