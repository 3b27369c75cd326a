/*
 * Provides an undoable move of a node from one parent to another in a PdfTree. Each move goes
 * through the DefaultTreeModel notifications, so the view stays in step with the nodes. The node's
 * expansion state is kept across the move. redo must run before undo, because undo needs the
 * original index that redo records.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.gui.BaseTree;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeMoveEdit extends AbstractEdit implements DocumentEdit {
	private final BaseTree tree;
	private final MutableTreeNode oldParent, newParent, node;
	/**
	 * Not final: redo fills it with the node's position just before the removal.
	 */
	private int oldIndex;
	private final int newIndex;

	public TreeNodeMoveEdit(BaseTree tree, MutableTreeNode oldParent, MutableTreeNode newParent, MutableTreeNode node, int newIndex) {
		this.tree = tree;
		this.oldParent = oldParent;
		this.newParent = newParent;
		this.node = node;
		this.newIndex = newIndex;
	}

	@Override
	public void redo() throws PDFException {
		// The expansion state is read before detaching, while the node's path to the root is still
		// valid.
		boolean wasCollapsed = tree.isCollapsed(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node)));

		// The index is taken before remove, so the removal event reports the slot the node really
		// left, and undo puts it back there.
		oldIndex = oldParent.getIndex(node);
		oldParent.remove(node);
		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(oldParent, new int[]{oldIndex}, new Object[]{node});

		newParent.insert(node, newIndex);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(newParent, new int[]{newIndex});

		// The new parent is expanded so the moved node can be seen. The node itself is re-expanded
		// only if it was open before.
		tree.expandNode(newParent);
		if (!wasCollapsed) {
			tree.expandNode(node);
		}
	}

	@Override
	public void undo() throws PDFException {
		// Mirrors redo. It uses the oldIndex saved by the last redo.
		boolean wasCollapsed = tree.isCollapsed(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node)));

		newParent.remove(node);
		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(newParent, new int[]{newIndex}, new Object[]{node});

		oldParent.insert(node, oldIndex);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(oldParent, new int[]{oldIndex});

		tree.expandNode(oldParent);
		if (!wasCollapsed) {
			tree.expandNode(node);
		}
	}
}
