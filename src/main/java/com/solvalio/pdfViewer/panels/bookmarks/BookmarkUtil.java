/*
 * Reloads the bookmark tree's model, then walks it from the root and expands each node marked
 * open. A closed node ends the walk there, so its descendants stay collapsed even when they are
 * marked open.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.solvalio.pdf.gui.BaseTree;

/**
 * Shows the bookmarks again after they were edited, the open ones expanded.
 */
public class BookmarkUtil {

	private BookmarkUtil() {
	}

	public static void refresh(BookmarkViewPanel panel) {
		JTree tree = panel.getBookmarkTree();
		if (!(tree.getModel() instanceof DefaultTreeModel))
			return;
		((DefaultTreeModel) tree.getModel()).reload();
		Object root = tree.getModel().getRoot();
		if (root instanceof BookmarkNode)
			expandOpen(tree, (BookmarkNode) root);
	}

	private static void expandOpen(JTree tree, BookmarkNode node) {
		if (!node.isOpen())
			return;
		tree.expandPath(BaseTree.pathOf((TreeNode) node));
		for (int i = 0; i < node.getChildCount(); i++)
			expandOpen(tree, (BookmarkNode) node.getChildAt(i));
	}
}
