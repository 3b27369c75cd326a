/*
 * Connects the comments panel's tree and buttons to the annotation manager of a PDFNotesBean. The
 * constructor registers this controller for tree selection, key and mouse events (placing the
 * mouse listener first) and for the panel's delete, check mark, review and "Hide Comments"
 * controls. Mouse handlers tell a click on a node's check box from an ordinary click and keep
 * selection in step with the clicked node. Actions then go to the SelectionActions view of the
 * annotation manager: state changes, delete and copy. Check box clicks briefly set the tree's
 * toggle click count to -1, and mouseReleased restores the saved value.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.annotations.ui.LinkAnnotationView;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.SelectionActions;
import com.solvalio.pdfNotes.panels.CommentPanelNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTree;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTreeRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * CommentTreeController handles actions for comment operations within the comments panel tree. It must handle right click supported actions and
 * it manages button actions
 */
public class CommentTreeController implements MouseListener, ActionListener, TreeSelectionListener, KeyListener {
	/**
	 * Reference to the Tree of all existing comments
	 */
	private CommentTree commentTree;
	
	/**
	 * Reference to the comment panel for accessing the buttons
	 */
	private CommentPanelNotes commentPanel;
	
	/**
	 * Size of the checkboxes
	 */
	private Dimension checkBoxSize = new JCheckBox().getPreferredSize();
	/**
	 * Saved value for the click count to toggle on a tree node
	 */
	private int savedToggleClickCount = -1;

	/**
	 * String for the show action
	 */
	private final String showAction = "show";

	/**
	 * String for the properties action
	 */
	private final String propertiesAction = "properties";

	/**
	 * String for the delete action
	 */
	private final String deleteAction = "delete";

	/**
	 * String for the checkMark toolbar action
	 */
	private final String checkMarkAction = "ToolbarCheckMark";
	/**
	 * String for the review toolbar action
	 */
	private final String reviewAction = "ToolbarReview";

	/**
	 * String for "Hide Comments" check box
	 */
	private String hideCommentsAction = "HideComments";

	/**
	 * pdfNotes bean variable
	 */
	private PDFNotesBean notesBean;
	
	/**
	 * Shared review popup menu variable
	 */
	private JPopupMenu reviewPopupMenu;
	
	/**
	 * Review popup status labels and values
	 */
	private static final String[] reviewStatusLabels = {Messages.translator.getString("NoneStatus"),
		Messages.translator.getString("Accepted"),
		Messages.translator.getString("Rejected"),
		Messages.translator.getString("Cancelled"),
		Messages.translator.getString("Completed")};

	/**
	 * Parallel to reviewStatusLabels: the label at index i stands for the stored value at index i,
	 * so both arrays must keep the same length and order.
	 */
	private static final String[] reviewStatusValues = {"None", "Accepted", "Rejected", "Cancelled", "Completed"};

	/**
	 * Action commands for the review menu items; "Marked" is also the state model name used for
	 * check mark history.
	 */
	private static final String reviewCommand = "Review";
	private static final String markedCommand = "Marked";
	private static final String unmarkedCommand = "Unmarked";
	
	private static final String noneStatus = "None";
	

	/**
	 * Constructs a CommentTreeController to handle mouse events for
	 * the comment tree
	 * @param commentPanel
	 */
	public CommentTreeController(CommentPanelNotes commentPanel, PDFNotesBean bean) {
		notesBean = bean;
		this.commentPanel = commentPanel;
		
		// Cache the Tree from the comment panel
		commentTree = (CommentTree) commentPanel.getCommentTree();
		
		// Editing is enabled, and edits are stopped rather than cancelled when the tree's
		// selection changes or editing is interrupted.
		commentTree.setEditable(true);
		commentTree.setInvokesStopCellEditing(true);
		// Register ourselves to get selection changes notifications
		commentTree.addTreeSelectionListener(this);
		// Register ourselves for keyboard events
		commentTree.addKeyListener(this);

		// Initialize the action commands for the buttons
		this.commentPanel.getjbDelete().setActionCommand(deleteAction);
		this.commentPanel.getjbDelete().addActionListener(this);

		this.commentPanel.getjbCheckMark().setActionCommand(checkMarkAction);
		this.commentPanel.getjbCheckMark().addActionListener(this);

		this.commentPanel.getjbReview().setActionCommand(reviewAction);
		this.commentPanel.getjbReview().addActionListener(this);

		this.commentPanel.getjcbHideComments().setActionCommand(hideCommentsAction);
		this.commentPanel.getjcbHideComments().addActionListener(this);
		
		// Hook on the renderer in order to optionally hide the review buttons
		((CommentTreeRenderer)commentPanel.getCommentTree().getCellRenderer()).setReviewEnabled(AnnotationTools.isReviewEnabled());
		((CommentTreeRenderer)commentPanel.getCommentTree().getCellRenderer()).setNotesBean(bean);
		// Index 0 puts this controller ahead of the tree's existing mouse listeners, so it can
		// consume check box clicks before the others are notified.
		insertMouseListener(commentTree, this, 0); 
	}
	
