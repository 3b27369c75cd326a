/*
 * Describes a note document as a PDFSource with a file name, subject, author, keywords and
 * modified date, modified and saved flags, the NoteStore that handles it, and a stream to read its
 * content.
 */
package com.solvalio.pdfNotes.source;

import com.solvalio.pdf.source.PDFSource;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

public interface NoteSource extends PDFSource {

	String getFileName();

	String toString();

	String getSubject();

	NoteStore getHandler();

	Date getModifiedDate();

	String getAuthor();

	boolean isModified();

	Vector getNotes();

	void setParentComponent(Component pdfNotesBean);

	void setHidden(boolean hide);

	boolean isSaved();

	void setContents(String keywords);

	String getKeywords();

	InputStream openStream() throws IOException;

}
