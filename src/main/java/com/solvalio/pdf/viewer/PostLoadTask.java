package com.solvalio.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.CommentPanel;

/**
 * Loads the annotations of a document opened for incremental loading after it is shown: one page
 * at a time between other events, then the comments pane. It stops when another document is set.
 */
public class PostLoadTask implements ActionListener {
	private final PDFViewerBean viewer;
	private final IPDFDocument document;
	private final Timer timer;
	private int next = 0;

	private PostLoadTask(PDFViewerBean viewer) {
		this.viewer = viewer;
		this.document = viewer.getDocument();
		timer = new Timer(1, this);
	}

	public static void schedule(PDFViewerBean viewer) {
		if (viewer.getDocument() != null)
			new PostLoadTask(viewer).timer.start();
	}

	public void actionPerformed(ActionEvent e) {
		if (viewer.getDocument() != document) {
			timer.stop();
			return;
		}
		if (next < viewer.getPageCount()) {
			AnnotationContainer page = (AnnotationContainer) viewer.getPageView(next + 1);
			synchronized (page) {
				if (!page.isAnnotationsLoaded())
					page.loadAnnotations();
			}
			next++;
			return;
		}
		timer.stop();
		CommentPanel comments = viewer.getCommentPanel();
		comments.loadDocument(document, null);
		comments.setActive(comments.resolveActive(!comments.isEmpty()));
	}
}
