package com.solvalio.pdf.view;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Selects text on a page by dragging from one point of the text to another. The selection is
 * shown on the page view; Ctrl+C copies it, Escape drops it, and a right click opens the
 * selected-text menu.
 */
public class TextSelectionTool extends ToolFactory implements ActionListener {
	/** Index of the page the selection is on, -1 for none. */
	protected int pageIndex = -1;
	/** Whether the selection is made to mark up text (subclasses). */
	protected boolean markupMode;

	private Point2D start;
	private TextSelection textSelection;

	public TextSelectionTool(PDFViewerBean viewer) {
		this.viewer = viewer;
	}

	@Override
	public void activate(PDFViewerBean viewer, GlassPane glassPane) {
		super.activate(viewer, glassPane);
		glassPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR));
	}

	public TextSelection getTextSelection() {
		return textSelection;
	}

	public boolean isTextSelected() {
		return textSelection != null && textSelection.getText() != null && textSelection.getText().length() > 0;
	}

	/** A markup annotation was made from the selection: the selection is done with. */
	public void annotationAdded() {
		resetTool();
	}

	@Override
	public void resetTool() {
		AnnotationContainer page = getPageView();
		if (page != null)
			page.clearTextSelection();
		textSelection = null;
		start = null;
		pageIndex = -1;
	}

	private AnnotationContainer getPageView() {
		return pageIndex >= 0 ? (AnnotationContainer) viewer.getPageView(pageIndex + 1) : null;
	}

	/** The point of the event in the page's display space turned by its own rotation. */
	private Point2D toPage(MouseEvent e, AnnotationContainer page) {
		Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), page);
		Point2D pt = new Point2D.Double(p.x - page.getInsets().left, p.y - page.getInsets().top);
		try {
			return page.getContentTransform().inverseTransform(pt, null);
		} catch (NoninvertibleTransformException ex) {
			return pt;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showMenu(e);
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		resetTool();
		Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), viewer.getRootPane().getContentPane());
		pageIndex = viewer.getPageByLocation(p.x, p.y);
		if (pageIndex >= 0)
			start = toPage(e, getPageView());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null)
			return;
		AnnotationContainer page = getPageView();
		try {
			textSelection = page.getPDFPage().getTextWithCursors(start, toPage(e, page));
		} catch (PDFException ex) {
			start = null;
			JOptionPane.showMessageDialog(viewer, ex.getMessage());
			return;
		}
		page.setTextSelection(textSelection);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showMenu(e);
		start = null;
	}

	private void showMenu(MouseEvent e) {
		viewer.getSelectTextContextMenu().getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			resetTool();
		} else if (e.getKeyCode() == KeyEvent.VK_C && (e.isControlDown() || e.isMetaDown())) {
			copy();
		}
		super.keyPressed(e);
	}

	/** Puts the selected text on the clipboard. */
	public void copy() {
		if (isTextSelected())
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(textSelection.getText()),
					null);
	}

	public void actionPerformed(ActionEvent e) {
		if ("Copy".equals(e.getActionCommand())) //$NON-NLS-1$
			copy();
	}
}