	/**
	 * An annotation counts as editable only when it is neither read-only nor locked and the
	 * document allows modifying annotations; toggleMarked changes nothing otherwise.
	 */
	private boolean isAnnotationEditable (Annotation2 annot2) {
		return (!annot2.isReadOnly() && !annot2.isLocked())
				&& notesBean.getDocument().getPDFPermissions().isModifyAnnotsAllowed(false);
	}

	/**
	 * Handles a click on the check box of a comment
	 * @param e the mouse event
	 */
	public void mouseClicked(MouseEvent e) {
		
		// If the event was consumed, exit
		if (e.isConsumed())
			return;
		
		// Only suppresses tree expand/collapse for check box clicks; the marked state itself is
		// toggled in mousePressed.
		handleToggleClick(e);
	}

	/**
	 * Not implemented
	 * @param mouseevent the mouse event
	 */
	public void mouseEntered(MouseEvent mouseevent) {
	}

	/**
	 * Not implemented
	 * @param mouseevent the mouse event
	 */
	public void mouseExited(MouseEvent mouseevent) {
	}

	/**
	 * Handle the right click for opening the popup menu
	 * @param e the mouse event
	 */
	public void mousePressed(MouseEvent e) {
		// Popup triggers are checked both here and in mouseReleased because platforms report them
		// on either press or release.
		if (e.isPopupTrigger()) {
			//We need to make sure that the Element is selected when we right clicked
			TreePath treePath = commentTree.getPathForLocation(e.getX(), e.getY());
			// A right click on a node that is already selected keeps a multi-selection intact, so
			// the context menu acts on all selected comments.
			if (treePath != null && !isPathSelected(treePath)) {
				commentTree.setSelectionPath(treePath);
			}
			showContextMenu(e.getPoint());
			e.consume();
		} else {
			if (e.isConsumed())
				return;
			
			// Deselect link annotations unless CTRL is pressed
			if (!e.isControlDown() && e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				for (int i = 0; i < notesBean.getAnnotationManager().getSelectedComponents().size(); i++) {
					if (notesBean.getAnnotationManager().getSelectedComponents().get(i) instanceof LinkAnnotationView)
						notesBean.getAnnotationManager().deselectAnnotationComponent((WidgetComponent) notesBean.getAnnotationManager().getSelectedComponents().get(i));
				}
				
				// Handle double-click by showing the comment popup
				if (e.getClickCount() == 2) {
					showCommentPopup(commentTree.getPathForLocation(e.getX(), e.getY()));
				}
			}
			
			// Toggle the marked state and select the Clicked location
			TreePath treePath = handleToggleClick(e);
			if (treePath != null) {
				if (!isPathSelected(treePath)) {
					commentTree.setSelectionPath(treePath);
				}
				toggleMarked(treePath);
				e.consume();
			}
		}
	}
	
	/**
	 * Check whether the selected item is an annotation without replies, and if so
	 * show its popup.
	 * @param treePath the path of the selected item
	 */
	private void showCommentPopup(TreePath treePath) {
		
		// Double click or Enter on empty space gives a null path and does nothing.
		if (treePath == null || treePath.getLastPathComponent() == null)
			return;
		
		Object obj = ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
		if (obj instanceof Annotation2) {
			Annotation2 a2 = (Annotation2) obj;
			// Annotations that have replies show no popup.
			if (a2.getReplies() == null || a2.getReplies().size() == 0) {
				JComponent c = a2.getComponent();
				if (c != null && c instanceof WidgetComponent) {
					((WidgetComponent) c).showPopup(c.getWidth()/2, 0);
				}
			}
		}
	}

