/*
 * The context of a form submission started from a viewer: the viewer (parent of dialogs, source
 * of the document) and a progress dialog that shows the submission's status while it runs.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class SubmitProgress {
	private final PDFViewerBean viewer;
	private ProgressDialog dialog;

	public SubmitProgress(PDFViewerBean viewer) {
		this.viewer = viewer;
	}

	public PDFViewerBean getViewer() {
		return viewer;
	}

	/** The component dialogs of the submission are shown over. */
	public Component getParentComponent() {
		return viewer;
	}

	public IPDFDocument getDocument() {
		return viewer.getDocument();
	}

	/**
	 * Shows the status (and the progress in percent) of the submission, opening the progress
	 * dialog on the first call.
	 */
	public void setStatus(int percent, String status) {
		if (dialog == null) {
			dialog = ProgressDialog.create(SwingUtilities.windowForComponent(viewer));
			dialog.setCancellable(false, null);
			dialog.setLocationRelativeTo(viewer);
			dialog.setVisible(true);
		}
		dialog.setStatus(percent, status);
	}

	/** Closes the progress dialog once the submission has ended. */
	public void done() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
	}
}
