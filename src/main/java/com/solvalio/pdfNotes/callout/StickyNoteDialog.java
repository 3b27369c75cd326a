/*
 * Shows the properties of one sticky note (a text annotation), or the sticky-note tool's
 * defaults, in the colour-and-opacity view, and applies the choices on Ok: the changed values of
 * an annotation go into one AnnotationPropertyChange, and the defaults and tool flags go to
 * StickyNoteTool.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;

public class StickyNoteDialog extends AnnotationPropertiesDialog {
	/**
	 * Ok sets this to 0 and Cancel sets it to -1 in actionPerformed; showView returns whatever it
	 * holds when setVisible(true) comes back, so a dialog closed any other way returns -1 on first
	 * use.
	 */
	private int result = -1;
	/**
	 * Kept from showEditDialog for the AnnotationPropertyChange built on Ok; show leaves pageIndex
	 * and recordUndo as they were.
	 */
	private int pageIndex = 0;
	private boolean recordUndo = false;

	/**
	 * Both show methods install a StampDefaultsDialog before any getView call, so the cast holds
	 * once either has run.
	 */
	private StampDefaultsDialog getView() {
		return (StampDefaultsDialog) getDialog();
	}

	public int showEditDialog(Window owner, PDFViewerBean viewer, int pageIndex, boolean recordUndo,
			TextAnnotation annotation, String title, boolean editable) {
		setAnnotation(annotation);
		setViewer(viewer);
		setDialog(StampDefaultsDialog.forWindow(owner));
		this.pageIndex = pageIndex;
		this.recordUndo = recordUndo;

		getDialog().setTitle(title);
		getView().getDefaultPropertiesLabel().setVisible(false);
		getView().getColorButton().setColor(annotation.getColor());
		// The spinner shows transparency, the complement of opacity: opacity 0.75 gives (1 - 0.75)
		// * 100 = 25.
		getView().getOpacitySpinner().setValue(Integer.valueOf(Math.round((1.0f - annotation.getOpacity()) * 100)));
		getDialog().getContentsField().setText(annotation.getContents());
		getDialog().getToolStickyCheckBox().setSelected(StickyNoteTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(StickyNoteTool.isShowPropDialog());
		loadCommonFields();
		// A read-only document gets disabled controls first, then applyPermissions adjusts them
		// further.
		if (!editable) {
			setControlsEnabled(false);
		}
		applyPermissions();
		return showView(owner);
	}

	/**
	 * Edits the sticky-note tool's defaults.
	 */
	public int show(Window owner, String title) {
		setDialog(StampDefaultsDialog.forWindow(owner));
		getDialog().setTitle(title);
		getView().getDefaultPropertiesLabel().setVisible(false);
		getView().getColorButton().setColor(StickyNoteTool.getDefaultColor());
		getView().getOpacitySpinner().setValue(Integer.valueOf(StickyNoteTool.getDefaultTransparency()));
		getDialog().getToolStickyCheckBox().setSelected(StickyNoteTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(StickyNoteTool.isShowPropDialog());
		loadCommonFields();
		getDialog().showSimpleLayout();
		return showView(owner);
	}

	private int showView(Window owner) {
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if (OK_COMMAND.equals(e.getActionCommand())) {
			// Read once and used both for the annotation's opacity and, further down, for the
			// tool's default transparency.
			int transparency = PdfUtil.toInt(getView().getOpacitySpinner().getValue());
			TextAnnotation annotation = (TextAnnotation) getAnnotation();
			if (annotation != null) {
				HashMap<String, Object> changes = new HashMap<String, Object>();
				collectChanges(changes);
				if (!PdfUtil.areEqual(getView().getColorButton().getColor(), annotation.getColor()))
					changes.put(AnnotationPropertyChange.KEY_OUTER_COLOR, getView().getColorButton().getColor());
				// Converts back from transparency: 25 gives (100 - 25) / 100 = 0.75.
				float opacity = (100.0f - transparency) / 100.0f;
				if (opacity != annotation.getOpacity())
					changes.put(AnnotationPropertyChange.KEY_TRANSPARENCY, Float.valueOf(opacity));
				// A null and an empty text count as the same, so moving between them adds no
				// contents change.
				if (!PdfUtil.areEqual(annotation.getContents(), getDialog().getContentsField().getText())
						&& !(PdfUtil.isNullOrEmpty(annotation.getContents()) && PdfUtil.isNullOrEmpty(getDialog().getContentsField().getText())))
					changes.put(AnnotationPropertyChange.KEY_CONTENTS, getDialog().getContentsField().getText());
				if (!PdfUtil.areEqual(annotation.getCreator(), getDialog().getCreatorField().getText()))
					changes.put(AnnotationPropertyChange.KEY_CREATOR, getDialog().getCreatorField().getText());
				if (!PdfUtil.areEqual(annotation.getSubject(), getDialog().getSubjectField().getText()))
					changes.put(AnnotationPropertyChange.KEY_SUBJECT, getDialog().getSubjectField().getText());
				// Only a non-empty set of changes becomes an AnnotationPropertyChange, so an
				// unchanged Ok records no undo step.
				if (changes.size() != 0) {
					AnnotationPropertyChange change = new AnnotationPropertyChange(annotation, getViewer(), pageIndex, recordUndo, changes);
					// Calling undo here writes the collected values into the annotation; the same
					// object is then recorded, so a later undo swaps the old values back.
					change.undo();
					// Recorded only for a notes bean and only when the caller asked for undo.
					if (getViewer() instanceof PDFNotesBean && recordUndo) {
						((AnnotationUndoManager) ((PDFNotesBean) getViewer()).getUndoManager()).record(change);
					}
				}
			}
			// With no annotation the dialog is editing the defaults, so colour and transparency
			// always go to StickyNoteTool; for an annotation only when Save as default is ticked.
			if (annotation == null || getDialog().getSaveAsDefaultCheckBox().isSelected()) {
				StickyNoteTool.setDefaultColor(getView().getColorButton().getColor());
				StickyNoteTool.setDefaultTransparency(transparency);
			}
			// The tool-sticky and show-properties flags are saved on every Ok, in both modes.
			StickyNoteTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			StickyNoteTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			result = 0;
			getDialog().dispose();
		} else if (CANCEL_COMMAND.equals(e.getActionCommand())) {
			result = -1;
			getDialog().dispose();
		}
	}

	/**
	 * Extends the base class's controls with this view's colour button and opacity spinner.
	 */
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);
		getView().getColorButton().setEnabled(enabled);
		getView().getOpacitySpinner().setEnabled(enabled);
	}
}
