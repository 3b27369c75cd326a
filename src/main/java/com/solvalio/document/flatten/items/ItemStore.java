package com.solvalio.document.flatten.items;

import java.util.Vector;

/**
 * Keeps flattened items with a page's operator list.
 */
public class ItemStore {

	private ItemStore() {
	}

	/**
	 * Appends the items (operators) that are not in the page contents yet.
	 */
	public static void store(Vector contents, Vector items) {
		for (Object item : items) {
			if (!contents.contains(item))
				contents.add(item);
		}
	}
}
