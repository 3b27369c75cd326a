package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.render.RenderCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The page view of the notes bean: the viewer's page view whose annotation components can be
 * edited in place. stopEditing ends any editing on the page, so its text reaches the annotations
 * and form fields before the document is saved or printed.
 */
public class NotesPageView extends AnnotationContainer {

	public NotesPageView(IPDFPage page, PDFNotesBean notesBean, boolean showComments, RenderCache renderCache) {
		super(page, notesBean, showComments, renderCache);
	}

	/**
	 * The notes bean's editor for the annotation's kind, else the viewer's component; none when a
	 * tool has put the annotation's component on this view already.
	 */
	protected JComponent createComponent(Annotation2 annot, Point2D origin, PDFViewerBean bean) {
		if (annot.getComponent() != null && annot.getComponent().getParent() == this)
			return null;
		JComponent editor = ((PDFNotesBean) bean).createEditor(annot, origin);
		return editor != null ? editor : super.createComponent(annot, origin, bean);
	}

	/**
	 * @return true when the annotations on this view may be edited
	 */
	protected boolean isEditable() {
		return true;
	}

	/**
	 * Closes the in-place text editors and the form field editors on this page, a field's editor
	 * storing its value first (its focus-lost would come after the save or print), and takes the
	 * focus from them.
	 */
	public void stopEditing() {
		closeEditors(this);
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focusOwner != null && focusOwner != this && SwingUtilities.isDescendingFrom(focusOwner, this)) {
			requestFocusInWindow();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		}
	}

	private static void closeEditors(Container parent) {
		for (int i = parent.getComponentCount() - 1; i >= 0; i--) {
			Component c = parent.getComponent(i);
			if (c instanceof AnnotationTextArea) {
				if (((AnnotationTextArea) c).isEditing()) {
					((AnnotationTextArea) c).closeEditor();
				}
			} else if (c instanceof ResizableAnnotationComponent && ((ResizableAnnotationComponent) c).isActive()) {
				((ResizableAnnotationComponent) c).commitEdit();
				((ResizableAnnotationComponent) c).stopEditing();
			} else if (c instanceof Container) {
				closeEditors((Container) c);
			}
		}
	}
}
