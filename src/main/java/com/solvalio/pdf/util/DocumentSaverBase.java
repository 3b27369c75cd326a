/*
 * Base of the helpers that write a bean's document: a subclass writes it to a stream, and this
 * class saves it to a file through a temporary file, so that a failed save leaves the old file.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class DocumentSaverBase {
	protected PDFViewerBean bean;

	protected DocumentSaverBase(PDFViewerBean bean) {
		this.bean = bean;
	}

	public abstract void saveDocument(OutputStream output) throws IOException, PDFException;

	public void saveDocument(File file) throws IOException, PDFException {
		File dir = file.getAbsoluteFile().getParentFile();
		File tmp = File.createTempFile("save", ".tmp", dir); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			try (OutputStream out = new FileOutputStream(tmp)) {
				saveDocument(out);
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			tmp.delete();
		}
	}
}
