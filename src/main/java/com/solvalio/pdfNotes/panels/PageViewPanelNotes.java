package com.solvalio.pdfNotes.panels;

import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.TextSelectionContextMenuNotes;
import com.solvalio.pdfNotes.contextmenus.annotation.NotesTextSelectionMenu;
import com.solvalio.pdfNotes.contextmenus.annotation.PageViewMenuController;
import com.solvalio.pdfViewer.panels.bookmarks.PageViewPanelImpl;

/**
 * The context menus of the notes bean's pages and of selected text: the viewer's menus with the
 * annotation items (paste, sticky note, pencil, text markup, links).
 */
public class PageViewPanelNotes extends PageViewPanelImpl {

	public PageViewPanelNotes(PDFNotesBean notesBean) {
		super(notesBean);
		pageMenuController = new PageViewMenuController(notesBean);
		textSelectionMenuHandler = new NotesTextSelectionMenu(notesBean);
	}

	public TextSelectionContextMenuNotes getTextSelectionContextMenuNotes() {
		return (TextSelectionContextMenuNotes) getTextSelectionContextMenu();
	}
}
