/*
 * Turns the thumbnail list of a PDF notes view into a page editor: menu commands, keyboard
 * shortcuts, clipboard transfers and drag-and-drop all become page inserts, deletes, moves,
 * rotations or comment removals on the bean's current document. The constructor attaches this
 * object to the list as mouse, key and drop-target listener and installs a CommentTransferHandler,
 * while the context menu is built lazily and routes its items back to actionPerformed by command
 * string. Cut marks on ThumbItem are set by cut and cleared by copy, Escape and loss of clipboard
 * ownership; they decide whether a paste moves pages inside the document or inserts pages read
 * from the system clipboard. During a drag, dragEnter records what is dragged, dragOver draws a
 * two-pixel insertion line and accepts or rejects, and drop repeats the same index rule before
 * acting. Contiguous same-document pages go through moveBlock, scattered ones through movePages,
 * and pages from elsewhere through insertPagesAt.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextToPDFSettings;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;
import com.solvalio.pdf.annotations.widgets.FormWidgetAnnotation;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.DeleteAnnotationsAction;
import com.solvalio.pdfNotes.edit.RotatePageEdit;
import com.solvalio.pdfNotes.contextmenus.ThumbnailContextMenu;
import com.solvalio.pdfNotes.panels.ThumbnailPanelNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbItem;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbList;
import com.solvalio.pdfViewer.panels.ThumbnailPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * One instance serves as the action, mouse, drop-target, key, clipboard-owner and popup listener
 * for a single thumbnail list, so all of these callbacks share the drag state fields below.
 */
public class ThumbnailController implements ActionListener, MouseListener, DropTargetListener, KeyListener, ClipboardOwner, PopupMenuListener {

	/**
	 * distance (in pixels) from the edge of the visible area within which dragging scrolls the list
	 */
	private static final int scrollMargin = 30;

	/**
	 * Source of the current document, page number, undo manager and error dialogs; every edit
	 * looks the document up here again rather than caching it.
	 */
	protected PDFNotesBean notesBean;

	/**
	 * Gates the context menu, Delete, cut, paste, Escape and all drops; only copy works while it
	 * is false.
	 */
	private boolean dragEnabled = true;
	private ThumbnailContextMenu contextMenu;
	/**
	 * These command strings are compared by identity in actionPerformed, which works because the
	 * same String objects are passed to setActionCommand in getContextMenu.
	 */
	private final String deleteCommand = "delete"; //$NON-NLS-1$
	private final String insertCommand = "insert"; //$NON-NLS-1$
	private final String cutCommand = "cut"; //$NON-NLS-1$
	private final String copyCommand = "copy"; //$NON-NLS-1$
	private final String pasteCommand = "paste"; //$NON-NLS-1$
	private final String rotateCw90Command = "rotate cw90"; //$NON-NLS-1$
	private final String rotate180Command = "rotate 180degrees"; //$NON-NLS-1$
	private final String rotateCcw90Command = "rotate ccw90"; //$NON-NLS-1$
	private final String deleteCommentsCommand = "delete comments"; //$NON-NLS-1$
	private final String flattenCommentsCommand = "flatten comments"; //$NON-NLS-1$

	private ThumbList thumbList = null;
	/**
	 * Area of the insertion line last painted directly on the list; each erase repaints exactly
	 * this rectangle.
	 */
	protected Rectangle2D dropIndicatorBounds = new Rectangle2D.Float();
	protected Color selectionColor = (Color) UIManager.get("List.selectionBackground"); //$NON-NLS-1$
	/**
	 * Lets dragOver ignore repeated events at an unchanged pointer position.
	 */
	protected Point lastDragPoint = new Point();
	/**
	 * Drop index for which the indicator was last drawn; -1 until the first dragOver computes one.
	 */
	private int dropIndex = -1;
	/**
	 * Page indices of pages dragged from a thumbnail list, in transferable order; null for
	 * external drags such as files, and cleared by dragExit and drop.
	 */
	private int[] draggedIndices = null;
	/**
	 * Only consulted for external drags (draggedIndices null); true when the dragged data holds at
	 * least one supported file.
	 */
	private boolean canDrop = false;
	/**
	 * Whether an internal drag came from the document currently shown; only a same-document drag
	 * can be drawn as a move.
	 */
	private boolean sameDocument = false;
	/**
	 * True when the internal drag's indices form one ascending run, e.g. 3,4,5 but not 3,5.
	 */
	private boolean dropAllowed = false;

	/**
	 * Every existing key listener on the list is removed before this one is added, so the list's
	 * own key handling no longer runs and only the shortcuts in keyPressed react to keys.
	 */
	public ThumbnailController(PDFNotesBean notesBean, ThumbnailPanelNotes thumbnailPanel) {
		this.notesBean = notesBean;
		thumbList = (ThumbList) thumbnailPanel.getThumbList();
		thumbList.addMouseListener(this);
		thumbList.setDragEnabled(true);
		thumbList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		thumbList.setTransferHandler(new CommentTransferHandler());

		KeyListener[] keyListeners = thumbList.getKeyListeners();
		for (int a = 0; a < keyListeners.length; a++) {
			thumbList.removeKeyListener(keyListeners[a]);
		}
		thumbList.addKeyListener(this);

		// The DropTarget registers this object as the list's drop listener; the returned object is
		// not kept.
		new DropTarget(thumbList, this);
	}

	/**
	 * Nothing happens when fromPage has no page object; a PDFException is reported through the
	 * bean rather than thrown.
	 */
	private void movePage(int fromPage, int toPage) {

		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		if (doc.getPageObject(fromPage) != null) {
			try {
				doc.movePage(fromPage, toPage);
			} catch (PDFException exc) {
				notesBean.showError(null, exc);
			}
		}
	}

