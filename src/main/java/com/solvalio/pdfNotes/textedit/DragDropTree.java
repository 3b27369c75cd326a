/*
 * A tree whose nodes can be reordered by drag and drop and cut, pasted or deleted from the
 * keyboard. During a drag, dragOver scrolls toward the pointer and paints a thin line where the
 * nodes would land; drop then detaches each dragged node and inserts it at that place. Every move
 * tells the DefaultTreeModel about the removal and the insertion, so the model must be a
 * DefaultTreeModel. Cut keeps the removed nodes in clipboard until paste appends them under the
 * selected node. SiblingSelectionModel keeps added selections among nodes that share one parent.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.gui.BookmarkTree;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfNotes.thumbnail.CommentTransferHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DragDropTree extends BookmarkTree implements KeyListener, DropTargetListener {

	// Nodes removed by cut, held until paste inserts them and sets this back to null; reset also
	// clears it.
	protected Vector clipboard; //of MutableTreeNodes
	private static final int edgeMargin = 12;

	// Target path recorded by dragOver for each new pointer location; drop works out its own
	// target again and does not read it.
	protected TreePath dropPath = null;

	// Area of the drop line last painted straight onto the tree's graphics; dragOver and the
	// rejection paths repaint these bounds first to erase the old line.
	protected Rectangle2D dropIndicator = new Rectangle2D.Float();

	protected Color lineColor = (Color)UIManager.get("Tree.line");

	// Last location handled by dragOver, so repeated events at the same point skip the flavor
	// check and the repaint.
	protected Point lastDragPoint = new Point();

	// JVM-local flavor whose transfer data is a TreePath array; any drag without it is rejected.
	protected static final DataFlavor treePathFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "TreePath");
						
	public DragDropTree () {
		super();
		init();
	}
	
				
	// Installs the sibling-only selection model, the transfer handler and a drop target that sends
	// drag events to this tree; the drag enablement set here also gates cut, paste and delete.
	public void init() {
		setSelectionModel(new SiblingSelectionModel ());
		if (RuntimeUtil.useForegroundLineColor())
			lineColor = (Color)UIManager.get("Tree.foreground");
		this.setDragEnabled(true);
		this.setTransferHandler (new CommentTransferHandler ());
		new DropTarget (this, this);
		addKeyListener(this);
	}
		
	/** Scrolls so that the row next to the drag location is visible. */
	protected void updateDropLine (Point loc) {
		int row = getClosestRowForLocation (loc.x, loc.y);
		if (row < 0) {
	    	return;
		}
		Rectangle bounds = getBounds();
		// Inside a scrolled viewport the tree's y is negative, so loc.y + bounds.y is the
		// pointer's height in the visible area. Within edgeMargin of the top the row above is
		// revealed, otherwise the row below, clamped to the first and last rows. Example: scrolled
		// by 100 with the pointer at y 105 gives 5, which picks the previous row.
		if (loc.y + bounds.y <= edgeMargin)
			row = row <= 0? 0:row-1;
		else if ((row < (getRowCount() - 1)))
			++row;

		TreePath path = getPathForRow (row);
		if (path != null) {
			Rectangle pathBounds = getPathBounds(path);
			if (pathBounds != null) {
				// Only an 8 pixel strip around the pointer is scrolled to, so the view moves
				// vertically without jumping sideways.
				pathBounds.setBounds (loc.x - 4, pathBounds.y, 8, pathBounds.height);
				scrollRectToVisible(pathBounds);
				if (accessibleContext != null)
					((AccessibleJTree)accessibleContext).fireVisibleDataPropertyChange();			
			}
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		try {
			Point p = dtde.getLocation();
			updateDropLine (p);
	
			// Scrolling above runs on every event; only the indicator work is skipped for an
			// unchanged point.
			if (p.equals (lastDragPoint))
				return;
			
			lastDragPoint = p;
			// Builds a drop event over the same context and location just to read the Transferable
			// from it.
			DropTargetDropEvent dt = new DropTargetDropEvent(dtde.getDropTargetContext(), dtde.getLocation(), 0, 0);
			Transferable t = dt.getTransferable();
			if (!t.isDataFlavorSupported (treePathFlavor)) {
				dtde.rejectDrag();
				paintImmediately(dropIndicator.getBounds());
				return;
			}
			TreePath path = getClosestPathForLocation (p.x, p.y);
			if (path != dropPath) {
				dropPath = path;
			}
			TreePath [] selectedPaths = (TreePath []) t.getTransferData (treePathFlavor);
			// Rejects a pointer over a dragged node or any of its descendants.
			String reason = dropRejectionReason (path, selectedPaths);
			if (reason != null) {
				dtde.rejectDrag();
				paintImmediately(dropIndicator.getBounds());
				return;
			}
			Rectangle bounds = getPathBounds (path);
			double x = bounds.x;
			// A pointer within 10 pixels of the label's left edge means a drop after the node as a
			// sibling, so the line starts from the parent's indent; further right means a drop as
			// a child of the node.
			if (p.x < (bounds.x + 10) && path.getParentPath() != null) {
				x = getPathBounds (path.getParentPath()).x;
			}		
	        paintImmediately(dropIndicator.getBounds());
	        Graphics2D g2d = (Graphics2D) getGraphics();
	        x += 20;
	        // The 2 pixel line sits just below the target row, 20 pixels in from the chosen
	        // indent, and runs to the tree's right edge.
	        dropIndicator.setRect(x, bounds.y+bounds.getHeight(), getWidth() - x, 2);
	        g2d.setColor(lineColor);
	        g2d.fill(dropIndicator);
	        g2d.dispose();
	        dtde.acceptDrag(dtde.getDropAction());

		} catch (UnsupportedFlavorException | IOException e) {
			dtde.rejectDrag();
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		Transferable t = dtde.getTransferable();
		try {
			if (!t.isDataFlavorSupported (treePathFlavor)) {
				dtde.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				return;
			}
			Point p = dtde.getLocation();
			TreePath path = getClosestPathForLocation (p.x, p.y);
			Rectangle bounds = getPathBounds (path);
			// By default the dragged nodes become the first children of the node under the
			// pointer, starting at index 0.
			TreeNode node = (TreeNode) path.getLastPathComponent();
			TreeNode parent = node;
			int index = 0;
			// Same 10 pixel rule as dragOver: the drop becomes a sibling placed right after the
			// hovered node. Example: a hovered node at index 3 gives index 4.
			if (p.x < (bounds.x + 10) && parent.getParent() != null) {
				node = parent;
				parent = parent.getParent();
				index = parent.getIndex (node) + 1;
				path = path.getParentPath();
			}
			TreePath [] selectedPaths = (TreePath []) t.getTransferData (treePathFlavor);
			String reason = dropRejectionReason (path, getSelectionPaths());
			if (reason != null) {
				dtde.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				repaint();
				return;
			}
			
			if (selectedPaths != null) {
				for (int i=0; i<selectedPaths.length; i++) {
					TreePath treepath = selectedPaths[i];
					if (treepath == null) continue;

					TreeNode current = (TreeNode) treepath.getLastPathComponent();					
					// Removing an earlier sibling of the target position shifts the later children
					// up by one. Example: with index 4, moving the sibling at index 1 lowers the
					// index to 3 before the insertion.
					if (current.getParent () == parent && parent.getIndex (current) < index)
						--index;
					MutableTreeNode oldParent = (MutableTreeNode) current.getParent();					
					// Expansion state is read before the node is detached, while the path still
					// leads to it in the model.
					boolean collapsed = isCollapsed (treepath);
					int oldIndex = oldParent.getIndex (current);
					oldParent.remove ((MutableTreeNode) current);
					((DefaultTreeModel)getModel()).nodesWereRemoved (oldParent, new int[] { oldIndex }, new Object[] { current });
					((MutableTreeNode) parent).insert ((MutableTreeNode) current, index);
					((DefaultTreeModel)getModel()).nodesWereInserted (parent, new int[] {index});
					expandNode (parent);
					if (!collapsed)
						expandNode (current);
					// Each later node goes right after the one just inserted, so the dragged order
					// is kept.
					++index;
				}
			}
			dtde.acceptDrop (DnDConstants.ACTION_MOVE);
		} catch (IllegalStateException ise) {
			dtde.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			dtde.rejectDrop();
		} catch (IOException ioe) {
			dtde.rejectDrop();
		} finally {
			// Runs after rejections too, so the drop is always reported as complete.
			dtde.getDropTargetContext().dropComplete (true);
		}
	}
	
	// Autoscroll band: the distance from each edge of the tree to the matching edge of its
	// parent's bounds, widened by edgeMargin.
	public Insets getAutoscrollInsets() {
		Rectangle outer = getBounds();
		Rectangle inner = getParent().getBounds();
		return new Insets(inner.y - outer.y + edgeMargin, inner.x - outer.x + edgeMargin,
						  outer.height - inner.height - inner.y + outer.y + edgeMargin,
				outer.width - inner.width - inner.x + outer.x + edgeMargin);
	}
	
	// Returns null, not an empty vector, when nothing is selected; cut and removeSelectedNodes use
	// that to stop early.
	public Vector getSelectedNodes () {
		TreePath[] paths = getSelectionPaths ();
		Vector selectedNodesVector = new Vector ();
		if (paths != null) {
			for (int i=0; i<paths.length; ++i)
				selectedNodesVector.add (paths [i].getLastPathComponent ());
		}
		else return null;
		return selectedNodesVector;		 
	}
	
	// Defining a helper method that determines whether a drop is allowed
		protected String dropRejectionReason (TreePath path, TreePath [] selectedPaths) {
	    	// Returns a message when the target is not allowed and null when it is. Paths are
	    	// compared by identity, and isDescendant also matches the dragged path itself and
	    	// anything under it.
	    	if (path == null) 
	        	return "Invalid drop location.";	    		
	    	if (selectedPaths != null) {
	        	for (int i=0; i<selectedPaths.length; ++i) {
	        		if (path == selectedPaths [i])
	            		return "Destination cannot be same as source";
	        		TreePath selectedPath = selectedPaths [i];
	        		if (selectedPath.isDescendant(path)) {
	            		return "Destination node cannot be a descendant.";
	        		}
	        	}
	    	}
	    	return null;
		}
	
	public void paste() {
		if (!getDragEnabled())return;
		if ((clipboard != null) && (getSelectionPath() != null)) {
			MutableTreeNode parent = (MutableTreeNode) getSelectionPath().getLastPathComponent();
		
			// Pasted nodes are appended after the selected node's existing children, in clipboard
			// order; null entries are skipped without taking up an index.
			int index = parent.getChildCount();
			for (int i=0; i<clipboard.size(); ++i) {
				MutableTreeNode node = (MutableTreeNode) clipboard.get(i);
				if (node != null){
					parent.insert (node, index);
					((DefaultTreeModel)getModel()).nodesWereInserted (parent, new int[] {index});
					++index;
				}
			}
			expandNode (parent);
			// The clipboard is single use: a second paste does nothing until another cut.
			clipboard = null;
		}
	}
	
	public void cut() {
		if (!getDragEnabled()) return;
		if (getSelectedNodes () == null)
			return;
				
		// The vector is taken before removal, so the clipboard keeps the detached nodes
		// themselves.
		clipboard = getSelectedNodes();
		removeSelectedNodes(true);
		setSelectionPath(null);
	}
	
	public void removeSelectedNodes (boolean cutting){
		if (!getDragEnabled()) return;
		Vector nodes = getSelectedNodes ();
		if (nodes != null) {
			int selectionRow = getMinSelectionRow();
			for(int i = 0; i < nodes.size(); i++) {
				MutableTreeNode node = (MutableTreeNode) nodes.get(i);
				MutableTreeNode parent = (MutableTreeNode) node.getParent();
				// A node without a parent, such as the root, is left in place.
				if (parent != null) {
					int index = parent.getIndex(node);
					parent.remove(node);
					((DefaultTreeModel)getModel()).nodesWereRemoved (parent,
															   new int[] { index },
															   new Object[] { node });
				}
			}
			// Selects the row nearest to the first removed one. Example: first selected row 5 with
			// only 4 rows left selects row 3.
			selectionRow = Math.min(getRowCount()-1, selectionRow);
			setSelectionRow (selectionRow);
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Consuming does not stop the handling below; the edit methods return early on their own
		// when dragging is off.
		if (!getDragEnabled()) {e.consume();}
		// Delete removes the selection; X and V cut and paste only when the modifiers equal the
		// menu shortcut mask exactly, so adding Shift does nothing.
		if(e.getKeyCode() == KeyEvent.VK_DELETE){
			removeSelectedNodes (false);
		}else if (e.getKeyCode() == KeyEvent.VK_X &&
				 (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())){
			cut ();
		}else if (e.getKeyCode() == KeyEvent.VK_V &&
				 (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())){
			paste ();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	@Override
	public void reset() {
    	super.reset ();
    	// Cut nodes are dropped from the clipboard along with the base reset.
    	clipboard = null;
	}
	
	// Keeps additions to the selection among siblings of the lead path; setSelectionPaths passes
	// straight through, so a replacement selection may span several parents.
	class SiblingSelectionModel extends DefaultTreeSelectionModel {
	
	    public SiblingSelectionModel() {
	        super();
	        setSelectionMode (DISCONTIGUOUS_TREE_SELECTION);
	    }

	    /** Select only the nodes with the same parent node as the lead selected node. */
	    public void addSelectionPaths(TreePath [] newPaths) {
	        // Filters against the current lead path before the base class merges the paths.
	        super.addSelectionPaths(filterSiblings (newPaths, getSelectionPath()));
	    }

	    public void setSelectionPaths(TreePath [] newPaths) {
	        super.setSelectionPaths(newPaths);
	    }
	    
	    /**
	     * Keeps only paths whose parent path is the same object as the anchor's. With no lead, the
	     * first new path becomes the anchor and is always kept. If the anchor has no parent, such
	     * as the root, the array is returned unfiltered.
	     */
	    public TreePath[] filterSiblings (TreePath [] newPaths, TreePath lastPath) {
	        if (newPaths != null && newPaths.length > 0) {
	            TreePath nodePath = null;
	            Vector vec = new Vector ();
	            int startIndex = 0;
	            // Parent path that all kept paths must share
	            if (lastPath != null)
	                nodePath = lastPath.getParentPath();
	            else if (newPaths [0] != null) {
	                nodePath = newPaths [0].getParentPath();
	                startIndex = 1;
	                vec.add (newPaths [0]);
	            }
	            if (nodePath != null) { // Only add paths that have the same parent path
	                for (int i=startIndex; i<newPaths.length; ++i)
	                    if (newPaths [i] != null && newPaths [i].getParentPath() == nodePath) {
	                    	vec.add (newPaths [i]);
	                    }
	                newPaths = new TreePath [vec.size ()];
	                for (int i=0; i<vec.size (); ++i)
	                	newPaths [i] = (TreePath) vec.get (i);
	                return newPaths;
	            }
	        }
	        return newPaths;
	    }       
	    
	}//end class SiblingSelectionModel
}
