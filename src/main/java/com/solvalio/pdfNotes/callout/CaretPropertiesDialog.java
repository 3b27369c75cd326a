/*
 * Shows a shape properties dialog for one caret annotation, or for the caret tool's defaults, and
 * applies the user's choices when Ok is pressed. showForAnnotation or showWithDefaults creates the
 * dialog, fills it, stores the page index and undo flag in fields, shows it and returns result.
 * actionPerformed then reads the same dialog: on Ok it compares each control with the annotation,
 * collects only the differing values in a keyed map, wraps them in an AnnotationPropertyChange,
 * and saves tool defaults and flags; Cancel just closes it. A show method must run first, because
 * actionPerformed reads the dialog that method created.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.CaretTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class CaretPropertiesDialog extends AnnotationPropertiesDialog implements
		ActionListener {

	/**
	 * Value returned by both show methods: -1 until the Ok path sets 0, and set back to -1 by
	 * Cancel.
	 */
	private int result = -1;
	/**
	 * Page index and undo flag are captured by showForAnnotation and passed to the
	 * AnnotationPropertyChange built on Ok; showWithDefaults leaves them as they were.
	 */
	private int pageIndex = 0;
	private boolean recordUndo = false;


	/**
	 * Loads the caret's values into a new dialog, shows it and returns result as actionPerformed
	 * left it.
	 */
	public int showForAnnotation(Window owner, PDFViewerBean docViewer,
			int pageIndex, boolean recordUndo, CaretAnnotation annotation, String title, boolean editable) {
		setAnnotation(annotation);
		ShapePropertiesDialog spd = ShapePropertiesDialog.create(owner);

		setDialog(spd);
		getDialog().setTitle(title);
		setViewer(docViewer);

		this.pageIndex = pageIndex;
		this.recordUndo = recordUndo;
		getDialog().getStickyCheckBox().setSelected(CaretTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(CaretTool.isShowPropDialog());

		// The opacity spinner shows transparency as a percentage, the inverse of the annotation's
		// opacity: an opacity of 0.75 displays as Math.round(0.25 * 100) = 25. The size spinner
		// shows the caret width.
		getDialog().getContentsField().setText(annotation.getContents());
		((ShapePropertiesDialog) getDialog()).getOpacitySpinner().setValue(
				new Integer(Math.round((1.0f - annotation.getOpacity()) * 100)));
		((ShapePropertiesDialog) getDialog()).getSizeSpinner().setValue(
				new Integer(annotation.getWidth()));
		loadAnnotationFields();

		// A caret with no color is shown with white selected in the chooser.
		if (annotation.getColor() == null)
			((ShapePropertiesDialog) getDialog()).getColorChooser().setSelectedColor(
					Color.white);
		else
			((ShapePropertiesDialog) getDialog()).getColorChooser().setSelectedColor(
					annotation.getColor());

		loadCommonFields();

		// A read-only annotation disables only the color chooser, contents field and opacity
		// spinner here; applyEditPermissions then runs for every annotation.
		if (!editable){
			((ShapePropertiesDialog) getDialog()).getColorChooser().setEnabled(false);
			getDialog().getContentsField().setEnabled(false);
			((ShapePropertiesDialog) getDialog()).getOpacitySpinner().setEnabled(false);
		}
		
		applyEditPermissions();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);

		return result;
	}


	/**
	 * Edits the caret tool's defaults. This method sets no annotation, so on a fresh instance the
	 * Ok path builds no property change and only stores defaults and tool flags.
	 */
	public int showWithDefaults(Window owner, String title) {

		ShapePropertiesDialog spd = ShapePropertiesDialog.create(owner);

		setDialog(spd);
		getDialog().setTitle(title);

		((ShapePropertiesDialog) getDialog()).getOpacitySpinner().setValue(
				new Integer(CaretTool.getDefaultTransparency()));
		((ShapePropertiesDialog) getDialog()).getSizeSpinner().setValue(
				new Integer((int) CaretTool.getDefaultSize()));
		((ShapePropertiesDialog) getDialog()).getColorChooser().setSelectedColor(
				CaretTool.getDefaultColor());

		getDialog().getStickyCheckBox().setSelected(CaretTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(CaretTool.isShowPropDialog());
		loadCommonFields();

		getDialog().hideAnnotationFields();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);

		return result;
	}


	/**
	 * Handles the Ok and Cancel commands of the dialog created by a show method; any other command
	 * is ignored.
	 */
	public void actionPerformed(ActionEvent actionEvent) {

		if (actionEvent.getActionCommand() == "Ok") { //$NON-NLS-1$

			// A spinner value of 95 or more means the caret would be at most 5 percent opaque, so
			// the user must confirm; option type 2 is OK_CANCEL_OPTION, and Cancel returns here,
			// leaving the dialog open with nothing applied.
			if (PdfUtil.toFloat(
							((ShapePropertiesDialog) getDialog())
									.getOpacitySpinner().getValue()) >= 95.0f) {
				int i = JOptionPane.showConfirmDialog(
						getDialog(),
						Resources.translator.getString("transparencywarning"), Resources.translator.getString("Warning"), 2); //$NON-NLS-1$ //$NON-NLS-2$

				if (i == JOptionPane.CANCEL_OPTION)
					return;
			}
			// Only settings that differ from the annotation go into the map, so an unchanged
			// dialog produces no property change.
			if (getAnnotation() != null) {
				HashMap<String, Object> hmSettings = new HashMap<String, Object>();
				addCommonSettings(hmSettings);
				if (!PdfUtil.areEqual(((ShapePropertiesDialog)getDialog())
						.getColorChooser().getSelectedColor(), getAnnotation().getColor()))
					hmSettings.put("OuterColor", ((ShapePropertiesDialog)getDialog()) //$NON-NLS-1$
							.getColorChooser().getSelectedColor());
				// Contents counts as changed only when the values differ and are not both null or
				// empty, so null contents against an empty field is not a change.
				if (!PdfUtil.areEqual(getAnnotation().getContents(), getDialog().getContentsField().getText())
						&& !(PdfUtil.isNullOrEmpty(getAnnotation().getContents()) && PdfUtil
								.isNullOrEmpty(getDialog().getContentsField().getText())))
					hmSettings.put("Contens", getDialog().getContentsField().getText()); //$NON-NLS-1$
				// The spinner value is converted back to opacity, e.g. 25 gives (100 - 25) / 100 =
				// 0.75, and stored under the Transparency key when it differs from the current
				// opacity.
				if (getAnnotation().getOpacity() != (100.0f - PdfUtil
								.toFloat(((ShapePropertiesDialog) getDialog())
										.getOpacitySpinner().getValue())) / 100.0f)
					hmSettings
							.put(
									"Transparency", new Float((100.0f - PdfUtil.toFloat(((ShapePropertiesDialog) getDialog()) //$NON-NLS-1$
													.getOpacitySpinner()
													.getValue())) / 100.0f));
				if (!PdfUtil.areEqual(getAnnotation().getCreator(), getDialog()
						.getCreatorField().getText()))
					hmSettings.put("Creator", getDialog().getCreatorField() //$NON-NLS-1$
							.getText());
				if (!PdfUtil.areEqual(getAnnotation().getSubject(), getDialog()
						.getSubjectField().getText()))
					hmSettings.put("Subject", getDialog().getSubjectField() //$NON-NLS-1$
							.getText());
				if (PdfUtil.toInt(((ShapePropertiesDialog) getDialog())
						.getSizeSpinner().getValue()) != ((CaretAnnotation) getAnnotation())
						.getWidth()) {
					hmSettings.put("Width", new Integer(PdfUtil.toInt(((ShapePropertiesDialog) getDialog()) //$NON-NLS-1$
							.getSizeSpinner().getValue())));
				}

				// The change object is built only when something differs, and it is added to the
				// undo manager only for a PDFNotesBean viewer with recordUndo set.
				if (hmSettings.size() != 0) {
					AnnotationPropertyChange propChange = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex, recordUndo, hmSettings);
					propChange.undo();
					if (getViewer() instanceof PDFNotesBean && recordUndo){
						((AnnotationUndoManager)((PDFNotesBean)getViewer()).getUndoManager()).addChange(propChange);
					}
				}
			}

			// Defaults are stored when Set as default is checked or when that checkbox is not
			// visible; the default transparency keeps the spinner's percentage, not the converted
			// opacity.
			if (getDialog().getSetAsDefaultCheckBox().isSelected() || !getDialog().getSetAsDefaultCheckBox().isVisible()) {
				CaretTool.setDefaultColor(((ShapePropertiesDialog) getDialog())
						.getColorChooser().getSelectedColor());
				CaretTool
						.setDefaultTransparency(PdfUtil.toInt(((ShapePropertiesDialog) getDialog())
								.getOpacitySpinner().getValue()));
				CaretTool.setDefaultSize(PdfUtil.toInt(((ShapePropertiesDialog) getDialog())
						.getSizeSpinner().getValue()));
			}

			// The sticky and show-dialog flags are saved on every Ok, whatever the default
			// checkbox says.
			CaretTool.setToolSticky(getDialog().getStickyCheckBox().isSelected());
			CaretTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());

			result = 0;
			getDialog().dispose();
		} else if (actionEvent.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getDialog().dispose();
		}
	}


	/* (non-Javadoc)
	 * @see com.solvalio.pdfNotes.callout.AnnotationPropertiesDialog#setControlsEnabled(boolean)
	 */
	public void setControlsEnabled(boolean bEnable) {
		// Extends the base enabling to the three shape-specific controls, including the size
		// spinner.
		super.setControlsEnabled(bEnable);
		((ShapePropertiesDialog)getDialog()).getSizeSpinner().setEnabled(bEnable);
		((ShapePropertiesDialog)getDialog()).getOpacitySpinner().setEnabled(bEnable);
		((ShapePropertiesDialog)getDialog()).getColorChooser().setEnabled(bEnable);
	}
	
}
