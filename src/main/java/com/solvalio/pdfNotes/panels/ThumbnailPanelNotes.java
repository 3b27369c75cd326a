package com.solvalio.pdfNotes.panels;

import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.ThumbnailController;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbnailPane;

import javax.swing.JPanel;

/**
 * The pages pane of the notes bean. Its ThumbnailController edits the pages: insert, delete,
 * rotate, move, copy and paste pages and import files dropped on the list.
 */
public class ThumbnailPanelNotes extends ThumbnailPane {
	private ThumbnailController controller;

	public ThumbnailPanelNotes(PDFNotesBean notesBean, SplitSidebar sidebar, JPanel cardPanel) {
		super(notesBean, sidebar, cardPanel);
	}

	public void setController(ThumbnailController controller) {
		this.controller = controller;
	}

	public ThumbnailController getController() {
		return controller;
	}
}
