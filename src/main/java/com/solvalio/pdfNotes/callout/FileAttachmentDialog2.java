/*
 * Shows the properties of a file-attachment annotation in FileAttachmentDialog (icon, opacity and
 * the attached file's name) and applies the choices on Ok as one AnnotationPropertyChange; with
 * "as default" the opacity also becomes the file-attachment tool's default.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.FileAttachmentTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

/**
 * Controller for FileAttachmentDialog: showDialog fills it and shows it, and actionPerformed sets
 * the result and disposes it when Ok or Cancel is pressed.
 */
public class FileAttachmentDialog2 implements ActionListener {
	/** The icon names a file attachment may show (PDF Reference, FileAttachment Name) */
	private static final String[] ICON_NAMES = { "PushPin", "Paperclip", "Graph", "Tag" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private FileAttachmentDialog dialog;
	private FileAttachmentAnnotation annotation;
	private PDFViewerBean viewer;
	private int pageIndex;
	private boolean asDefault;
	/**
	 * Closing the dialog without pressing either button leaves the result at cancel.
	 */
	private int result = DimensionController.RESULT_CANCEL;

	public int showDialog(Window owner, PDFViewerBean viewer, int pageIndex, boolean asDefault,
			FileAttachmentAnnotation annotation, String title, boolean canEdit) {
		this.viewer = viewer;
		this.pageIndex = pageIndex;
		this.asDefault = asDefault;
		this.annotation = annotation;

		dialog = FileAttachmentDialog.createForWindow(owner);
		if (title != null) {
			dialog.setTitle(title);
		}
		for (int i = 0; i < ICON_NAMES.length; i++) {
			dialog.getIconCombo().addItem(ICON_NAMES[i]);
		}
		dialog.getIconCombo().setSelectedItem(annotation.getIconName());
		// The spinner shows transparency as a percentage; for example, opacity 0.75 is shown as
		// 25.
		dialog.getTransparencySpinner().setValue(Integer.valueOf(Math.round((1.0f - annotation.getOpacity()) * 100)));
		if (annotation.getFileName() != null) {
			dialog.getFilenameLabel().setText(annotation.getFileName());
		}
		// Without edit rights the file name is still shown, but the icon and the transparency
		// cannot be changed.
		dialog.getIconCombo().setEnabled(canEdit);
		dialog.getTransparencySpinner().setEnabled(canEdit);

		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.getOkButton()) {
			int transparency = PdfUtil.toInt(dialog.getTransparencySpinner().getValue());
			HashMap<String, Object> changes = new HashMap<String, Object>();
			Object icon = dialog.getIconCombo().getSelectedItem();
			// An icon is recorded only when one is selected and it differs from the current one.
			if (icon != null && !PdfUtil.areEqual(icon, annotation.getIconName())) {
				changes.put(AnnotationPropertyChange.KEY_ICON_NAME, icon);
			}
			// This is the reverse of the spinner mapping; for example, 25 gives opacity 0.75. An
			// unchanged opacity adds no entry to the change.
			float opacity = (100.0f - transparency) / 100.0f;
			if (opacity != annotation.getOpacity()) {
				changes.put(AnnotationPropertyChange.KEY_TRANSPARENCY, Float.valueOf(opacity));
			}
			if (!changes.isEmpty()) {
				// Undo is recorded only when the viewer is a notes bean, but the change is applied
				// in either case.
				boolean undoable = viewer instanceof PDFNotesBean;
				AnnotationPropertyChange change = new AnnotationPropertyChange(annotation, viewer, pageIndex, undoable, changes);
				// The change swaps its values into the annotation, so applying it is its undo step.
				change.undo();
				if (undoable) {
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).record(change);
				}
			}
			// The tool default is stored as the transparency percentage, even when the annotation
			// itself did not change.
			if (asDefault) {
				FileAttachmentTool.setDefaultTransparency(transparency);
			}
			// Ok gives RESULT_OK even when no property changed.
			result = DimensionController.RESULT_OK;
			dialog.dispose();
		} else if (e.getSource() == dialog.getCancelButton()) {
			result = DimensionController.RESULT_CANCEL;
			dialog.dispose();
		}
	}
}
