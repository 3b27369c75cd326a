package com.solvalio.pdfViewer.pagelayout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * A way of laying out the page views in the viewer (continuous, single page, facing...). The
 * viewer asks it which page is at a height, how far the next and previous page are, how to show
 * and scroll to a page and which zoom fits a page. Page numbers are 1-based where the viewer
 * passes them (getNextStep, getPreviousStep, needsRezoom), page indices 0-based elsewhere.
 */
public abstract class PageViewMode {
	private static final int ANIMATION_STEPS = 8;
	private static final int ANIMATION_DELAY = 15;
	private static final double MAX_SCALE = 6400;

	/** One of the viewer's PAGEMODE_ constants. */
	public abstract int getLayoutType();

	public int getMode() {
		return getLayoutType();
	}

	/** Shows the page at the index, scrolled to its top. */
	public abstract void scrollToPage(PDFViewerBean bean, int targetZeroBasedPageIndex);

	public void showPage(PDFViewerBean bean, int targetZeroBasedPageIndex) {
		scrollToPage(bean, targetZeroBasedPageIndex);
	}

	public abstract void goToPage(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset);

	public abstract void goToPageOffsetAnimated(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset,
			int yOffset, boolean animate);

	public abstract void goToPageOffset(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset);

	/** Scrolls to an offset inside the page, keeping the layout's margins in view. */
	public void scrollTo(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset) {
		goToPageOffset(bean, targetZeroBasedPageIndex, xOffset, yOffset);
	}

	public void scrollToAnimated(PDFViewerBean bean, int targetZeroBasedPageIndex, int xOffset, int yOffset,
			boolean animate) {
		goToPageOffsetAnimated(bean, targetZeroBasedPageIndex, xOffset, yOffset, animate);
	}

	/** @return the 1-based number of the page at the height y of the content pane */
	public abstract int getPageAtY(PDFViewerBean bean, int y);

	/** Zoom, in percent, that fits the page as the viewer's zoom mode asks (fit page or width). */
	public abstract double getPageScale(PDFViewerBean bean, int zeroBaseIndex);

	public double getFitScale(PDFViewerBean bean, int zeroBaseIndex) {
		return getPageScale(bean, zeroBaseIndex);
	}

	/** Size of the content pane showing startPage at the zoom (in percent). */
	protected abstract Dimension computeContentSize(PDFViewerBean bean, int startPage, double zoom);

	/** Whether moving from one page to another changes what a fit zoom must be. */
	public abstract boolean shouldRepaint(PDFViewerBean bean, int oldZeroBasedPageIndex, int newZeroBasedPageIndex);

	public boolean needsRezoom(PDFViewerBean bean, int newPageNumber, int oldPageNumber) {
		return shouldRepaint(bean, oldPageNumber - 1, newPageNumber - 1);
	}

	/** Pages to move forward from the page at the index. */
	public abstract int getColumnSpan(int currentZeroBasedPageIndex);

	/** Pages to move back from the page at the index. */
	public abstract int getRowSpan(int currentZeroBasedPageIndex);

	public int getNextStep(int pageNumber) {
		return getColumnSpan(pageNumber - 1);
	}

	public int getPreviousStep(int pageNumber) {
		return getRowSpan(pageNumber - 1);
	}

	/** Whether the page at the index is shown on the right of a pair. */
	public boolean isRightPage(int zeroBasedPageIndex) {
		return getColumnSpan(zeroBasedPageIndex) > 1 && zeroBasedPageIndex % 2 == 1;
	}

	public abstract boolean isContinuous();

	/** Makes the page at the index the viewer's current page. */
	protected void updateCurrentPage(PDFViewerBean bean, int zeroBasedPageIndex) {
		bean.getToolbar().getjtfPage().setText(Integer.toString(zeroBasedPageIndex + 1));
	}

	/** Scrolls so that the point (xOffset, yOffset) of the page is at the top left of the view. */
	protected void scrollToOffset(LayoutConstants page, JScrollPane scrollPane, int xOffset, int yOffset,
			boolean animate) {
		scrollToPosition(scrollPane, page.getX() + xOffset, page.getY() + yOffset, animate);
	}

	protected void scrollToOffsetWithMargins(LayoutConstants page, JScrollPane scrollPane, int xOffset, int yOffset,
			int hMargin, int vMargin) {
		scrollToPosition(scrollPane, page.getX() + xOffset - hMargin, page.getY() + yOffset - vMargin, false);
	}

