/*
 * Removes one child node from its parent in a JTree backed by a DefaultTreeModel, as an undoable
 * step. Redo scrolls to the child, records its index, removes it and tells the model. Undo
 * reinserts it at that index and scrolls to it.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeRemovalEdit extends AbstractEdit implements DocumentEdit {

	private final MutableTreeNode parent;
	private final MutableTreeNode child;
	/**
	 * Set by redo just before removal; undo relies on it and otherwise inserts at 0.
	 */
	private int index;
	private final JTree tree;
	
	public TreeNodeRemovalEdit(MutableTreeNode parent, MutableTreeNode child, JTree tree) {
		this.parent = parent;
		this.child = child;
		this.tree = tree;
	}

	@Override
	public void redo() throws PDFException {
		TreeNode[] pathNodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(pathNodes);
		tree.scrollPathToVisible(path);

		// The index is read fresh on each redo, so it matches the child's position at that moment.
		index = parent.getIndex(child);
		parent.remove(child);
		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parent, new int[]{index}, new Object[] {child});
	}

	@Override
	public void undo() throws PDFException {
		// The model is told after the insert so the tree shows the restored node at its old index.
		parent.insert(child, index);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(parent, new int[]{index});
		
		TreeNode[] pathNodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(pathNodes);
		tree.scrollPathToVisible(path);
	}

}
