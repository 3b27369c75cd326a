/*
 * Places 100 by 200 pages in a 600 by 400 panel under three layout managers and checks page
 * positions, visibility and preferred size. PageGridLayout stacks every page, while PairPageLayout
 * and CoverPageLayout show only the pair that holds a chosen page.
 */
package com.solvalio.pdfViewer.pagelayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.common.PageGridLayout;

class PageLayoutsTest {

	/**
	 * Each page gets both a preferred size and an actual size, and the panel gets a fixed size, so
	 * doLayout has definite numbers to work with.
	 */
	private static JPanel pages(LayoutManager layout, int count) {
		JPanel panel = new JPanel(layout);
		for (int i = 0; i < count; i++) {
			JComponent page = new JPanel();
			page.setPreferredSize(new Dimension(100, 200));
			page.setSize(100, 200);
			panel.add(page);
		}
		panel.setSize(600, 400);
		return panel;
	}

	@Test
	void continuousStacksPagesWithOneGapEach() {
		// Expected values: page 0 at y 10, page 1 at 10 + 200 + 10 = 220, x centred at (600 - 100)
		// / 2 = 250, and a preferred size of 100 + 10 wide by 10 + 3 * 210 = 640 high.
		JPanel panel = pages(new PageGridLayout(0, 5, 10), 3);
		panel.doLayout();
		assertEquals(10, panel.getComponent(0).getY());
		assertEquals(220, panel.getComponent(1).getY());
		assertEquals(250, panel.getComponent(2).getX());
		assertEquals(new Dimension(110, 3 * 210 + 10), panel.getPreferredSize());
	}

	@Test
	void facingShowsThePairHoldingThePage() {
		PairPageLayout layout = new PairPageLayout(5, 10);
		JPanel panel = pages(layout, 5);
		// Page 3 belongs to the pair that starts at 2, so pages 2 and 3 are shown side by side
		// with no gap between them, page 1 is hidden, and the preferred size is 2 * 100 + 10 by
		// 200 + 20.
		layout.showPage(panel, 3, true);
		panel.doLayout();
		assertEquals(2, layout.getCurrentPairStart());
		assertFalse(panel.getComponent(1).isVisible());
		assertTrue(panel.getComponent(2).isVisible() && panel.getComponent(3).isVisible());
		assertEquals(panel.getComponent(2).getX() + 100, panel.getComponent(3).getX());
		assertEquals(new Dimension(210, 220), panel.getPreferredSize());

		// Page 4 is the last of five pages and is shown alone, and the earlier pair is hidden.
		layout.showPair(panel, 4, false);
		assertTrue(panel.getComponent(4).isVisible());
		assertFalse(panel.getComponent(2).isVisible() || panel.getComponent(3).isVisible());
	}

	@Test
	void coverShowsTheFirstPageAlone() {
		CoverPageLayout layout = new CoverPageLayout(5, 10);
		JPanel panel = pages(layout, 4);
		// The cover is shown alone, so the preferred size covers a single page, 110 by 220.
		layout.showPage(panel, 0, true);
		panel.doLayout();
		assertTrue(panel.getComponent(0).isVisible());
		assertFalse(panel.getComponent(1).isVisible());
		assertEquals(new Dimension(110, 220), panel.getPreferredSize());

		// After the cover the pairs are 1 and 2, then 3, so page 2 is in the pair starting at 1.
		layout.showPage(panel, 2, false);
		assertEquals(1, layout.getCurrentPairStart());
		assertFalse(panel.getComponent(0).isVisible());
		assertTrue(panel.getComponent(1).isVisible() && panel.getComponent(2).isVisible());
	}
}
