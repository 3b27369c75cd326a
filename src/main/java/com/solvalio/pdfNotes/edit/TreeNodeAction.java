/*
 * Redo inserts child into parent at index, tells the tree's DefaultTreeModel so the JTree updates,
 * and scrolls to the new node; undo removes the child from wherever it currently sits.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Inserts a node into a tree at an index; undo takes it out again. The counterpart of
 * TreeNodeRemovalEdit.
 */
public class TreeNodeAction extends AbstractEdit {
	private final MutableTreeNode parent;
	private final MutableTreeNode child;
	private final int index;
	private final JTree tree;

	public TreeNodeAction(MutableTreeNode parent, MutableTreeNode child, int index, JTree tree) {
		this.parent = parent;
		this.child = child;
		this.index = index;
		this.tree = tree;
	}

	public void redo() throws PDFException {
		parent.insert(child, index);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(parent, new int[] { index });
		TreeNode[] pathNodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		tree.scrollPathToVisible(new TreePath(pathNodes));
	}

	public void undo() throws PDFException {
		// The position is looked up rather than taken from index, so undo finds the child even if
		// its siblings have moved; -1 means it is no longer under parent and nothing is removed.
		int at = parent.getIndex(child);
		if (at >= 0) {
			parent.remove(at);
			((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parent, new int[] { at }, new Object[] { child });
		}
	}
}
