/*
 * The note window of an annotation component: a small popup under the component that shows the
 * author and the note text. When the note may be edited, the text can be changed in place; on
 * closing, a changed text becomes the annotation's contents as one undo step of the notes bean.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.AnnotationPopup;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PropertiesLabelPopup implements AnnotationPopup, PopupMenuListener {
	private final Annotation2 annotation;
	private final WidgetComponent component;
	private final boolean editable;
	private final PDFViewerBean viewer;
	private JPopupMenu popup;
	private JLabel titleLabel;
	private JTextArea textArea;
	private String shownText;

	public PropertiesLabelPopup(Annotation2 annotation, WidgetComponent component, boolean editable, PDFViewerBean viewer) {
		this.annotation = annotation;
		this.component = component;
		this.editable = editable;
		this.viewer = viewer;
	}

	private JPopupMenu getPopup() {
		if (popup == null) {
			titleLabel = new JLabel();
			titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			textArea = new JTextArea(6, 24);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);

			JPanel panel = new JPanel(new BorderLayout());
			panel.setBackground(annotation.getColor() != null ? annotation.getColor() : Color.yellow);
			panel.add(titleLabel, BorderLayout.NORTH);
			JScrollPane scroll = new JScrollPane(textArea);
			scroll.setPreferredSize(new Dimension(220, 120));
			panel.add(scroll, BorderLayout.CENTER);

			popup = new JPopupMenu();
			popup.add(panel);
			popup.addPopupMenuListener(this);
		}
		return popup;
	}

	/**
	 * Shows the note at x, y in the component's coordinates.
	 */
	public void showPopup(int x, int y) {
		JPopupMenu p = getPopup();
		titleLabel.setText(annotation.getCreator());
		shownText = annotation.getContents();
		textArea.setText(shownText);
		textArea.setEditable(editable && !annotation.isLocked() && !annotation.isReadOnly());
		p.show(component, x, y);
	}

	public void hidePopup() {
		if (popup != null && popup.isVisible()) {
			popup.setVisible(false);
		}
	}

	public boolean isPopupVisible() {
		return popup != null && popup.isVisible();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Stores a changed note text and records it with the notes bean's undo manager.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		String text = textArea.getText();
		if (!textArea.isEditable() || PdfUtil.areEqual(text, shownText)
				|| (PdfUtil.isNullOrEmpty(text) && PdfUtil.isNullOrEmpty(shownText))) {
			return;
		}
		HashMap<String, Object> changes = new HashMap<String, Object>();
		changes.put(AnnotationPropertyChange.KEY_CONTENTS, text);
		int pageIndex = annotation.getPage() != null ? annotation.getPage().getPageIndex() : 0;
		boolean undoable = viewer instanceof PDFNotesBean;
		AnnotationPropertyChange change = new AnnotationPropertyChange(annotation, viewer, pageIndex, undoable, changes);
		// The change swaps its values into the annotation, so applying it is its undo step.
		change.undo();
		if (undoable) {
			((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).record(change);
		}
		shownText = text;
		component.repaint();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