	/**
	 * clearSelection here removes pending cut marks, so a later paste cannot try to move pages
	 * that were just deleted.
	 */
	private void deleteSelectedPages() {
		clearSelection();

		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		try {
			int[] pages = thumbList.getSelectedIndices();

			int pageNum = notesBean.getPageNumber();
			if (pages != null && pages.length > 0) {
				// Deleting every page is refused with a message, so the document always keeps at
				// least one page; with 5 pages and 5 selected nothing is removed.
				if (pages.length >= doc.getPageCount()) {
					JOptionPane.showMessageDialog(notesBean, Resources.INSTANCE.getString("NoDeleteAllPages")); //$NON-NLS-1$
					return;
				}

				int answer = JOptionPane.showOptionDialog(notesBean, Resources.INSTANCE.getString("DeletePagesWarning"), Resources.INSTANCE.getString("Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
				if (answer == JOptionPane.YES_OPTION) {
					for (int a = 0; a < pages.length; a++) {
						// Selected indices are ascending and each removal shifts later pages down
						// by one, so a pages removed earlier are subtracted: a selection 2,5
						// removes index 2 and then index 4, which held the former page 5.
						doc.removePage(pages[a] - a);
					}
				} else {
					return;
				}
			}
			// Reached also when nothing was selected; the list ends up selecting the index pageNum
			// - 1.
			thumbList.setSelectedIndex(pageNum - 1);

		} catch (PDFException exc) {
			notesBean.showError(null, exc);
		}
	}

	/**
	 * Removes comments page by page after an individual confirmation; form fields and signatures
	 * are kept, and the removal goes through the undo manager.
	 */
	private void deleteAnnotationsOnSelectedPages() {
		clearSelection();

		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		if (!AnnotationPermissions.isModifyAllowed(doc, notesBean)) {
			return;
		}

		try {
			int[] pages = thumbList.getSelectedIndices();
			if (pages != null && pages.length > 0) {
				// Each page gets its own Yes/No/Cancel dialog: No skips that page, Cancel stops
				// before the remaining pages, and closing the dialog counts as neither and moves
				// on to the next page.
				for (int a = 0; a < pages.length; a++) {

					int result = JOptionPane.showConfirmDialog(notesBean, Resources.INSTANCE.getString("DeleteAnnotsPageWarning") //$NON-NLS-1$
							+ " (" + com.solvalio.pdf.util.Messages.translator.getString("Page") + " " + (pages[a] + 1) + ") " + "?"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

					if (result == JOptionPane.YES_OPTION) {
						PdfPage page = doc.getPageObject(pages[a]);
						if (page != null) {
							Vector<?> annots = page.getAnnotations();
							Vector<Annotation2> annotsToDel = new Vector<Annotation2>();
							if (annots != null) {
								for (int c = 0; c < annots.size(); c++) {
									// Pull out all annots except the form fields
									Annotation2 a2 = (Annotation2) annots.get(c);
									// Only annotations that are none of the four form or signature
									// widget types are collected, so a page holding nothing but
									// form fields produces no undo step.
									if (!(a2 instanceof FormWidget || a2 instanceof PushButtonWidget || a2 instanceof FormWidgetAnnotation || a2 instanceof SignatureAnnotation)) {
										annotsToDel.add(a2);
									}
								}
							}
							// Remove the annots.
							if (annotsToDel.size() > 0) {
								// Built with the page's own index from the page object and
								// executed through the bean's undo manager, so the deletion can be
								// undone.
								DeleteAnnotationsAction undoObj = new DeleteAnnotationsAction(annotsToDel, notesBean, page.getPageIndex());
								((AnnotationUndoManager) notesBean.getUndoManager()).execute(undoObj);
							}
						}

					} else if (result == JOptionPane.CANCEL_OPTION) {
						return;
					}
				}
			}
		} catch (PDFException exc) {
			notesBean.showError(null, exc);
		}
	}

	/**
	 * Same per-page Yes/No/Cancel flow as deleteAnnotationsOnSelectedPages, but flattening is
	 * applied straight to the bean's mutable document rather than through the undo manager.
	 */
	private void flattenCommentsOnSelectedPages() {
		clearSelection();

		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		if (!AnnotationPermissions.isModifyAllowed(doc, notesBean)) {
			return;
		}

		try {
			int[] pages = thumbList.getSelectedIndices();
			if (pages != null && pages.length > 0) {
				for (int a = 0; a < pages.length; a++) {

					int result = JOptionPane.showConfirmDialog(notesBean, Resources.INSTANCE.getString("FlattenCommentsPageWarning") //$NON-NLS-1$
							+ " (" + com.solvalio.pdf.util.Messages.translator.getString("Page") + " " + (pages[a] + 1) + ") " + "?"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

					if (result == JOptionPane.YES_OPTION) {
						PdfPage page = doc.getPageObject(pages[a]);
						if (page != null) {
							notesBean.getMutableDocument().flattenAnnotations(page.getPageIndex());
						}
					} else if (result == JOptionPane.CANCEL_OPTION) {
						return;
					}
				}
			}
		} catch (PDFException exc) {
			notesBean.showError(null, exc);
		}
	}

	/**
	 * rotate is a signed step in degrees (90, 180 or -90 from actionPerformed) added to each
	 * selected page's current rotation.
	 */
	private void rotateSelectedPages(int rotate) {
		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		final int[] pages = thumbList.getSelectedIndices();
		final int pageNum = notesBean.getPageNumber();

		if (pages != null && pages.length > 0) {
			PdfPage[] selectedPages = new PdfPage[pages.length];
			int[] oldRotations = new int[pages.length];
			int[] newRotations = new int[pages.length];

			for (int a = 0; a < pages.length; a++) {
				PdfPage page = doc.getPageObject(pages[a]);
				selectedPages[a] = page;
				oldRotations[a] = page.getPageRotation();
				// The sum is brought into 0-359, so 0 + (-90) gives 270 and 270 + 90 gives 0.
				newRotations[a] = ((page.getPageRotation() + rotate) % 360 + 360) % 360;
			}

			try {
				// One RotatePageEdit covers all selected pages with their old and new angles, so a
				// single undo restores every page; on failure the message is shown and no
				// reselection is scheduled.
				RotatePageEdit undoObj = new RotatePageEdit(notesBean, selectedPages, oldRotations, newRotations);
				((AnnotationUndoManager) notesBean.getUndoManager()).execute(undoObj);
			} catch (PDFException exc) {
				JOptionPane.showMessageDialog(notesBean, exc.getMessage());
				return;
			}
		}

		// Re-select the rotated pages once the list has updated
		try {
			// Deferred to the event queue so it runs after the list has reacted to the rotation;
			// the captured arrays are final for that reason.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					for(int a = 0; a < pages.length; a++) {
						// Every rotated index except pageNum - 1 is added back with
						// addSelectionInterval, which extends whatever selection the list holds
						// when the task runs.
						if(pages[a] != pageNum - 1) {
							thumbList.addSelectionInterval(pages[a], pages[a]);
						}
					}
				}
			});
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * Inserts a blank page at index page with the display width and height of the page currently
	 * there, so the new page matches its neighbour's size.
	 */
	protected void insertPage(int page) {
		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		PdfPage pg = doc.getPageObject(page);
		addPage(page, pg.getDisplayWidth(), pg.getDisplayHeight());
	}

	/**
	 * An index past the last page appends; otherwise the new page is inserted at that index, and
	 * in both cases the list then selects the index given.
	 */
	protected void addPage(int page, double width, double height) {
		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		try {
			if (page > doc.getPageCount() - 1) {
				doc.addPage(width, height);
			} else {
				doc.addPage(width, height, page);
			}

			thumbList.setSelectedIndex(page);
		} catch (PDFException e) {
			notesBean.showError(Resources.INSTANCE.getString("Erroraddingpage"), e); //$NON-NLS-1$
		}
	}

	/**
	 * A cut is a copy tagged with action 2 plus marks on the chosen thumbnails; the pages stay in
	 * place until a paste acts on them.
	 */
	private void cutSelectedPages() {
		copyPagesToClipboard(2);

		// Mark the selected pages as pending a cut
		int[] indices = thumbList.getSelectedIndices();
		if (indices != null && indices.length > 0) {
			for (int a = 0; a < indices.length; a++) {
				if (indices[a] - a >= 0 && indices[a] - a < thumbList.getItemModel().getSize()) {
					ThumbItem item = (ThumbItem) thumbList.getModel().getElementAt(indices[a]);
					// These ThumbItem marks are what hasSelection and pasteSelectedAt read, so a
					// paste within this document becomes a move of the marked pages.
					item.setSelected(true);
				}
			}
		}
		thumbList.repaint();
	}

	/**
	 * action is 1 for copy and 2 for cut; clearSelection first removes older cut marks, so copying
	 * cancels any pending cut.
	 */
	private void copyPagesToClipboard(int action) {
		clearSelection();
		CommentTransferHandler transferHandler = new CommentTransferHandler();
		Transferable transferable = transferHandler.createTransferable(thumbList);
		((CommentTransferHandler.PdfPagesTransferable) transferable).setTransferAction(action);

		// Registering this object as owner means lostOwnership clears the cut marks once anything
		// else takes the clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, this);
	}

	/**
	 * Pastes at the first selected index, or at index 0 when nothing is selected.
	 */
	private void pasteFromClipboard() {
		int[] indices = thumbList.getSelectedIndices();
		int index = 0;
		if (indices != null && indices.length > 0) {
			index = indices[0];
		}

		// Cut marks take priority: when any exist the marked pages are moved within the document
		// and the system clipboard is not read.
		if (hasSelection()) {
			pasteSelectedAt(index);
		} else { // Check clipboard
			Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

			PdfPage[] pages = getPagesFromTransferable(content);

			if (pages == null) {
				return;
			}
			insertPagesAt(pages, index);

			if (content.isDataFlavorSupported(CommentTransferHandler.actionFlavor)) {
				try {
					// Transfer action 2 means cut; pages from another document are then removed
					// from that source after being inserted here, while a cut within the same
					// document falls through without removal.
					boolean cutAction = ((Integer) content.getTransferData(CommentTransferHandler.actionFlavor)).intValue() == 2;
					if (cutAction && pages[0].getDocument() != notesBean.getDocument()) {
						// If a cut operation happened from another document, now delete the pages
						for (int a = 0; a < pages.length; a++) {
							pages[a].getDocument().removePage(pages[a].getPageIndex());
						}
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(notesBean, e.getMessage());
				}
			}
		}
	}

	/**
	 * Gathers the marked thumbnails in ascending list order and moves them to index.
	 */
	private void pasteSelectedAt(int index) {
		Vector<Integer> v = new Vector<Integer>();
		for (int a = 0; a < thumbList.getModel().getSize(); a++) {
			if (((ThumbItem) thumbList.getModel().getElementAt(a)).isSelected()) {
				v.add(new Integer(a));
			}
		}
		int[] marked = new int[v.size()];
		for (int b = 0; b < marked.length; b++) {
			marked[b] = ((Integer) v.get(b)).intValue();
		}

		// A single run such as 2,3,4 moves as a block; a scattered set such as 1,4 goes through
		// movePages.
		if (isContiguous(marked)) {
			moveBlock(marked, index);
		} else {
			movePages(marked, index);
		}
	}

	/**
	 * The menu and its listeners are created once; later calls only refresh the enabled state and
	 * listener order.
	 */
	public ThumbnailContextMenu getContextMenu() {
		if (contextMenu == null) {
			contextMenu = new ThumbnailContextMenu(notesBean);
			contextMenu.getInsertPageMenuItem().addActionListener(this);
			contextMenu.getInsertPageMenuItem().setActionCommand(insertCommand);

			contextMenu.getDeletePageMenuItem().addActionListener(this);
			contextMenu.getDeletePageMenuItem().setActionCommand(deleteCommand);

			contextMenu.getCutPageMenuItem().addActionListener(this);
			contextMenu.getCutPageMenuItem().setActionCommand(cutCommand);

			contextMenu.getCopyPageMenuItem().addActionListener(this);
			contextMenu.getCopyPageMenuItem().setActionCommand(copyCommand);

			contextMenu.getPastePageMenuItem().addActionListener(this);
			contextMenu.getPastePageMenuItem().setActionCommand(pasteCommand);

			contextMenu.getRotateCw90MenuItem().addActionListener(this);
			contextMenu.getRotateCw90MenuItem().setActionCommand(rotateCw90Command);

			contextMenu.getRotate180MenuItem().addActionListener(this);
			contextMenu.getRotate180MenuItem().setActionCommand(rotate180Command);

			contextMenu.getRotateCcw90MenuItem().addActionListener(this);
			contextMenu.getRotateCcw90MenuItem().setActionCommand(rotateCcw90Command);

			contextMenu.getFlattenCommentsMenuItem().addActionListener(this);
			contextMenu.getFlattenCommentsMenuItem().setActionCommand(flattenCommentsCommand);

			contextMenu.getDeleteCommentsMenuItem().addActionListener(this);
			contextMenu.getDeleteCommentsMenuItem().setActionCommand(deleteCommentsCommand);
		}

		// With no document open the page items stay enabled; otherwise they follow the assemble
		// permission.
		boolean enabled = true;

		if (notesBean.getDocument() != null) {
			enabled = notesBean.getDocument().getPDFPermissions().isAssembleDocumentAllowed(true);
		}

		contextMenu.getInsertPageMenuItem().setEnabled(enabled);
		contextMenu.getDeletePageMenuItem().setEnabled(enabled);
		contextMenu.getCutPageMenuItem().setEnabled(enabled);
		contextMenu.getCopyPageMenuItem().setEnabled(enabled);
		contextMenu.getPastePageMenuItem().setEnabled(enabled);
		contextMenu.getRotateCw90MenuItem().setEnabled(enabled);
		contextMenu.getRotate180MenuItem().setEnabled(enabled);
		contextMenu.getRotateCcw90MenuItem().setEnabled(enabled);

		PopupMenuListener[] pmll = contextMenu.getPopupMenu().getPopupMenuListeners();
		// When the popup already has listeners and this controller is not the last one, it is
		// removed and re-added so it ends up registered last.
		if (pmll != null && pmll.length > 0 && pmll[pmll.length - 1] != this) {
			contextMenu.getPopupMenu().removePopupMenuListener(this);
			contextMenu.getPopupMenu().addPopupMenuListener(this);
		}

		return contextMenu;
	}

	/**
	 * Every command needs a selected index inside the list, even commands that act on the whole
	 * selection.
	 */
	public void actionPerformed(ActionEvent e) {
		ThumbList thumbList = (ThumbList) ((ThumbnailPanel) notesBean.getThumbnailPanel()).getThumbList();
		int idx = thumbList.getSelectedIndex();

		// The list is fetched from the thumbnail panel again here, and a missing or out-of-range
		// selection ends the action.
		if (idx < 0 || idx >= thumbList.getItemModel().getSize()) {
			return;
		}

		// Identity comparison: an action command equal in text but not the same String object
		// matches no branch.
		if (e.getActionCommand() == insertCommand) {
			insertPage(idx);
		} else if (e.getActionCommand() == deleteCommand) {
			deleteSelectedPages();
		} else if (e.getActionCommand() == cutCommand) {
			cutSelectedPages();
		} else if (e.getActionCommand() == copyCommand) {
			copyPagesToClipboard(1);
		} else if (e.getActionCommand() == pasteCommand) {
			pasteFromClipboard();
		} else if (e.getActionCommand() == rotateCw90Command) {
			rotateSelectedPages(90);
		} else if (e.getActionCommand() == rotate180Command) {
			rotateSelectedPages(180);
		} else if (e.getActionCommand() == rotateCcw90Command) {
			rotateSelectedPages(-90);
		} else if (e.getActionCommand() == flattenCommentsCommand) {
			flattenCommentsOnSelectedPages();
		} else if (e.getActionCommand() == deleteCommentsCommand) {
			deleteAnnotationsOnSelectedPages();
		}
	}

	/**
	 * Looks the list up through the notesBean field on every call.
	 */
	private ThumbList getThumbList(PDFNotesBean pdfBean) {
		return (ThumbList) ((ThumbnailPanel) notesBean.getThumbnailPanel()).getThumbList();
	}

	/**
	 * The popup is shown only while editing is enabled, but the clicked cell is selected either
	 * way.
	 */
	private void showContextMenu(Point point) {
		ThumbList thumbList = getThumbList(notesBean);
		if (dragEnabled) {
			ThumbnailContextMenu contextMenu = getContextMenu();
			contextMenu.getPopupMenu().show(thumbList, point.x, point.y);
		}
		// A right click on an unselected cell replaces the selection with that cell; clicking
		// inside the current selection keeps it, and a click where no cell lies changes nothing.
		int idx = thumbList.locationToIndex(point);

		// If no item is selected at time of a right click, select the clicked item
		int indices[] = this.thumbList.getSelectedIndices();
		boolean marked = false;
		for (int a = 0; a < indices.length; a++) {
			if (indices[a] == idx) {
				marked = true;
			}
		}
		if (!marked && idx >= 0) {
			thumbList.setSelectedIndex(idx);
		}

	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * Both press and release are checked because Swing platforms differ on which of the two events
	 * is the popup trigger.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showContextMenu(e.getPoint());
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showContextMenu(e.getPoint());
		}
	}

	/**
	 * Turns the list's own drag support and this controller's editing on or off together.
	 */
	public void setDragEnabled(boolean enable) {
		ThumbList thumbList = getThumbList(notesBean);
		thumbList.setDragEnabled(enable);
		dragEnabled = enable;
	}

	/**
	 * Classifies the incoming drag once: internal page drags record their indices, other data is
	 * checked for supported files.
	 */
	public void dragEnter(DropTargetDragEvent e) {
		Rectangle2D r = dropIndicatorBounds;
		// Wipes any insertion line left from an earlier drag.
		thumbList.paintImmediately(r.getBounds());

		// A drop event is built from the drag's context only to obtain the dragged Transferable;
		// no drop is performed with it.
		DropTargetDropEvent de = new DropTargetDropEvent(e.getDropTargetContext(), e.getLocation(), DnDConstants.ACTION_NONE, DnDConstants.ACTION_NONE);
		Transferable transfer = de.getTransferable();

		if (transfer.isDataFlavorSupported(CommentTransferHandler.selectedPagesFlavor)) {
			PdfPage[] toDrop = getPagesFromTransferable(transfer);
			draggedIndices = new int[toDrop.length];
			for (int a = 0; a < draggedIndices.length; a++) {
				draggedIndices[a] = toDrop[a].getPageIndex();
			}

			// Only the first dragged page's document is compared; all dragged pages are treated as
			// coming from that document.
			if (toDrop[0].getDocument() == notesBean.getDocument()) {
				sameDocument = true;
			} else {
				sameDocument = false;
			}

			// Only contiguous internal drags may be drawn as a move within the document.
			dropAllowed = isContiguous(draggedIndices);

		} else { // Allow any file type recognized as supported in DocumentLoader
			// When the runtime allows unchecked drops any data is accepted; otherwise a file list
			// needs at least one supported extension, and a file without extension is passed on as
			// null.
			if (RuntimeUtil.allowsUncheckedDrop()) {
				canDrop = true;
			} else if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				try {
					List<?> list = (List<?>) transfer.getTransferData(DataFlavor.javaFileListFlavor);
					for (int a = 0; a < list.size(); a++) {
						String ext = FileUtil.getExtension((File) list.get(a));
						if (ext != null) {
							ext = ext.toLowerCase();
						}

						if (isSupportedFile(ext)) {
							canDrop = true;
							break;
						}
					}

				} catch (Exception exp) {
					canDrop = false;
				}
			} else {
				canDrop = false;
			}
		}
	}

	/**
	 * Drag state is reset so the next dragEnter starts fresh.
	 */
	public void dragExit(DropTargetEvent e) {
		Rectangle2D r = dropIndicatorBounds;
		thumbList.paintImmediately(r.getBounds());
		draggedIndices = null;
		canDrop = false;
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Turns clipboard or drag data into pages, trying internal page arrays first, then a Java file
	 * list, then a text/uri-list; files are opened and merged into a new document, and any failure
	 * or unsupported data yields null.
	 */
	private PdfPage[] getPagesFromTransferable(Transferable transferable) {
		try {
			if (transferable == null) {
				return null;
			}

			DataFlavor uriListFlavor = null;
			try {
				// Some platforms deliver dropped files only as text/uri-list, so this flavor is
				// built by MIME type; if it cannot be built the URI branch is skipped.
				uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String"); //$NON-NLS-1$
			} catch (ClassNotFoundException cfne) {
			}

			List<?> files = null;
			if (transferable.isDataFlavorSupported(CommentTransferHandler.selectedPagesFlavor)) {
				Object transferData = transferable.getTransferData(CommentTransferHandler.selectedPagesFlavor);
				if (!(transferData instanceof PdfPage[])) {
					return null;
				}
				return (PdfPage[]) transferData;
			} else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				files = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
			} else if (uriListFlavor != null && transferable.isDataFlavorSupported(uriListFlavor)) {
				files = parseUriList((String) transferable.getTransferData(uriListFlavor));
			}
			if (files == null) {
				return null;
			} else {
				return loadPagesFromFiles(files);
			}
		} catch (IOException exception) {
			return null;
		} catch (UnsupportedFlavorException exception) {
			return null;
		}
	}

	/**
	 * Runs for every pointer move during a drag: scrolls, computes the drop index, then either
	 * rejects or draws the insertion line and accepts.
	 */
	public void dragOver(DropTargetDragEvent e) {
		if (!dragEnabled) {
			// The drag is rejected here and nothing further is done.
			e.rejectDrag();
			return;
		}

		Point pt = e.getLocation();

		// Scrolling happens before the unchanged-point check, so holding the pointer still near an
		// edge keeps scrolling.
		scrollIfNeeded(pt);

		if (pt.equals(lastDragPoint)) {
			return;
		}
		lastDragPoint = pt;

		boolean allowed;
		boolean sameDoc;
		// External drags count as allowed but never same-document; internal drags use the values
		// recorded in dragEnter.
		if (draggedIndices == null) {
			if (!canDrop) {
				e.rejectDrag();
				thumbList.paintImmediately(dropIndicatorBounds.getBounds());
				return;
			} else {
				allowed = true;
				sameDoc = false;
			}
		} else {
			allowed = dropAllowed;
			sameDoc = sameDocument;
		}

		int index = thumbList.locationToIndex(pt);
		// locationToIndex returns the last cell for any point past the end, so past the middle of
		// that cell the index becomes the list size and means append; with 5 pages in a vertical
		// list, the lower half of cell 4 gives index 5. Contiguous same-document drags skip this.
		if (!(allowed && sameDoc) && index == thumbList.getModel().getSize() - 1) {
			Rectangle bounds = thumbList.getCellBounds(thumbList.getModel().getSize() - 1, thumbList.getModel().getSize() - 1);
			if (isVerticalLayout()) {
				if (pt.getY() > bounds.getY() + bounds.getHeight() / 2) {
					index++;
				}
			} else {
				if (pt.getX() > bounds.getX() + bounds.getWidth() / 2) {
					index++;
				}
			}
		}

		// Make sure the index is new
		if (index == dropIndex) {
			return;
		}
		dropIndex = index;

		boolean indexDrawn = true;
		if (draggedIndices != null) {
			// containsIndex stops at the first larger value, so it needs draggedIndices in
			// ascending order.
			indexDrawn = containsIndex(draggedIndices, index);
		}
		// True when the dragged block starts before the target, meaning a downward move.
		boolean before = (draggedIndices == null) || (draggedIndices[0] < index);
		// The indicator goes after the target cell only within the same document
		before = before && sameDoc;

		// Dropping a contiguous block onto one of its own pages would change nothing, so the
		// indicator is erased and the drag rejected.
		if (allowed && indexDrawn && sameDoc) {
			thumbList.paintImmediately(dropIndicatorBounds.getBounds());
			e.rejectDrag();
			return;
		}

		Rectangle r;
		// The list's last cell is drawn one pixel shorter in a vertical layout; for the append
		// index the previous cell's rectangle is pushed past its end.
		if (index < thumbList.getModel().getSize()) {
			r = thumbList.getCellBounds(index, index);
			if (isVerticalLayout() && index == thumbList.getModel().getSize() - 1) {
				r.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight() - 1);
			}
		} else {
			// Example: with 5 pages and index 5, cell 4's rectangle is moved down by its height
			// minus one pixel, or right by its width.
			r = thumbList.getCellBounds(index - 1, index - 1);
			if (isVerticalLayout()) {
				r.setRect(r.getX(), r.getY() + r.getHeight() - 1, r.getWidth(), r.getHeight());
			} else {
				r.setRect(r.getX() + r.getWidth(), r.getY(), r.getWidth(), r.getHeight());
			}
		}

		int x;
		int y;
		int w;
		int h;

		// The indicator is a 2-pixel line across the cell: at its top or left edge, or at its
		// bottom or right edge for an allowed downward move.
		if (isVerticalLayout()) {
			x = (int) r.x;
			y = (int) r.y;
			if (before && allowed) {
				y += (int) r.getHeight();
			}

			w = (int) r.getWidth();
			h = 2;
		} else {
			x = (int) r.x;
			y = (int) r.y;
			if (before && allowed) {
				x += (int) r.getWidth();
			}

			w = 2;
			h = (int) r.getHeight();
		}

		// The old line is erased first, then the new one is painted straight onto the list's
		// Graphics, so any later repaint wipes it again.
		thumbList.paintImmediately(dropIndicatorBounds.getBounds());
		Graphics2D g2 = (Graphics2D) thumbList.getGraphics();
		dropIndicatorBounds.setRect(x, y, w, h);
		g2.setColor(selectionColor);
		g2.fill(dropIndicatorBounds);
		g2.dispose();

		// Accepts with whatever action the user's drag currently requests.
		e.acceptDrag(e.getDropAction());
	}

