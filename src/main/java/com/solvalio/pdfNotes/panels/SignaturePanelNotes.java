package com.solvalio.pdfNotes.panels;

import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.SignatureContextMenuNotes;
import com.solvalio.pdfNotes.contextmenus.annotation.SignatureMenuController;
import com.solvalio.pdfViewer.panels.bookmarks.SignaturePane;

import javax.swing.JPanel;

/**
 * The signatures pane of the notes bean, with the signature-field context menu that signs,
 * clears, edits and deletes fields.
 */
public class SignaturePanelNotes extends SignaturePane {
	private final PDFNotesBean notesBean;
	private SignatureContextMenuNotes signatureContextMenu;

	public SignaturePanelNotes(PDFNotesBean notesBean, SplitSidebar sidebar, JPanel cardPanel) {
		super(notesBean, sidebar, cardPanel);
		this.notesBean = notesBean;
	}

	/**
	 * @return the context menu of signature fields, built once
	 */
	public SignatureContextMenuNotes getSignatureContextMenuNotes() {
		if (signatureContextMenu == null) {
			signatureContextMenu = (SignatureContextMenuNotes) new SignatureMenuController(notesBean).getSignatureContextMenu();
		}
		return signatureContextMenu;
	}
}
