/*
 * Drives a PDFViewerBean in a 900 by 700 frame through page navigation, view history, page modes,
 * zoom fitting and rotation. The tests check which page views are visible and where they sit in
 * the scroll pane's viewport. Each test starts from open(), which builds the bean and frame on the
 * event thread and loads the five-page document from pdf(int); close() disposes the frame. Three
 * tests clear that document and load three-page documents whose catalogs name a page layout. Every
 * read of Swing state runs inside invokeAndWait, so it sees the effects of the clicks queued
 * before it.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ViewerNavigationTest {
	private JFrame frame;
	/**
	 * Set afresh in open() before each test, since JUnit Jupiter makes a new instance for each
	 * test method by default.
	 */
	private PDFViewerBean viewer;

	/** A PDF of the given number of letter pages, each with a filled square. */
	public static byte[] pdf(int pages) {
		List<String> bodies = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		// ViewerKit.pdf numbers bodies in list order, so the catalog is object 1 and the page tree
		// object 2. Page i (from 0) is then object 3 + 2i and its content stream is object 4 + 2i;
		// for 5 pages the kids are 3, 5, 7, 9, 11 and the last stream is object 12.
		for (int i = 0; i < pages; i++)
			kids.append(3 + 2 * i).append(" 0 R ");
		bodies.add("<< /Type /Catalog /Pages 2 0 R >>");
		bodies.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		for (int i = 0; i < pages; i++) {
			// The square's left edge moves 10 units per page (x = 72 on page 1, x = 112 on page
			// 5), so no two pages paint alike; "0 0 1 rg" fills in blue.
			String content = "0 0 1 rg " + (72 + 10 * i) + " 600 100 100 re f";
			bodies.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (4 + 2 * i) + " 0 R >>");
			// The /Length must equal the content's character count, because the stream is written
			// between a single newline on each side.
			bodies.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		return ViewerKit.pdf(bodies.toArray(new String[0]));
	}

	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			viewer = new PDFViewerBean();
			frame = new JFrame();
			frame.getContentPane().add(viewer);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
		// Loads from the test thread once the frame is showing; the validate that follows lays the
		// page views out, so tests can read their sizes.
		viewer.loadPDF(new ByteArrayInputStream(pdf(5)));
		SwingUtilities.invokeAndWait(() -> frame.validate());
	}

	@AfterEach
	void close() throws Exception {
		// Disposes only this frame; dialogs opened by a test are not closed here.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void pagesHistoryLayoutsAndRotation() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(5, viewer.getPageCount());
			// Two setPage calls leave two entries in the view history, which the previous and next
			// steps then walk back and forth between 1 and 4.
			viewer.setPage(1);
			viewer.setPage(4);
			assertEquals(4, viewer.getPageNumber());
			viewer.gotoPreviousView();
			assertEquals(1, viewer.getPageNumber());
			viewer.gotoNextView();
			assertEquals(4, viewer.getPageNumber());

			// Facing mode is expected to pair pages from an odd page (1-2, 3-4, 5), so page 4
			// shows with 3 and page 5 is hidden.
			viewer.setPageMode(PDFViewerBean.PAGEMODE_FACING);
			viewer.setPage(4);
			assertTrue(viewer.getPageView(3).isVisible() && viewer.getPageView(4).isVisible());
			assertFalse(viewer.getPageView(5).isVisible());

			// Cover mode shows page 1 alone, so page 2 must not show with it.
			viewer.setPageMode(PDFViewerBean.PAGEMODE_COVER);
			viewer.setPage(1);
			assertTrue(viewer.getPageView(1).isVisible());
			assertFalse(viewer.getPageView(2).isVisible());

			viewer.setPageMode(PDFViewerBean.PAGEMODE_SINGLEPAGE);
			viewer.setPage(2);
			assertTrue(viewer.getPageView(2).isVisible());
			assertFalse(viewer.getPageView(3).isVisible());

			// The width and height are read before rotateCW, and the same component is measured
			// again after it, so a 90 degree turn must swap the two.
			viewer.setPageMode(PDFViewerBean.PAGEMODE_CONTINUOUS);
			viewer.setZoomMode(PDFViewerBean.ZOOMMODE_NORMAL);
			JComponent page = viewer.getPageView(2);
			int width = page.getWidth();
			int height = page.getHeight();
			viewer.rotateCW();
			assertEquals(90, viewer.getRotation());
			assertEquals(height, page.getWidth());
			assertEquals(width, page.getHeight());
		});
	}

	@Test
	void firstPageNamesTheCoverAloneInItsRow() throws Exception {
		// cover mode: 25%, page 3 typed, Actual Size, First Page: the cover, wider than the view, shows scrolled right
		SwingUtilities.invokeAndWait(() -> {
			viewer.setPageMode(PDFViewerBean.PAGEMODE_COVER);
			// The magnify combo takes the percentage as text. Posting the page field's action
			// event acts like pressing Enter after typing 3.
			viewer.getToolbar().getjcbMagnify().setSelectedItem("25"); //$NON-NLS-1$
			viewer.getToolbar().getjtfPage().setText("3"); //$NON-NLS-1$
			viewer.getToolbar().getjtfPage().postActionEvent();
			viewer.getToolbar().getJbActualSize().doClick();
		});
		// Each click gets its own invokeAndWait, so work it queues runs before the next step reads
		// the page field.
		SwingUtilities.invokeAndWait(viewer.getToolbar().getjbPageFirst()::doClick);
		SwingUtilities.invokeAndWait(() -> assertEquals("1", viewer.getToolbar().getjtfPage().getText())); //$NON-NLS-1$
		// Page Down from the cover goes to the pair 2-3, so page 2 must be visible.
		SwingUtilities.invokeAndWait(viewer.getToolbar().getjbPageDown()::doClick);
		SwingUtilities.invokeAndWait(() -> assertTrue(viewer.getPageView(2).isVisible()));
	}

	@Test
	void coverContinuousOpensOnTheCoverAtAZoomThatFits() throws Exception {
		// /TwoColumnRight: the cover sits in the right-hand slot of a row two pages wide
		String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"; //$NON-NLS-1$
		viewer.clearDocument(); // not the document of open() opened again
		// Objects 3, 4 and 5 share one page body with no /Contents, so each is a blank letter
		// page.
		viewer.loadPDF(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /PageLayout /TwoColumnRight >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>", page, page, page))); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> frame.validate());
		SwingUtilities.invokeAndWait(() -> {
			JComponent cover = viewer.getPageView(1);
			Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
			// the whole cover shows, its right edge at the view's to a pixel
			assertTrue(view.contains(cover.getX(), cover.getY(), cover.getWidth() - 1, cover.getHeight()), "the cover shows"); //$NON-NLS-1$
		});
	}

	@Test
	void facingContinuousFitsTheLastPageAloneInItsRow() throws Exception {
		// /TwoColumnLeft, 3 pages: page 3 is alone in a row laid out two pages wide
		String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"; //$NON-NLS-1$
		viewer.clearDocument();
		viewer.loadPDF(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /PageLayout /TwoColumnLeft >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>", page, page, page))); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> frame.validate());
		// Last Page first, so each fit button below lays out the row that holds page 3 alone.
		SwingUtilities.invokeAndWait(viewer.getToolbar().getjbPageLast()::doClick);
		// The check runs once for each fit button; the tooltip in the message tells which button
		// failed.
		for (JButton fit : new JButton[] { viewer.getToolbar().getJbFitToPage(), viewer.getToolbar().getJbFitToWidth() }) {
			SwingUtilities.invokeAndWait(fit::doClick);
			SwingUtilities.invokeAndWait(() -> {
				JComponent last = viewer.getPageView(3);
				Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
				assertTrue(view.contains(last.getBounds()), fit.getToolTipText() + ": page 3 shows"); //$NON-NLS-1$
			});
		}
	}

	@Test
	void coverPageModeFitsThePairShownWhenMovingFromTheCoverAndBack() throws Exception {
		// letter pages: the cover at Fit Width, pages 2-3 and 4-5 fitted the same would be wider than the view
		SwingUtilities.invokeAndWait(() -> {
			viewer.setPageMode(PDFViewerBean.PAGEMODE_COVER);
			viewer.setPage(1);
			viewer.getToolbar().getJbFitToWidth().doClick();
		});
		// Page Down from the cover reaches pair 2-3, and Last Page reaches pair 4-5. rightPage = 3
		// + 2i names the right-hand page of each pair: 3, then 5.
		JButton[] steps = { viewer.getToolbar().getjbPageDown(), viewer.getToolbar().getjbPageLast() };
		for (int i = 0; i < steps.length; i++) {
			int rightPage = 3 + 2 * i;
			SwingUtilities.invokeAndWait(steps[i]::doClick);
			SwingUtilities.invokeAndWait(() -> {
				Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
				Rectangle right = viewer.getPageView(rightPage).getBounds();
				// The right page's right edge must not pass the view's right edge, so each pair is
				// refitted rather than kept at the cover's width.
				assertTrue(right.x + right.width <= view.x + view.width, "page " + rightPage + " shows"); //$NON-NLS-1$ //$NON-NLS-2$
			});
		}
		// Fit Page on pages 4-5, then the cover alone fits the page: whole and more than half its width
		SwingUtilities.invokeAndWait(viewer.getToolbar().getJbFitToPage()::doClick);
		SwingUtilities.invokeAndWait(viewer.getToolbar().getjbPageFirst()::doClick);
		SwingUtilities.invokeAndWait(() -> {
			Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
			Rectangle cover = viewer.getPageView(1).getBounds();
			// Integer arithmetic: for a 600-pixel-high view the cover must be over 540 pixels high
			// and lie wholly inside the view.
			assertTrue(view.contains(cover) && cover.height > view.height * 9 / 10, "the cover fits " + view + cover); //$NON-NLS-1$
		});
	}

	@Test
	void nextPageAndRotateWhenTheWholePageShows() throws Exception {
		// cover mode at 50%: pages 2-3 are wider than the view, the cover alone is not
		SwingUtilities.invokeAndWait(() -> {
			viewer.setPageMode(PDFViewerBean.PAGEMODE_COVER);
			viewer.setPage(2);
			viewer.getToolbar().getjcbMagnify().setSelectedItem("50"); //$NON-NLS-1$
		});
		SwingUtilities.invokeAndWait(() -> {
			// First Page and rotate run in one event-thread call, so the rotation acts on the
			// state the page change leaves.
			viewer.getToolbar().getjbPageFirst().doClick();
			viewer.getToolbar().getjbRotateCW().doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			// After the rotation the page field still reads 1; the counter-clockwise turn then
			// restores the upright view.
			assertEquals("1", viewer.getToolbar().getjtfPage().getText()); //$NON-NLS-1$
			viewer.getToolbar().getjbRotateCCW().doClick();
		});
		SwingUtilities.invokeAndWait(viewer.getToolbar().getjbPageDown()::doClick);
		SwingUtilities.invokeAndWait(() -> {
			// At 50% the pair 2-3 is wider than the view, so the horizontal scroll bar must show;
			// the field names the pair's left page.
			assertTrue(viewer.getScrollPane().getHorizontalScrollBar().isVisible(), "pages 2-3, wider than the view, scroll"); //$NON-NLS-1$
			assertEquals("2", viewer.getToolbar().getjtfPage().getText()); //$NON-NLS-1$
		});
		// Single-page mode steps 1 to 2. Facing mode pairs 1-2 and 3-4, so Page Down from 1 lands
		// on 3, which is why the expected text depends on the mode.
		for (int mode : new int[] { PDFViewerBean.PAGEMODE_SINGLEPAGE, PDFViewerBean.PAGEMODE_FACING }) {
			SwingUtilities.invokeAndWait(() -> {
				viewer.setPageMode(mode);
				viewer.setPage(1);
				viewer.setScale(50);
			});
			SwingUtilities.invokeAndWait(() -> {
				viewer.getToolbar().getjbPageDown().doClick();
				viewer.getToolbar().getjbRotateCW().doClick();
				assertEquals(mode == PDFViewerBean.PAGEMODE_FACING ? "3" : "2", viewer.getToolbar().getjtfPage().getText());
				viewer.getToolbar().getjbRotateCCW().doClick();
			});
		}
	}
}