	/**
	 * Repeats dragOver's index rule so the pages land where the line was drawn.
	 */
	public void drop(DropTargetDropEvent dtde) {
		if (!dragEnabled) {
			dtde.rejectDrop();
			return;
		}

		// Drag state is cleared and the drop accepted before any data is read, so a failed read
		// ends in dropComplete(false).
		draggedIndices = null;
		canDrop = false;
		dtde.acceptDrop(dtde.getDropAction());
		thumbList.paintImmediately(dropIndicatorBounds.getBounds());

		PdfPage[] droppedPages = getPagesFromTransferable(dtde.getTransferable());
		if (droppedPages == null || droppedPages.length == 0) {
			dtde.dropComplete(false);
			return;
		}

		// The first dropped page decides whether this is a move within the document or an insert
		// of outside pages.
		boolean sameDoc = droppedPages[0].getDocument() == notesBean.getDocument();

		int[] marked = new int[droppedPages.length];
		for (int a = 0; a < marked.length; a++) {
			marked[a] = droppedPages[a].getPageIndex();
		}

		if (sameDoc) {
			// For same-document drops only the indices in marked are used from here on.
			droppedPages = null;
		}

		Point pt = dtde.getLocation();
		int index = thumbList.locationToIndex(pt);

		// Same append rule as dragOver: past the middle of the last cell the index becomes the
		// list size unless a contiguous same-document block is dropped.
		if (!(isContiguous(marked) && sameDoc) && index == thumbList.getModel().getSize() - 1) {
			Rectangle bounds = thumbList.getCellBounds(thumbList.getModel().getSize() - 1, thumbList.getModel().getSize() - 1);
			if (isVerticalLayout()) {
				if (pt.getY() > bounds.getY() + bounds.getHeight() / 2) {
					index++;
				}
			} else {
				if (pt.getX() > bounds.getX() + bounds.getWidth() / 2) {
					index++;
				}
			}
		}

		// Pages from another document are inserted; same-document pages move as a block when
		// contiguous and one by one otherwise.
		boolean ordered = isContiguous(marked);
		if (!sameDoc) {
			insertPagesAt(droppedPages, index);
		} else if (ordered) {
			moveBlock(marked, index);
		} else {
			movePages(marked, index);
		}
		dtde.dropComplete(true);
	}

