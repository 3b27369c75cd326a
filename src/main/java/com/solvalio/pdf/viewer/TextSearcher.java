package com.solvalio.pdf.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

/**
 * Find window of the viewer: finds the text in the document from the current page on, page after
 * page, marks the hit on its page and shows it; Next and Previous go through the hits.
 */
public class TextSearcher extends JDialog {
	private final PDFViewerBean viewer;
	private IPDFDocument document;
	private final JTextField searchField = new JTextField(20);
	private final JCheckBox caseSensitive = new JCheckBox("Match case"); //$NON-NLS-1$
	private final JCheckBox wholeWords = new JCheckBox("Whole words only"); //$NON-NLS-1$
	private final JButton nextButton = new JButton("Next"); //$NON-NLS-1$
	private final JButton previousButton = new JButton("Previous"); //$NON-NLS-1$
	private final JLabel status = new JLabel(" "); //$NON-NLS-1$

	private String searchedText;
	private int hitPage = -1;
	private int hitIndex = -1;
	private Vector hits;
	private AnnotationContainer markedPage;

	public TextSearcher(Window owner, PDFViewerBean viewer) {
		super(owner, "Find", ModalityType.MODELESS); //$NON-NLS-1$
		this.viewer = viewer;
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Find:")); //$NON-NLS-1$
		top.add(searchField);
		top.add(previousButton);
		top.add(nextButton);
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(caseSensitive);
		options.add(wholeWords);
		getContentPane().add(top, BorderLayout.PAGE_START);
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.PAGE_END);
		caseSensitive.addActionListener(e -> searchedText = null);
		wholeWords.addActionListener(e -> searchedText = null);
		searchField.addActionListener(e -> findNext());
		nextButton.addActionListener(e -> findNext());
		previousButton.addActionListener(e -> findPrevious());
		getRootPane().setDefaultButton(nextButton);
		pack();
	}

	public void setDocument(IPDFDocument document) {
		clearMark();
		this.document = document;
		searchedText = null;
		hits = null;
		hitPage = -1;
	}

	/** Shows the window over the document. */
	public void open(IPDFDocument document) {
		if (document != this.document)
			setDocument(document);
		if (!isVisible())
			setLocationRelativeTo(getOwner());
		setVisible(true);
		searchField.requestFocusInWindow();
	}

	/** Finds the first hit of the text. */
	public void search(String text) {
		searchField.setText(text);
		searchedText = null;
		findNext();
	}

	public void close() {
		clearMark();
		setVisible(false);
	}

	public JTextField getSearchField() {
		return searchField;
	}

	public JLabel getStatus() {
		return status;
	}

	public boolean findNext() {
		return find(true);
	}

	public boolean findPrevious() {
		return find(false);
	}

	/** Moves to the next (or previous) hit, searching further pages as needed, wrapping once. */
	private boolean find(boolean forward) {
		String text = searchField.getText();
		if (document == null || text.length() == 0)
			return false;
		if (!text.equals(searchedText)) {
			searchedText = text;
			hits = null;
			hitPage = Math.max(0, viewer.getPageNumber() - 1) - (forward ? 1 : -1);
			hitIndex = -1;
		}
		int count = document.getPageCount();
		if (hits != null) {
			hitIndex += forward ? 1 : -1;
			if (hitIndex >= 0 && hitIndex < hits.size()) {
				showHit();
				return true;
			}
		}
		for (int n = 0; n < count; n++) {
			hitPage = ((hitPage + (forward ? 1 : -1)) % count + count) % count;
			try {
				hits = document.getIPage(hitPage).findText(text, caseSensitive.isSelected(), wholeWords.isSelected());
			} catch (PDFException e) {
				DebugLog.log(e);
				hits = null;
			}
			if (hits != null && hits.size() > 0) {
				hitIndex = forward ? 0 : hits.size() - 1;
				showHit();
				return true;
			}
		}
		hits = null;
		clearMark();
		status.setText("Text not found."); //$NON-NLS-1$
		return false;
	}

	/** Marks the current hit and scrolls it into view. */
	private void showHit() {
		clearMark();
		Shape shape = ((TextPosition) hits.get(hitIndex)).getEnclosingShape();
		if (viewer.getPageNumber() != hitPage + 1)
			viewer.setPage(hitPage + 1);
		markedPage = (AnnotationContainer) viewer.getPageView(hitPage + 1);
		markedPage.setSearchHighlight(shape);
		final AnnotationContainer page = markedPage;
		final Rectangle r = page.getContentTransform().createTransformedShape(shape).getBounds();
		r.translate(page.getInsets().left, page.getInsets().top);
		r.grow(20, 20);
		SwingUtilities.invokeLater(() -> page.scrollRectToVisible(r));
		status.setText("Page " + (hitPage + 1) + ": hit " + (hitIndex + 1) + " of " + hits.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void clearMark() {
		if (markedPage != null)
			markedPage.setSearchHighlight(null);
		markedPage = null;
	}
}
