/*
 * Shows the viewer's location history in a Swing list. The constructor registers the window as a
 * history listener of the viewer and shows it. Each location change and each document set rebuilds
 * the list from the history and selects the current entry; the other listener events do nothing.
 */
package com.solvalio.pdfViewer.history.impl;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.history.HistoryListener;

/**
 * Window that lists the viewer's location history, the current location selected, and follows
 * it as it changes.
 */
public class HistoryDebugWindow extends JFrame implements HistoryListener {
	private final DefaultListModel<Object> model = new DefaultListModel<Object>();
	private final JList<Object> list = new JList<Object>(model);

	public HistoryDebugWindow(PDFViewerBean viewer) {
		super("Location history"); //$NON-NLS-1$
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		setSize(360, 400);
		viewer.addHistoryListener(this);
		setVisible(true);
	}

	private void refresh(final PDFViewerBean source) {
		// The rebuild runs later on the Swing event thread and reads the history as it is then;
		// the viewer's history must be a LocationHistoryImpl or the cast throws.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.clear();
				LocationHistoryImpl history = (LocationHistoryImpl) source.getLocationHistory();
				for (int i = 0; i < history.size(); i++)
					model.addElement(history.get(i));
				list.setSelectedIndex(history.getCurrentIndex());
			}
		});
	}

	public void locationChanged(PDFViewerBean source, boolean isNewLocation) {
		refresh(source);
	}

	public void beforeDocumentSet(PDFViewerBean source) {
	}

	public void afterDocumentSet(PDFViewerBean source) {
		refresh(source);
	}

	public void nextDocument(PDFViewerBean source) {
	}

	public void previousDocument(PDFViewerBean source) {
	}
}