	/**
	 * Inserts the pages at index and selects them once the list has updated.
	 */
	private void insertPagesAt(PdfPage[] pages, int index) {
		try {
			PdfDocument doc = (PdfDocument) notesBean.getDocument();
			if (doc == null) {
				return;
			}

			final int[] insertedIndices = new int[pages.length];

			// Inserting from last to first at the same index keeps source order: A,B,C inserted at
			// 2 go C, then B, then A, ending as A,B,C at 2,3,4.
			for (int a = pages.length - 1; a >= 0; a--) {
				doc.insertPage(pages[a], index);
				insertedIndices[a] = index + a;
			}

			// The selection is deferred to the event queue so it applies after the list has caught
			// up with the insertions.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					thumbList.setSelectedIndices(insertedIndices);
				}
			});

		} catch (PDFException exc) {
			notesBean.showError(null, exc);
		}
	}

	/**
	 * Moves an ascending, possibly scattered set of pages so they gather at index while keeping
	 * their order, then selects the new positions.
	 */
	private void movePages(int[] marked, int index) {
		try {
			clearSelection();

			PdfDocument doc = (PdfDocument) notesBean.getDocument();
			if (doc == null) {
				return;
			}

			int shift = 0;
			int[] selectedPages = new int[marked.length];

			for (int a = 0; a < marked.length; a++) {
				// A page already at index stays and pushes later arrivals one further along.
				if (marked[a] == index) {
					shift++;
					selectedPages[a] = index;
				} else if (marked[a] < index) {
					// Each earlier move of a page below index shifted this one down, so marked[a]
					// - a is its current place; for marked 1,3 and index 5 the moves are 1 to 4
					// and then 2 to 4, selecting 4 and 3.
					doc.movePage(marked[a] - a, index - 1);
					selectedPages[a] = index - 1 - a;
				} else {
					// Pages above index are unaffected by the earlier moves and go to index +
					// shift, each following the one before.
					doc.movePage(marked[a], index + shift);
					selectedPages[a] = index + shift;
					shift++;
				}
			}
			thumbList.setSelectedIndices(selectedPages);
		} catch (PDFException exc) {
			notesBean.showError(null, exc);
		}
	}

	/**
	 * Moves one contiguous ascending run to index page by page, then selects the pages' new
	 * positions.
	 */
	private void moveBlock(int[] marked, int index) {
		clearSelection();
		PdfDocument doc = (PdfDocument) notesBean.getDocument();
		if (doc == null) {
			return;
		}

		boolean lower = marked[0] < index;

		int[] selectedPages = new int[marked.length];
		// Moving down, the run is handled last page first: block 1,2 to index 4 moves 2 to 4, then
		// 1 to 3. Moving up, block 4,5 to index 1 moves 4 to 1, then 5 to 2.
		if (lower) {
			for (int a = marked.length - 1; a >= 0; a--) {
				movePage(marked[a], index);
				selectedPages[a] = index;
				index--;
			}
		} else {
			for (int a = 0; a < marked.length; a++) {
				movePage(marked[a], index);
				selectedPages[a] = index;
				index++;
			}
		}
		thumbList.setSelectedIndices(selectedPages);
	}

	/**
	 * Scrolls the list 10 pixels up or down while the drag pointer is within scrollMargin (30
	 * pixels) of an edge; only vertical scrolling is done, and nothing happens when no cell is
	 * under the point.
	 */
	private void scrollIfNeeded(Point dragPoint) {
		int index = thumbList.locationToIndex(dragPoint);
		if (index < 0) { // No cell under the point
			return;
		}

		Rectangle bounds = thumbList.getBounds();
		Rectangle view = thumbList.getVisibleRect();
		// Adding the list's y offset within its parent turns the pointer's list coordinate into a
		// distance from the parent's top edge; the bottom test measures from the visible
		// rectangle's lower edge.
		if (dragPoint.y + bounds.y <= scrollMargin) {
			Rectangle viewRect = thumbList.getVisibleRect();
			int scrollPixels = 10;
			viewRect.setBounds((int) viewRect.getX(), (int) viewRect.getY() - scrollPixels, (int) viewRect.getWidth(), (int) viewRect.getHeight());
			thumbList.scrollRectToVisible(viewRect);
		} else if (view.height + view.y - dragPoint.y <= scrollMargin) {

			Rectangle viewRect = thumbList.getVisibleRect();
			int scrollPixels = 10;
			viewRect.setBounds((int) viewRect.getX(), (int) viewRect.getY() + scrollPixels, (int) viewRect.getWidth(), (int) viewRect.getHeight());
			thumbList.scrollRectToVisible(viewRect);
		}
	}

	/**
	 * Judged from the first two cells: the second lying further right means a horizontal row.
	 */
	private boolean isVerticalLayout() {
		if (thumbList.getItemModel().getSize() < 2) {
			return true; // We assume vertical layout if only one page exists.
		}

		Rectangle r1 = thumbList.getCellBounds(0, 0);
		Rectangle r2 = thumbList.getCellBounds(1, 1);

		if (r2.x > r1.x) {
			return false; // Horizontal layout, left to right
		}
		return true; // Vertical layout, top to bottom
	}

	/**
	 * True for zero or one entries and for strictly ascending steps of one: 3,4,5 is contiguous,
	 * 3,5 and 4,3 are not.
	 */
	private boolean isContiguous(int[] index) {

		if (index.length > 1) {
			for (int ctr = 0; ctr < index.length - 1; ctr++) {
				if (index[ctr] + 1 != index[ctr + 1]) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Linear scan with early exit, valid only for an ascending haystack.
	 */
	private boolean containsIndex(int[] haystack, int needle) {
		for (int a = 0; a < haystack.length; a++) {
			if (needle == haystack[a]) {
				return true;
			} else if (needle < haystack[a]) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Paste is possible when cut marks exist or the clipboard yields pages; reading a file list
	 * this way opens those files, so each check can be costly.
	 */
	private boolean canPaste() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		PdfPage[] p = getPagesFromTransferable(t);

		if (p == null && !hasSelection()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks the ThumbItem cut marks, not the list's own selection.
	 */
	private boolean hasSelection() {
		boolean hasSelection = false;
		for (int a = 0; a < thumbList.getModel().getSize(); a++) {
			if (((ThumbItem) thumbList.getModel().getElementAt(a)).isSelected()) {
				hasSelection = true;
				break;
			}
		}
		return hasSelection;
	}

	/**
	 * Shortcuts match only when the modifiers equal the menu shortcut mask exactly, so adding
	 * Shift matches nothing.
	 */
	public void keyPressed(KeyEvent e) {
		// Allow copy regardless of dragEnabled state
		if (e.getKeyCode() == KeyEvent.VK_C
				&& e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
			copyPagesToClipboard(1);
			e.consume();
			return;
		}

		// Everything else works only if drag is enabled
		if (dragEnabled) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteSelectedPages();
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_X
					&& e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				cutSelectedPages();
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_V
					&& e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				if (canPaste()) {
					pasteFromClipboard();
				}
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Escape only drops the pending cut marks and is not consumed.
				clearSelection();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Clears every cut mark and repaints so the marked look disappears.
	 */
	@SuppressWarnings("unchecked")
	private void clearSelection() {
		for (int a = 0; a < thumbList.getModel().getSize(); a++) {
			((ThumbItem) thumbList.getModel().getElementAt(a)).setSelected(false);
		}
		thumbList.repaint();
	}

	/**
	 * Once other content replaces ours on the clipboard, a pending cut can no longer be pasted as
	 * a move, so its marks are removed.
	 */
	public void lostOwnership(Clipboard clip, Transferable trans) {
		clearSelection();
	}

	/**
	 * Turns a text/uri-list into files, skipping lines that start with '#', malformed URIs and
	 * URIs that File does not accept.
	 */
	private static List<File> parseUriList(String uriList) {
		List<File> files = new ArrayList<File>(1);
		// Both CR and LF act as delimiters and empty tokens are never returned, so CRLF line ends
		// need no extra handling.
		StringTokenizer tokenizer = new StringTokenizer(uriList, "\r\n");
		while (tokenizer.hasMoreTokens()) {
			String s = tokenizer.nextToken();
			if (s.startsWith("#")) {
				continue;
			}
			try {
				URI uri = new URI(s);
				files.add(new File(uri));
			} catch (URISyntaxException exception) {
			} catch (IllegalArgumentException exception) {
			}
		}
		return files;
	}

	/**
	 * Merges all readable files into one document and returns its pages; entries that are not File
	 * objects and files that fail to open are skipped, and null is returned when nothing loads.
	 */
	private PdfPage[] loadPagesFromFiles(List<?> files) {
		PdfPage[] pages = null;
		if (files != null && files.size() > 0) {
			PdfDocument targetDoc = null;
			for (int b = 0; b < files.size(); b++) {
				if (!(files.get(b) instanceof File)) {
					continue;
				}
				File file = (File) files.get(b);
				String ext = FileUtil.getExtension(file);
				if (ext != null) {
					ext = ext.toLowerCase();
				}

				try {
					// The first file that loads becomes the base document; PDFs are opened
					// directly and other files are converted through loadDocument, and later files
					// are appended in list order.
					if (targetDoc == null) { // Open base document
						if (PdfUtil.isEqual(ext, "pdf")) { //$NON-NLS-1$
							targetDoc = new PdfDocument(file.getAbsolutePath(), notesBean);
						} else {
							targetDoc = loadDocument(file);
						}
					} else {
						if (PdfUtil.isEqual(ext, "pdf")) { //$NON-NLS-1$
							PdfDocument fileDoc = new PdfDocument(file.getAbsolutePath(), notesBean);
							targetDoc.appendDocument(fileDoc);
						} else {
							PdfDocument newDoc = loadDocument(file);
							targetDoc.appendDocument(newDoc);
						}
					}
				} catch (Exception e) { // We failed, do nothing
				}
			}

			// Pages come from the merged document, so several dropped files arrive as one ordered
			// page array.
			if (targetDoc != null) {
				pages = new PdfPage[targetDoc.getPageCount()];
				for (int c = 0; c < pages.length; c++) {
					pages[c] = targetDoc.getPageObject(c);
				}
				return pages;
			}
		}
		return pages;
	}

	/**
	 * Overridable hook converting a non-PDF file into a document; this version uses FileImporter
	 * with no text settings.
	 */
	protected PdfDocument loadDocument(File file) throws PDFException, IOException {
		return FileImporter.convertToPdf(file, (TextToPDFSettings) null);
	}

	/**
	 * Overridable hook deciding which extensions a drag may carry; the extension may be null.
	 */
	protected boolean isSupportedFile(String fileExt) {
		return FileImporter.isSupportedExtension(fileExt);
	}

	/**
	 * Refreshes the comment items each time the menu opens: visibility follows AnnotationTools,
	 * and flattening also needs an open document that allows changes.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
		getContextMenu().getFlattenCommentsMenuItem().setVisible(AnnotationTools.isFlatteningEnabled());
		// With no document open the item is disabled.
		getContextMenu().getFlattenCommentsMenuItem().setEnabled(notesBean.getDocument() != null && notesBean.getDocument().getPDFPermissions().isChangeDocumentAllowed(true));
		getContextMenu().getDeleteCommentsMenuItem().setVisible(AnnotationTools.isDeleteEnabled());
		getContextMenu().getFlattenSeparator().setVisible(AnnotationTools.isFlatteningEnabled() || AnnotationTools.isDeleteEnabled());

		// Paste is enabled only when canPaste finds cut marks or clipboard pages.
		getContextMenu().getPastePageMenuItem().setEnabled(canPaste());
	}

	public void popupMenuCanceled(PopupMenuEvent arg0) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
	}
}
