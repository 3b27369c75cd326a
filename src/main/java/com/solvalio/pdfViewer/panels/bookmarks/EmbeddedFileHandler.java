package com.solvalio.pdfViewer.panels.bookmarks;

import java.io.File;

import com.solvalio.pdf.IEmbeddedFile;

/**
 * What the attachments pane does with the files: open and save them; an editable document can
 * also take new attachments.
 */
public interface EmbeddedFileHandler {
	void openEmbeddedFile(IEmbeddedFile embeddedFile);

	boolean saveEmbeddedFile(IEmbeddedFile embeddedFile);

	default boolean acceptsFile(File file) {
		return false;
	}

	default boolean acceptsItem(PanelItem item) {
		return false;
	}

	default boolean isEditable() {
		return false;
	}

	/** Asks for a file and attaches it; false when nothing was attached. */
	default boolean attachFromChooser() {
		return false;
	}

	default boolean attachFile(File file) {
		return false;
	}

	default boolean openAttachment(AttachmentItem item) {
		openEmbeddedFile(item.getEmbeddedFile());
		return true;
	}
}
