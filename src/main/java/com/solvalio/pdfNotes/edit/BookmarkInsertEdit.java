/*
 * Provides an undoable insertion of a titled child bookmark, carrying one action, at a fixed index
 * under a parent. The first redo creates the node. Later redos insert that same node again, so it
 * and its action survive an undo.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

public class BookmarkInsertEdit extends AbstractEdit implements DocumentEdit {
	
	private final Action action;
	private final BookmarkNode parentBookmark;
	private final int index;
	private final String title;
	private BookmarkNode childBookmark;
	
	public BookmarkInsertEdit(BookmarkNode parentBookmark, int index, String title, Action action) {
		this.parentBookmark = parentBookmark;
		this.index = index;
		this.title = title;
		this.action = action;
	}

	@Override
	public void redo() throws PDFException {
		// Only the first redo builds a new bookmark. After that the kept node is reinserted at the
		// same index.
		if(childBookmark == null) {
			childBookmark = (BookmarkNode) parentBookmark.insertChildBookmark(title, index);
			childBookmark.addAction(action);
		} else {
			parentBookmark.insert(childBookmark, index);
		}
	}

	@Override
	public void undo() throws PDFException {
		// An undo before any redo does nothing.
		if(childBookmark != null) {
			parentBookmark.remove(childBookmark);
		}
	}
}
