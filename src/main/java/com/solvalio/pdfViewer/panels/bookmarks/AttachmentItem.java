/*
 * List entry for one embedded file. The list shows it by its file name, which toString returns.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import com.solvalio.pdf.IEmbeddedFile;

/**
 * A file of the attachments pane.
 */
public class AttachmentItem implements PanelItem {
	private final IEmbeddedFile embeddedFile;

	public AttachmentItem(IEmbeddedFile embeddedFile) {
		this.embeddedFile = embeddedFile;
	}

	public IEmbeddedFile getEmbeddedFile() {
		return embeddedFile;
	}

	@Override
	public String toString() {
		return embeddedFile.getFileName();
	}
}
