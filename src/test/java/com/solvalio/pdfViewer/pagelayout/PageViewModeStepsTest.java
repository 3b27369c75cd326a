/*
 * Checks that each page view mode reports its PDFViewerBean page-mode constant. It also checks the
 * pairing arithmetic of the facing and cover modes: where a pair starts, whether a page is the
 * right page, and how far next and previous move.
 */
package com.solvalio.pdfViewer.pagelayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfViewer.PDFViewerBean;

class PageViewModeStepsTest {

	@Test
	void eachModeAnswersTheViewersPageMode() {
		assertEquals(PDFViewerBean.PAGEMODE_CONTINUOUS, new ContinuousViewMode().getMode());
		assertEquals(PDFViewerBean.PAGEMODE_SINGLEPAGE, new SinglePageMode().getMode());
		assertEquals(PDFViewerBean.PAGEMODE_FACING, new FacingPageMode().getMode());
		assertEquals(PDFViewerBean.PAGEMODE_FACING_CONTINUOUS, new FacingContinuousMode().getMode());
		assertEquals(PDFViewerBean.PAGEMODE_COVER, new CoverPageMode().getMode());
		assertEquals(PDFViewerBean.PAGEMODE_COVER_CONTINUOUS, new CoverContinuousMode().getMode());
	}

	@Test
	void facingPairsStartAtEvenPages() {
		// Facing pairs are 0-1, 2-3 and so on: a pair starts at the even page at or below the
		// given page, the odd page is the right page, and from page 1 the next step is 2.
		FacingPageMode facing = new FacingPageMode();
		assertEquals(0, facing.getPairStart(1));
		assertEquals(2, facing.getPairStart(2));
		assertEquals(2, facing.getPairStart(3));
		assertTrue(facing.isRightPage(1));
		assertFalse(facing.isRightPage(2));
		assertEquals(2, facing.getNextStep(1));
	}

	@Test
	void coverPagesStandAloneAndPairAfter() {
		// The cover is page 0 alone, then the pairs are 1-2 and 3-4, so page 2 is a right page and
		// page 1 a left one.
		CoverPageMode cover = new CoverPageMode();
		assertEquals(0, cover.getPairStart(0));
		assertEquals(1, cover.getPairStart(2));
		assertEquals(3, cover.getPairStart(4));
		assertTrue(cover.isRightPage(2));
		assertFalse(cover.isRightPage(1));
		assertEquals(1, cover.getPreviousStep(2), "from the first pair one step back reaches the cover");
		assertFalse(new CoverContinuousMode().isRightPage(0));
		// Single page mode always advances one page, here from page 5.
		assertEquals(1, new SinglePageMode().getNextStep(5));
	}
}
