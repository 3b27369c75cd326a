package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.BookmarkInsertEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.undo.UndoListener;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkUtil;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The bookmark tree of the notes bean. Its context menu adds a bookmark to the current page after
 * the selected one, opens the selected bookmark's properties (title, style, actions) and deletes the
 * selection; cut, paste, drag and Delete come from the tree. Every change goes through the undo
 * manager, and the tree is shown again after each undo and redo.
 */
public class BookmarkTreeNotes extends TreeClipboardHandler implements UndoListener {
	private final PDFNotesBean notesBean;
	private final JPopupMenu contextMenu = new JPopupMenu();
	private final JMenuItem addItem = new JMenuItem(Resources.translator.getString("AddBookmark")); //$NON-NLS-1$
	private final JMenuItem propertiesItem = new JMenuItem(Resources.translator.getString("Properties")); //$NON-NLS-1$
	private final JMenuItem deleteItem = new JMenuItem(Resources.translator.getString("Delete")); //$NON-NLS-1$
	private boolean listening;

	public BookmarkTreeNotes(PDFNotesBean notesBean) {
		super(notesBean);
		this.notesBean = notesBean;
		addItem.addActionListener(e -> addBookmark(Resources.translator.getString("Untitled"))); //$NON-NLS-1$
		propertiesItem.addActionListener(e -> {
			if (getLastSelectedPathComponent() instanceof BookmarkNode)
				new NotePropertiesController().showDialog(notesBean, (BookmarkNode) getLastSelectedPathComponent(), null);
		});
		deleteItem.addActionListener(e -> removeSelectedNodes(false));
		contextMenu.add(addItem);
		contextMenu.add(propertiesItem);
		contextMenu.add(deleteItem);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}
		});
	}

	private void showMenu(MouseEvent e) {
		if (e.isPopupTrigger() && getDragEnabled()) {
			if (getPathForLocation(e.getX(), e.getY()) != null)
				setSelectionPath(getPathForLocation(e.getX(), e.getY()));
			propertiesItem.setEnabled(getSelectionCount() == 1);
			deleteItem.setEnabled(getSelectionCount() > 0);
			contextMenu.show(this, e.getX(), e.getY());
		}
	}

	public JPopupMenu getContextMenu() {
		return contextMenu;
	}

	protected String getCopyLabel() {
		return Resources.translator.getString("Delete"); //$NON-NLS-1$
	}

	protected String getMoveLabel() {
		return Resources.translator.getString("Move"); //$NON-NLS-1$
	}

	/** Adds a bookmark to the page shown, after the selected bookmark or at the end. */
	public void addBookmark(String title) {
		try {
			// a document without bookmarks gets its outline with the first one
			if (getModel().getRoot() == null)
				((DefaultTreeModel) getModel()).setRoot((TreeNode) ((PdfDocument) notesBean.getDocument()).createRootBookmark());
		} catch (PDFException e) {
			notesBean.showError(null, e);
			return;
		}
		BookmarkNode parent = (BookmarkNode) getModel().getRoot();
		int index = parent.getChildCount();
		if (getLastSelectedPathComponent() instanceof BookmarkNode && getSelectionPath().getParentPath() != null) {
			BookmarkNode selected = (BookmarkNode) getLastSelectedPathComponent();
			parent = (BookmarkNode) selected.getParent();
			index = parent.getIndex(selected) + 1;
		}
		try {
			AnnotationUndoManager undoManager = (AnnotationUndoManager) notesBean.getUndoManager();
			if (!listening) {
				undoManager.addUndoListener(this);
				listening = true;
			}
			undoManager.execute(new BookmarkInsertEdit(parent, index, title, notesBean.getCurrentLocation()));
			undoListModified();
		} catch (PDFException e) {
			notesBean.showError(null, e);
		}
	}

	public void undoListModified() {
		BookmarkUtil.refresh((BookmarkViewPanel) notesBean.getBookmarkPanel());
	}
}