	/**
	 * Flips the "Marked" state: if the last "Marked" history entry has state "Marked", it becomes
	 * "Unmarked"; with any other last state, or no history, it becomes "Marked". Example: history
	 * Marked, Unmarked gives Marked.
	 */
	private void toggleMarked(TreePath treePath) {
		if (!(((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject() instanceof Annotation2))
			return;
		Annotation2 annot2 = (Annotation2) ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
		if (isAnnotationEditable(annot2)) {
			Vector<TextAnnotation> reviews = annot2.getStateHistory(markedCommand);
			if (reviews != null && reviews.size() > 0) {
				TextAnnotation last = reviews.get(reviews.size()-1);
				if (markedCommand.equals(last.getState())) {
					((SelectionActions)notesBean.getAnnotationManager()).setReviewState(annot2, markedCommand, unmarkedCommand);
				} else {
					((SelectionActions)notesBean.getAnnotationManager()).setReviewState(annot2, markedCommand, markedCommand);
				}
			} else {
				((SelectionActions)notesBean.getAnnotationManager()).setReviewState(annot2, markedCommand, markedCommand);
			}
		}
	}

	/**
	 * Compares only the last component of each selected path with that of treePath, so the same
	 * node counts as selected even when reached through a different TreePath instance; a null
	 * selection gives false.
	 */
	private boolean isPathSelected(TreePath treePath) {
		boolean selected = false;
		
		TreePath[] selections = commentTree.getSelectionPaths();
		
		if (selections != null) {
			for (int i=0; i <selections.length; i++) {
				if (selections[i].getLastPathComponent().equals(treePath.getLastPathComponent()))
					return true;
			}
		} else {
			return selected;
		}
		return selected;
	}

	/**
	 * Handle the right click for opening the popup menu and restore the toggle click count
	 * @param e the mouse event
	 */
	public void mouseReleased(MouseEvent e) {
		// Unlike mousePressed, no menu is shown when the click is over empty space, but the event
		// is still consumed.
		if (e.isPopupTrigger()) {
			//We need to make sure that the Element is selected when we right clicked
			TreePath treePath = commentTree.getPathForLocation(e.getX(), e.getY());
			if (treePath != null) {
				if (!isPathSelected(treePath)) {
					commentTree.setSelectionPath(treePath);
				}
				showContextMenu(e.getPoint());
			}
			e.consume();
		} else {
			if (e.isConsumed())
				return;
			
			// If a toggle action was performed, consume the event so that we don't pass
			// control to parent listeners
			TreePath path = handleToggleClick(e);
			if (path != null)
				e.consume();
				
			// After the click, we restore the toggle click count
			if (savedToggleClickCount != -1) {
				commentTree.setToggleClickCount(savedToggleClickCount);
			}
		}
	}

	/**
	 * Show the WidgetComponent Context menu if it is applicable
	 * @param p the position of the mouse
	 */
	private void showContextMenu(Point p) {
		// The menu is shown only for Annotation2 nodes whose component is a WidgetComponent and
		// only when the context menu tool setting is on.
		TreePath treePath = commentTree.getPathForLocation(p.x, p.y);
		
		if (treePath == null || treePath.getLastPathComponent() == null)
			return;
		
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		
		if (dmtn.getUserObject() instanceof Annotation2) {
			if (((Annotation2) dmtn.getUserObject()).getComponent() instanceof WidgetComponent) {
				if (AnnotationTools.isContextMenuEnabled()) {
					commentPanel.getAnnotContextMenu().getPopupMenu().show(commentTree, p.x, p.y);
				}
			}
		}
	}
	
	/**
	 * Determines if a toggle-click operation is being performed and if it is, returns the TreePath item that was clicked
	 * on.  Otherwise, NULL is returned.
	 * @param e the mouse event
	 * @return the clicked path or null
	 */
	protected TreePath getToggleClickPath(MouseEvent e) {
		// Make sure left mouse button was pressed.
		if (!SwingUtilities.isLeftMouseButton(e))
			return null;
		
		// Get the tree node that was clicked on
		TreePath treePath = commentTree.getPathForLocation(e.getX(), e.getY());
		
		// Make sure that a node was selected
		if (treePath == null)
			return null;
		
		// Figure out if click was on checkbox
		if (isWithinCheckBox(e, treePath))
			return treePath;

		return null;
	}
	
	/**
	 * A hit needs an Annotation2 node with a visible check box and a point within the top-left box
	 * of checkBoxSize inside the cell bounds. Example: cell at x=40, y=100 and a 21x21 box give a
	 * hit for x<61 and y<121.
	 */
	protected boolean isWithinCheckBox(MouseEvent e, TreePath treePath) {
		// Only Annotation2 items are displayed with a checkbox
		Object item = ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
		if (!(item instanceof Annotation2) || ((Annotation2)item).isCheckBoxHidden())
			return false;
		
		// Extract bounds of cell we are clicking on (these are full cell bounds, including text area) 
		Rectangle cellBounds = commentTree.getPathBounds(treePath);
		
		// Check if mouse cursor is in checkbox area or not.
		if (e.getX() < cellBounds.x + checkBoxSize.width && e.getY() < cellBounds.y + checkBoxSize.height) {				
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks for a toggle-click operation.  If one is found, the tree's toggle click count is disabled
	 * until the mouse is released.
	 * @param e the mouse event
	 */
	private TreePath handleToggleClick(MouseEvent e) {
		// Figure out if a toggle-click occurred (which we don't want to propagate onto the parent)
		TreePath toggleClickPath = getToggleClickPath(e);
		if (toggleClickPath != null) {
			// Save old toggle click count, so that the click only toggles our checkbox,
			// and restore it after the event completes
			int oldToggleClickCount = commentTree.getToggleClickCount();
			// The saved value is replaced only when the current count is not already -1, so a
			// second call before release cannot overwrite it with -1.
			if (oldToggleClickCount != -1) {
				savedToggleClickCount = oldToggleClickCount;
				
				// The following static value indicates that Swing will never implicitly try to expand or collapse a tree node due to a "click"
				commentTree.setToggleClickCount(-1);
			}
		}
		return toggleClickPath;
	}
	
	/**
	 * Called internally to select the next element in the list when an element is deleted
	 */
	private void selectNextAfterDelete() {
		
		// Without delete permission nothing is deleted and the selection is left unchanged.
		if (!AnnotationPermissions.isDeleteAllowed(notesBean.getDocument(), notesBean))
			return;

		DefaultMutableTreeNode nextSiblingAfterDelete = null;
		
		// The neighbour is found before deletion, while the last selected node is still attached
		// to its parent; afterwards getChildAfter and getChildBefore could no longer locate it.
		if (commentTree.getSelectionPaths() != null && commentTree.getSelectionPaths().length > 0) {
			TreePath secondLastSelectedPath = commentTree.getSelectionPaths()[commentTree.getSelectionPaths().length - 1];
			DefaultMutableTreeNode lastSelectedNode = (DefaultMutableTreeNode) secondLastSelectedPath.getLastPathComponent();
			DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) secondLastSelectedPath.getParentPath().getLastPathComponent();
			nextSiblingAfterDelete = (DefaultMutableTreeNode) nodeParent.getChildAfter(lastSelectedNode);

			// Falls back to the previous sibling when the deleted node was last among its
			// siblings; with neither, the selection is not moved.
			if (nextSiblingAfterDelete == null) {
				// If there is no next sibling find the previous sibling
				nextSiblingAfterDelete = (DefaultMutableTreeNode) nodeParent.getChildBefore(lastSelectedNode);
			}
		}

		// Delete the selected annotations
		if (((SelectionActions)notesBean.getAnnotationManager()).deleteAnnotations() && nextSiblingAfterDelete != null) {
			// Select the next sibling in the tree if any
			commentTree.setSelectionPath(new TreePath(nextSiblingAfterDelete.getPath()));
		}
	}

	/**
	 * Applies the given state model and state to every selected annotation through the manager,
	 * not just the node at hand.
	 */
	private void applyReviewState(String reviewCommand, String period) {
		((SelectionActions)notesBean.getAnnotationManager()).setReviewStateForSelection(reviewCommand, period);
	}

	/**
	 * Handles the actions for the buttons, the "Hide Comments" check box and the review menu
	 */
	public void actionPerformed(ActionEvent e) {
		TreePath treePath = commentTree.getSelectionPath();
		// "Hide Comments" needs no selection; every other command requires a selected Annotation2
		// node whose component is a WidgetComponent.
		if (e.getActionCommand() == hideCommentsAction) {
			notesBean.setCommentComponentsVisible(!commentPanel.getjcbHideComments().isSelected());
			
		} else if (treePath != null) {

			//our target is the WidgetComponent
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			if (dmtn.getUserObject() instanceof Annotation2) {
				Annotation2 annot2 = (Annotation2) dmtn.getUserObject();
				if (annot2.getComponent() instanceof WidgetComponent) {
					WidgetComponent wc = (WidgetComponent) annot2.getComponent();
					if (e.getActionCommand() == showAction) {
						wc.showPopup(Math.min(10, wc.getWidth()), Math.min(10, wc.getHeight()));
					} else if (e.getActionCommand() == propertiesAction) {
						// The properties action assumes every WidgetComponent here also implements
						// DimensionController.
						DimensionController dc = (DimensionController)wc;
							dc.showDialog(SwingUtilities.windowForComponent(wc), true);
					}else if (e.getActionCommand() == deleteAction) {
						selectNextAfterDelete();
					} else if (e.getActionCommand() == reviewCommand) {
						// The clicked menu label is translated back to its stored status value
						// before it is applied.
						applyReviewState(reviewCommand, toReviewStatusValue(((JMenuItem)e.getSource()).getText()));
					} else if (e.getActionCommand() == markedCommand) {
						// The marked menu uses a single command, so its label decides between
						// marking and unmarking.
						if (PdfUtil.stringsEqual(((JMenuItem)e.getSource()).getText(), Resources.translator.getString("MarkwithCheckmark"))) {
							applyReviewState(markedCommand, markedCommand);
						} else {
							applyReviewState(markedCommand, unmarkedCommand);
						}
					} else if (e.getActionCommand() == checkMarkAction) {
						// Chooses the new check mark state from the lead annotation's history and
						// applies it to the whole selection. Example: a last entry of "Marked"
						// makes every selected comment "Unmarked".
						String newPeriod = markedCommand;
						Vector<TextAnnotation> markedP = annot2.getStateHistory(markedCommand);
						if (markedP != null && markedP.size() > 0) {
							if (PdfUtil.stringsEqual(markedCommand, (markedP.get(markedP.size()-1)).getState())) {
								newPeriod = unmarkedCommand;
							} else {
								newPeriod = markedCommand;
							}
						}
						applyReviewState(markedCommand, newPeriod);
					} else if (e.getActionCommand() == reviewAction) {
						// Shows the menu 23 pixels below the top of the review button, in the
						// panel's coordinates.
						getReviewPopupMenu((Annotation2)dmtn.getUserObject()).show(commentPanel, commentPanel.getjbReview().getX(), commentPanel.getjbReview().getY() + 23);
					}
				}
			}
		}
	}
	
	/**
	 * Removes every listener and re-adds them in the same order, slotting mListener in before the
	 * one at index. Example: listeners A, B with index 0 become mListener, A, B.
	 */
	private static void insertMouseListener(Component target, MouseListener mListener, int index) {
		MouseListener[] mListeners = target.getMouseListeners();
		for (int i = 0; i < mListeners.length; i++) {
			target.removeMouseListener(mListeners[i]);
		}
		for (int i = 0; i < mListeners.length; i++) {
			MouseListener ml = mListeners[i];
			if (index == i) {
				target.addMouseListener(mListener);
			}
			target.addMouseListener(ml);
		}
		// An index outside the existing range, including any index when there are no listeners,
		// appends mListener last.
		if (index < 0 || index > mListeners.length-1)
			target.addMouseListener(mListener);	
	}
	
	/**
	 * The menu is built once and reused; the ButtonGroup keeps at most one status checked, and
	 * every item fires the "Review" command into actionPerformed.
	 */
	public JPopupMenu getReviewPopupMenu(Annotation2 parent) {
		if (reviewPopupMenu == null) {
			reviewPopupMenu = new JPopupMenu();
			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem menuItem;
			for (int i=0; i<reviewStatusLabels.length; i++) {
				menuItem = new JCheckBoxMenuItem(reviewStatusLabels[i]);
				menuItem.addActionListener(this);
				menuItem.setActionCommand(reviewCommand);
				bg.add(menuItem);
				reviewPopupMenu.add(menuItem);
			}
		}
		// On each call the item whose stored value equals the last "Review" state is checked;
		// without history "None" is checked. Example: last state "Rejected" checks the third item.
		Vector<TextAnnotation> reviewP = parent.getStateHistory(reviewCommand);
		if (reviewP != null && reviewP.size() > 0) {
			TextAnnotation last = (TextAnnotation)reviewP.get(reviewP.size()-1);
			Component c[] = reviewPopupMenu.getComponents();
			for (int i=0; i<c.length; i++) {
				((JMenuItem)c[i]).setSelected(PdfUtil.stringsEqual(toReviewStatusValue(((JMenuItem)c[i]).getText()), last.getState()));
			}
		} else {
			Component c[] = reviewPopupMenu.getComponents();
			for (int i=0; i<c.length; i++) {
				((JMenuItem)c[i]).setSelected(PdfUtil.stringsEqual(toReviewStatusValue(((JMenuItem)c[i]).getText()), noneStatus));
			}
		}
		// All items are enabled or disabled together according to the document's modify
		// permission.
		boolean en = AnnotationPermissions.isModifyAllowed(notesBean.getDocument());
		Component c[] = reviewPopupMenu.getComponents();
		for (int i=0; i<c.length; i++) {
			((JMenuItem)c[i]).setEnabled(en);
		}
		return reviewPopupMenu;
	}
	
	/**
	 * Handle a selection change for the comment tree.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Recomputes button availability from the Annotation2 nodes in the current selection;
		// nodes of other kinds are ignored.
		if (e.getSource() instanceof CommentTree) {
			//first of all check if we have a valid selection for deleting
			Vector<Annotation2> annots = null;
			TreePath[] selections = commentTree.getSelectionPaths();		
			if (selections != null && selections.length > 0) {
				annots = new Vector<Annotation2>();
				for (int i=0;i <selections.length;i++ ) {
					if (selections[i].getLastPathComponent() != null && ((DefaultMutableTreeNode) selections[i].getLastPathComponent()).getUserObject() instanceof Annotation2) {
						annots.add((Annotation2) ((DefaultMutableTreeNode) selections[i].getLastPathComponent()).getUserObject() );
					}
				}
			}
			// Delete is enabled only if annotations may be modified, no selected annotation is
			// read-only or locked, and the delete tool is on; with no Annotation2 selected all
			// three buttons are disabled.
			if (annots != null && annots.size() > 0) {
				boolean deleting = true;
				if (!AnnotationPermissions.isModifyAllowed(notesBean.getDocument())) {
						deleting = false;
				}
				for (int j=0;j < annots.size();j++ ) {
					if (deleting) {
						if ( ((Annotation2)annots.get(j)).isReadOnly() || ((Annotation2)annots.get(j)).isLocked() ) {
							deleting = false;
							break;
						}
					}
				}
				commentPanel.getjbDelete().setEnabled(deleting && AnnotationTools.isDeleteEnabled());
				commentPanel.getjbCheckMark().setEnabled(AnnotationTools.isReviewEnabled());
				commentPanel.getjbReview().setEnabled(AnnotationTools.isReviewEnabled());
			} else {
				commentPanel.getjbDelete().setEnabled(false);
				commentPanel.getjbCheckMark().setEnabled(false);
				commentPanel.getjbReview().setEnabled(false);
			}
		}
	}
	
	/**
	 * Maps a displayed label to its stored value by position; an unknown label gives "None".
	 */
	private String toReviewStatusValue (String reviewDisplayValue) {
		
		for (int i=0; i<reviewStatusLabels.length; i++) {
			if (PdfUtil.stringsEqual(reviewDisplayValue, reviewStatusLabels[i])) {
				return reviewStatusValues[i];
			}
		}
		
		return noneStatus;
	}
	
	/**
	 * Handle keyboard events like "CTRL + C" in order to perform copy operations
	 */
	public void keyPressed(KeyEvent e) {
		// Copy operation
		if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_C) {
			((SelectionActions)notesBean.getAnnotationManager()).copyAnnotations();
			// Copy fires only when the modifiers equal the menu shortcut mask exactly, so an extra
			// Shift or Alt ignores the key.
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == 0) {
			// Toggle Marked state when "SPACE" is pressed
			TreePath selPath = commentTree.getSelectionPath();
			// Space toggles only the lead selected node, and Enter shows a popup only when exactly
			// one node is selected.
			if (selPath != null)
				toggleMarked(selPath);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0 && commentTree.getSelectionCount() == 1) {
			// Show the comment popup when enter is pressed and only one comment is selected.
			showCommentPopup(commentTree.getSelectionPath());
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		//we will delete any selected annotation if we press the delete button
		if (AnnotationTools.isDeleteEnabled()) {
			// Delete is handled on key release and only with a selection; selectNextAfterDelete
			// then checks delete permission itself.
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				if (commentTree.getSelectionPath() != null) {
					selectNextAfterDelete();
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
		//unused
	}
}
