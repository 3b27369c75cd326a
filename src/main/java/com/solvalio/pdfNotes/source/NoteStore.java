/*
 * Callbacks for a store that creates, confirms and removes NoteSource notes for a PDFNotesBean and
 * reacts when the bean loads or closes.
 */
package com.solvalio.pdfNotes.source;

import com.solvalio.pdfNotes.PDFNotesBean;

public interface NoteStore {

	boolean removeNote(PDFNotesBean notesBean, NoteSource note);

	String getLabel();

	void onLoad(PDFNotesBean notesBean);

	void createNote(PDFNotesBean bean, String contents, String keywords, String subject);

	boolean confirmRemoval(PDFNotesBean bean, NoteSource note, String title);

	void onClose(PDFNotesBean notesBean);

}
