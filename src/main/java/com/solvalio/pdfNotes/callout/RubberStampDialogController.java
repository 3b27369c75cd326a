/*
 * Drives the rubber stamp properties dialog in two modes: editing an existing stamp
 * (showEditDialog) or editing the defaults for new stamps (showNewDialog). Both fill a
 * StampDefaultsDialog, show it, and return the result field. actionPerformed sets that field when
 * OK or Cancel fires. On OK it gathers the changed properties into a map, applies them as an
 * AnnotationPropertyChange, and stores tool defaults in RubberStampTool.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.RubberStampTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class RubberStampDialogController extends AnnotationPropertiesDialog implements ActionListener {

	/**
	 * -1 means cancelled or closed without OK; only the OK path sets OK_OPTION.
	 */
	private int result = -1;
	private int pageIndex = 0;
	private boolean isNewAnnotation = false;

	/**
	 * Shows the properties dialog for an existing rubber stamp annotation.
	 */
	public int showEditDialog(final Window parent, final PDFViewerBean pdfEditor, int pageIndex, boolean newAnnot,
			final StampAnnotation rubAnnot, String name, boolean createIsUndoable) {
		setAnnotation(rubAnnot);
		setDialog(StampDefaultsDialog.forWindow(parent));
		getDialog().setTitle(name);

		setViewer(pdfEditor);
		this.pageIndex = pageIndex;
		isNewAnnotation = newAnnot;

		getDialog().getToolStickyCheckBox().setSelected(RubberStampTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(RubberStampTool.isShowPropDialog());

		getDialog().getCommentArea().setText(rubAnnot.getContents());

		((StampDefaultsDialog) getDialog()).getOpacitySpinner().setValue(
				new Integer(Math.round(100 * (1 - rubAnnot.getOpacity()))));
		((StampDefaultsDialog) getDialog()).getColorLabel().setVisible(false);
		((StampDefaultsDialog) getDialog()).getColorButton().setVisible(false);
		((StampDefaultsDialog) getDialog()).getDefaultPropertiesLabel().setVisible(false);

		// Fields are filled from the annotation first, then the default-related fields.
		initAnnotationFields();
		initDefaultFields();

		// The opacity spinner is disabled when the stamp has an image or a non-null w(), and also
		// when the creation is not undoable. A disabled spinner later prevents both a transparency
		// change and saving defaults.
		if (rubAnnot.getImage() != null || rubAnnot.w() != null) {
			((StampDefaultsDialog) getDialog()).getOpacitySpinner().setEnabled(false);
		}

		if (!createIsUndoable) {
			((StampDefaultsDialog) getDialog()).getOpacitySpinner().setEnabled(false);
		}

		// Permissions are applied last, so they can restrict controls that were enabled above.
		applyPermissions();

		getDialog().pack();
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);

		return result;
	}

	/**
	 * Shows the dialog with the default properties for new rubber stamp annotations.
	 */
	public int showNewDialog(Window parent, String name, boolean isTypewriterAnnot) {

		// No annotation is set here, so actionPerformed skips the property-change step for a
		// dialog opened only through this method. The colour controls and defaults label are shown
		// only for typewriter stamps.
		setDialog(StampDefaultsDialog.forWindow(parent));
		getDialog().setTitle(name);

		((StampDefaultsDialog) getDialog()).getOpacitySpinner().setValue(new Integer(RubberStampTool.getDefaultTransparency()));
		getDialog().getToolStickyCheckBox().setSelected(RubberStampTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(RubberStampTool.isShowPropDialog());

		((StampDefaultsDialog) getDialog()).getColorButton().setColor(RubberStampTool.getDefaultColor());
		((StampDefaultsDialog) getDialog()).getColorLabel().setVisible(isTypewriterAnnot);
		((StampDefaultsDialog) getDialog()).getColorButton().setVisible(isTypewriterAnnot);
		((StampDefaultsDialog) getDialog()).getDefaultPropertiesLabel().setVisible(isTypewriterAnnot);

		initDefaultFields();
		getDialog().showSimpleLayout();

		getDialog().pack();
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$

			// The spinner holds transparency as a percentage, so 95 or more means opacity of 0.05
			// or less. Choosing Cancel in the warning returns with the dialog still open.
			if (PdfUtil.toFloat(((StampDefaultsDialog) getDialog()).getOpacitySpinner().getValue()) >= 95) {
				if (JOptionPane.showConfirmDialog(getDialog(), Resources.translator.getString("transparencywarning"), //$NON-NLS-1$
						Resources.translator.getString("Warning"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) { //$NON-NLS-1$
					return; // Don't close, get back to the dialog.
				}
			}

			if (getAnnotation() != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				collectChanges(map);

				// A contents change is recorded only when the texts differ and at least one of
				// them is not empty, so switching between two empty values adds nothing to the
				// map.
				if (!PdfUtil.isEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText())
						&& (!PdfUtil.isEmpty((Object) getAnnotation().getContents()) || !PdfUtil.isEmpty((Object) getDialog().getCommentArea().getText()))) {
					map.put("Contens", getDialog().getCommentArea().getText()); //$NON-NLS-1$
				}

				if (!PdfUtil.isEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText())) {
					map.put("Creator", getDialog().getAuthorField().getText()); //$NON-NLS-1$
				}

				if (!PdfUtil.isEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText())) {
					map.put("Subject", getDialog().getSubjectField().getText()); //$NON-NLS-1$
				}

				// Rubber stamp annotation
				if (((StampDefaultsDialog) getDialog()).getOpacitySpinner().isEnabled()) {
					// Opacity is (100 − spinner) / 100; a spinner value of 25 gives 0.75. It is
					// recorded only when the spinner is enabled and the value differs from the
					// current opacity.
					if (getAnnotation().getOpacity() != (100 - PdfUtil.toFloat(((StampDefaultsDialog) getDialog()).getOpacitySpinner()
							.getValue())) / 100f) {
						map.put("Transparency", //$NON-NLS-1$
								new Float((100 - PdfUtil.toFloat(((StampDefaultsDialog) getDialog()).getOpacitySpinner().getValue()))
										/ 100f));
					}
				}

				// Nothing is applied when no property changed. The edit is added to the undo
				// manager only for a new annotation shown in a PDFNotesBean.
				if (map.size() != 0) {
					AnnotationPropertyChange editAction = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex,
							isNewAnnotation, map);
					editAction.undo();
					if (getViewer() instanceof PDFNotesBean && isNewAnnotation) {
						((AnnotationUndoManager) ((PDFNotesBean) getViewer()).getUndoManager()).addEdit(editAction);
					}
				}
			}

			// Defaults are saved when the spinner is enabled and either the save-as-default box is
			// ticked or that box is hidden.
			if (((StampDefaultsDialog) getDialog()).getOpacitySpinner().isEnabled()
					&& (getDialog().getSaveAsDefaultCheckBox().isSelected() || !getDialog().getSaveAsDefaultCheckBox().isVisible())) {

				RubberStampTool.setDefaultTransparency(PdfUtil.toInt(((StampDefaultsDialog) getDialog()).getOpacitySpinner()
						.getValue()));
				RubberStampTool.setDefaultColor(((StampDefaultsDialog) getDialog()).getColorButton().getColor());
			}

			// The sticky and show-dialog settings are stored on every OK, whatever the other
			// checks decide.
			RubberStampTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			RubberStampTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());

			result = JOptionPane.OK_OPTION;
			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getDialog().dispose();
		}
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// The opacity spinner is a StampDefaultsDialog control, so it is switched here as well as
		// the controls the superclass handles.
		super.setControlsEnabled(enabled);

		((StampDefaultsDialog) getDialog()).getOpacitySpinner().setEnabled(enabled);
	}
}
