package com.solvalio.document.flatten.items;

import java.util.Vector;

/**
 * The items of a form XObject on the page.
 */
public class ItemGroup {
	private final Vector items;

	public ItemGroup(Vector items) {
		this.items = items;
	}

	public Vector getItems() {
		return items;
	}
}
