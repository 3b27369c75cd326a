package com.solvalio.pdf.gui;

import javax.swing.tree.TreeNode;

/**
 * Outline tree of the bookmarks pane. addNode shows a bookmark that is stored open.
 */
public class BookmarkTree extends BaseTree {

	public BookmarkTree() {
		super();
	}

	public void addNode(TreeNode node) {
		expandNode(node);
	}
}
