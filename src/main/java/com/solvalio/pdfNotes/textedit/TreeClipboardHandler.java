/*
 * Turns removal (cut or delete), paste and drag-and-drop moves in a tree into grouped undoable
 * edits, run through the notes bean's undo manager. Each operation builds a Vector of per-node
 * edits, wraps them in one EditGroup with a display name, and executes it, so a single undo
 * reverts the whole operation. Paste reads the inherited clipboard field and clears it afterwards.
 * Drop reads tree paths from the transferable and works out a parent and insert index from the
 * drop location. Subclasses supply the display names used for removal and move groups.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.TreeNodeAction;
import com.solvalio.pdfNotes.edit.TreeNodeMoveEdit;
import com.solvalio.pdfNotes.edit.TreeNodeRemovalEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeClipboardHandler extends DragDropTree {
	/**
	 * Supplies the undo manager on every operation; it is cast to AnnotationUndoManager each time.
	 */
	private final PDFNotesBean notesBean;

	public TreeClipboardHandler(PDFNotesBean notesBean) {
		this.notesBean = notesBean;
	}
	
	/**
	 * Removes the selected nodes as one undoable edit.
	 */
	public void removeSelectedNodes(boolean isCut) {
		// Removal and paste both return at once when dragging is disabled.
		if (!getDragEnabled())
			return;

		Vector paths = getSelectedNodes();

		if (paths != null && paths.size() > 0) { // Sanity check

			Vector nodeRemovals = new Vector();
			// Captured before any removal so the selection can be put back near the same row
			// afterwards.
			int firstSelected = getMinSelectionRow();

			for (int i = 0; i < paths.size(); i++) {
				MutableTreeNode sel = (MutableTreeNode)paths.get(i);
				MutableTreeNode parent = (MutableTreeNode)sel.getParent();

				// Can't remove the root.
				if (parent != null) {
					// The root is skipped. If only the root was selected, an empty group is still
					// built and executed.
					nodeRemovals.add(new TreeNodeRemovalEdit(parent, sel, this));
				}
			}

			try {
				// Grouping all removals means one undo restores every node. The group is named
				// "Cut" (translated) for a cut, otherwise by the subclass's copy label.
				com.solvalio.pdfViewer.undo.CompoundEdit removeEdit = new com.solvalio.pdfViewer.undo.CompoundEdit(nodeRemovals);
				if (isCut) {
					removeEdit.setPresentationName(Resources.translator.getString("Cut"));
				} else {
					removeEdit.setPresentationName(this.getCopyLabel());
				}
				
				((AnnotationUndoManager)notesBean.getUndoManager()).execute(removeEdit);
			} catch (PDFException e) {
				// On failure the stack trace is printed, and the selection is still reset below.
				e.printStackTrace();
			}

			// Clamps to the last remaining row: if the first selected row was 7 and only 5 rows
			// remain, row 4 is selected.
			setSelectionRow(Math.min(getRowCount() - 1, firstSelected));
		}
	}
	
	protected abstract String getCopyLabel();

	protected abstract String getMoveLabel();

	public void paste() {
		if (!getDragEnabled())
			return;

		// Needs both a filled clipboard and a selection; the selected node becomes the parent of
		// every pasted node.
		if (clipboard != null && getSelectionPath() != null) {
			MutableTreeNode newParent = (MutableTreeNode) getSelectionPath()
					.getLastPathComponent();
			// Pasted nodes are appended after the existing children. With 3 children and 2
			// clipboard nodes they go to indices 3 and 4, and null clipboard entries use up no
			// index.
			int index = newParent.getChildCount();
			
			Vector theEdits = new Vector();

			for (int i = 0; i < clipboard.size(); i++) {
				MutableTreeNode child = (MutableTreeNode) clipboard.get(i);
				if (child != null)
				{
					theEdits.add(new TreeNodeAction(newParent, child, index, this));
					index++;
				}
			}
			
			try {
				com.solvalio.pdfViewer.undo.CompoundEdit pasteCompoundEdit = new com.solvalio.pdfViewer.undo.CompoundEdit(theEdits);
				pasteCompoundEdit.setPresentationName(Resources.translator.getString("Paste"));
				((AnnotationUndoManager)notesBean.getUndoManager()).execute(pasteCompoundEdit);
			} catch (PDFException e) {
				e.printStackTrace();
			}

			// Cleared even when execution failed, so a second paste does nothing until the
			// clipboard is filled again.
			clipboard = null;
		}
	}

	/**
	 * Handles a drop on the tree.
	 */
	public void drop(DropTargetDropEvent e) {
		Transferable t = e.getTransferable();
		try {
			// Unsupported data is rejected, and the indicator's area is repainted to erase it.
			if (!t.isDataFlavorSupported(treePathFlavor)) {
				e.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				return;
			}

			Point loc = e.getLocation();
			// The closest path is used, so a drop below the last row still targets a node.
			final TreePath destinationPath = getClosestPathForLocation(loc.x,
					loc.y);
			Rectangle rect = getPathBounds(destinationPath);

			MutableTreeNode newParent = (MutableTreeNode) destinationPath
					.getLastPathComponent();
			int index = 0;
			TreePath p = destinationPath;

			// Dropped left of the node: insert after it as a sibling.
			if (loc.x < rect.x + 10 && destinationPath.getParentPath() != null) {
				MutableTreeNode sib = (MutableTreeNode) destinationPath
						.getLastPathComponent();
				newParent = (MutableTreeNode) sib.getParent();
				index = newParent.getIndex(sib) + 1;
				p = destinationPath.getParentPath();
			}

			TreePath[] selectedPaths = (TreePath[]) t
					.getTransferData(treePathFlavor);

			// Check drop rejection conditions.
			if (dropRejectionReason(p, getSelectionPaths()) != null) {
				e.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				repaint();
				return;
			}

			if (selectedPaths != null && selectedPaths.length > 0) { // Sanity check
				// Collect moves, and add to undo manager at the end.
				Vector moveEdits = new Vector();

				for (int i = 0; i < selectedPaths.length; i++) {
					if (selectedPaths[i] != null) {
						MutableTreeNode oldNode = (MutableTreeNode) selectedPaths[i]
								.getLastPathComponent();
						MutableTreeNode sameParent = (MutableTreeNode) oldNode
								.getParent();
						// Moving a node down within the same parent shifts the insert index.
						if (sameParent == newParent
								&& newParent.getIndex(oldNode) < index) {
							index--;
						}

						MutableTreeNode oldParent = (MutableTreeNode) oldNode
								.getParent();

						moveEdits.add(new TreeNodeMoveEdit(this, oldParent,
								newParent, oldNode, index));

						// Insert index gets bumped for next node.
						index++;
					}
				}

				try {
					com.solvalio.pdfViewer.undo.CompoundEdit pasteCompoundEdit = new com.solvalio.pdfViewer.undo.CompoundEdit(moveEdits);
					pasteCompoundEdit.setPresentationName(this.getMoveLabel());
					((AnnotationUndoManager)notesBean.getUndoManager()).execute(pasteCompoundEdit);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}

			// A move is accepted whenever the drop was not rejected, even if no paths were
			// transferred.
			e.acceptDrop(DnDConstants.ACTION_MOVE);
		} catch (IllegalStateException exS) {
			// Whatever the outcome, the finally block reports the drop as complete, including
			// after a rejection.
			e.rejectDrop();
		} catch (UnsupportedFlavorException ex) {
			e.rejectDrop();
		} catch (IOException ex) {
			e.rejectDrop();
		} finally {
			e.getDropTargetContext().dropComplete(true);
		}
	}

}