	private void scrollToPosition(JScrollPane scrollPane, final int x, final int y, boolean animate) {
		final JScrollBar hBar = scrollPane.getHorizontalScrollBar();
		final JScrollBar vBar = scrollPane.getVerticalScrollBar();
		scrollPane.getViewport().validate();
		if (!animate) {
			hBar.setValue(x);
			vBar.setValue(y);
			return;
		}
		final Point from = new Point(hBar.getValue(), vBar.getValue());
		final Timer timer = new Timer(ANIMATION_DELAY, null);
		timer.addActionListener(new ActionListener() {
			private int step = 0;

			public void actionPerformed(ActionEvent e) {
				step++;
				hBar.setValue(from.x + (x - from.x) * step / ANIMATION_STEPS);
				vBar.setValue(from.y + (y - from.y) * step / ANIMATION_STEPS);
				if (step >= ANIMATION_STEPS)
					timer.stop();
			}
		});
		timer.start();
	}

	/** Unzoomed size of the page view at the index, turned as the view is. */
	protected static Dimension getUnscaledSize(AnnotationContainer page) {
		IPDFPage pdfPage = page.getPDFPage();
		double width = pdfPage.getDisplayWidth();
		double height = pdfPage.getDisplayHeight();
		int nRotation = (int) Math.floor(page.getRotation() / Math.PI * 180 + 0.5);
		if (nRotation % 180 != 0) {
			double aux = width;
			width = height;
			height = aux;
		}
		return new Dimension((int) Math.ceil(width * LayoutConstants.SCALE_FACTOR),
				(int) Math.ceil(height * LayoutConstants.SCALE_FACTOR));
	}

	/** Fit zoom of one page alone. */
	protected double computeSingleScale(PDFViewerBean bean, int zeroBaseIndex) {
		Container contentPane = bean.getRootPane().getContentPane();
		AnnotationContainer page = (AnnotationContainer) contentPane.getComponent(zeroBaseIndex);
		Dimension size = getUnscaledSize(page);
		Insets insets = page.getInsets();
		return fitScale(bean, size.width, size.height, insets.left + insets.right, insets.top + insets.bottom);
	}

	/**
	 * Size at the zoom (in percent) of the page at the index and, when it is shown in a pair, the
	 * other page of the pair: the widths side by side, the taller height, insets included.
	 */
	protected Dimension computePairSize(PDFViewerBean bean, int zeroBaseIndex, double zoom) {
		Container contentPane = bean.getRootPane().getContentPane();
		int left = isRightPage(zeroBaseIndex) ? zeroBaseIndex - 1 : zeroBaseIndex;
		int right = left + 1 < contentPane.getComponentCount() && isRightPage(left + 1) ? left + 1 : left;
		double width = 0;
		double height = 0;
		for (int i = left; i <= right; i++) {
			AnnotationContainer page = (AnnotationContainer) contentPane.getComponent(i);
			Dimension size = getUnscaledSize(page);
			Insets insets = page.getInsets();
			width += size.width * zoom / 100.0 + insets.left + insets.right;
			height = Math.max(height, size.height * zoom / 100.0 + insets.top + insets.bottom);
		}
		return new Dimension((int) Math.round(width), (int) Math.round(height));
	}

	/** Fit zoom of the pair of pages the page at the index is shown in. */
	protected double computePairScale(PDFViewerBean bean, int zeroBaseIndex) {
		Dimension insets = computePairSize(bean, zeroBaseIndex, 0);
		Dimension full = computePairSize(bean, zeroBaseIndex, 100);
		return fitScale(bean, full.width - insets.width, full.height - insets.height, insets.width, insets.height);
	}

	private double fitScale(PDFViewerBean bean, double width, double height, int hInsets, int vInsets) {
		SpacingProvider spacing = (SpacingProvider) bean.getRootPane().getContentPane().getLayout();
		Dimension view = bean.getScrollPane().getViewport().getExtentSize();
		double availableWidth = view.width - spacing.getHGap() * 2 - hInsets;
		double availableHeight = view.height - spacing.getVGap() * 2 - vInsets;
		double scale = availableWidth / width;
		if (bean.getZoomMode() == PDFViewerBean.ZOOMMODE_FITPAGE)
			scale = Math.min(scale, availableHeight / height);
		return Math.max(1, Math.min(MAX_SCALE, scale * 100));
	}
}
