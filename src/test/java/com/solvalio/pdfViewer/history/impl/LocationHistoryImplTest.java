/*
 * Exercises the back and forward list of saved viewer locations. It moves with previous and next,
 * adds a location so the forward entries are dropped, adds the current place again and is refused,
 * and merges entries with collapseCurrent and updateCurrent.
 */
package com.solvalio.pdfViewer.history.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LocationHistoryImplTest {

	/**
	 * Every field except the page is fixed, so two calls for the same page describe the same
	 * place.
	 */
	private static SavedLocation at(int page) {
		return new SavedLocation(page, 0, 0, 100, 0, page + 1);
	}

	@Test
	void backAndForwardAndANewLocationDropsTheForwardOnes() {
		LocationHistoryImpl history = new LocationHistoryImpl();
		SavedLocation a = at(0), b = at(1), c = at(2);
		history.add(a);
		history.add(b);
		history.add(c);
		assertFalse(history.hasNext());
		assertSame(b, history.previous());
		assertSame(a, history.previous());
		assertFalse(history.hasPrevious());
		// At the oldest entry previous gives null rather than throwing.
		assertNull(history.previous());
		assertSame(b, history.next());

		// Adding while b is current drops c, so the list is a, b and the new entry, three in all.
		assertTrue(history.add(at(5)));
		assertFalse(history.hasNext());
		assertEquals(3, history.size());
		assertFalse(history.add(at(5)), "the same place twice is one location");
	}

	@Test
	void collapseAndUpdateMergeLocations() {
		LocationHistoryImpl history = new LocationHistoryImpl();
		history.add(at(0));
		history.add(at(1));
		// After collapsing, page 0 is current with nothing before it.
		history.collapseCurrent();
		assertEquals(0, history.getCurrent().getPageIndex());
		assertFalse(history.hasPrevious());

		SavedLocation scrolled = new SavedLocation(0, 0, 50, 100, 0, 1);
		history.add(scrolled);
		// With y back at 0 the scrolled location matches the earlier page-0 entry, and
		// updateCurrent leaves a single entry, which is the scrolled object itself.
		scrolled.y = 0;
		history.updateCurrent();
		assertEquals(1, history.size());
		assertSame(scrolled, history.getCurrent());
	}
}
