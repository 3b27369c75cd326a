/*
 * Drives a LineStyleDialog for polyline annotations in two modes: editing one existing annotation,
 * or editing a tool's stored defaults. Both modes fill the controls, show the dialog and return
 * the result field, which actionPerformed sets to 0 on OK and to -1 on Cancel. The dimensionType
 * string decides whether PerimeterTool or PolylineTool settings are read and written. On OK, each
 * property the user changed goes into a map, and the map is applied as one
 * AnnotationPropertyChange, registered for undo on request. Defaults and tool settings are then
 * saved and the dialog is disposed.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.PerimeterTool;
import com.solvalio.pdfNotes.settings.PolylineTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class PolylinePropertiesDialog extends AnnotationPropertiesDialog implements
	ActionListener {
    /**
     * Starts at -1 and stays there unless OK completes, so closing the dialog any other way
     * reports -1.
     */
    private int result = -1;
    /**
     * "PolyLineDimension" selects the PerimeterTool settings, and any other value, including null,
     * selects PolylineTool. showEditDialog sets it only for dimension lines; otherwise it keeps
     * its earlier value, which is null on a fresh instance.
     */
    private String dimensionType;
    /**
     * Page index and undo flag are stored here only so that actionPerformed can pass them to the
     * AnnotationPropertyChange it builds.
     */
    private int pageIndex = 0;
    private boolean recordUndo = false;

    public int showEditDialog(Window owner, PDFViewerBean viewer,
	    int pageIndex, boolean recordUndo, PolylineAnnotation line,
	    String title, boolean isEditable) {

	setAnnotation(line);
	setDialog(LineStyleDialog2.forWindow(owner));
	getDialog().setTitle(title);
	setViewer(viewer);
	this.pageIndex = pageIndex;
	this.recordUndo = recordUndo;

	// For dimension lines the sticky and show-dialog checkboxes reflect PerimeterTool, and the
	// comment area is disabled.
	if (line.isIntentDimension()) {
	    dimensionType = "PolyLineDimension"; //$NON-NLS-1$

	    getDialog().getToolStickyCheckBox().setSelected(
		    PerimeterTool.isToolSticky());
	    getDialog().getShowPropDialogCheckBox().setSelected(
		    PerimeterTool.isShowPropDialog());

	    // disable comment
	    getDialog().getCommentArea().setEnabled(false);
	} else {
	    // set defaults

	    getDialog().getToolStickyCheckBox().setSelected(
		    PolylineTool.isToolSticky());
	    getDialog().getShowPropDialogCheckBox().setSelected(
		    PolylineTool.isShowPropDialog());
	}

	((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(
		new Integer(Math.round((1.0f - line.getOpacity()) * 100)));
	((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(
		new Double(line.getStroke().getLineWidth()));
	((LineStyleDialog2) getDialog()).getColorChooser().setColor(
		line.getColor());
	getDialog().getCommentArea().setText(line.getContents());
	// Runs after the style controls and comment text already hold the annotation's values.
	initializeValues();
	initializeControls();

	// A read-only annotation disables only the three style controls. The comment, author and
	// subject fields are left to the superclass's control handling.
	if (!isEditable) {
	    ((LineStyleDialog2) getDialog()).getTransparencySpinner().setEnabled(
		    false);
	    ((LineStyleDialog2) getDialog()).getLineWidthSpinner().setEnabled(
		    false);
	    ((LineStyleDialog2) getDialog()).getColorChooser().setEnabled(false);
	}

	updateLayout();

	getDialog().pack();
	getDialog().setLocationRelativeTo(owner);
	getDialog().setVisible(true);

	// Read after setVisible returns; it is whatever actionPerformed stored.
	return result;
    }

    /**
     * Defaults mode: the controls are seeded from the chosen tool's stored defaults instead of
     * from an annotation, and the dialog uses the simple layout.
     */
    public int showDefaultsDialog(Window owner, String title,
	    String dimensionType) {
	this.dimensionType = dimensionType;

	setDialog(LineStyleDialog2.forWindow(owner));
	getDialog().setTitle(title);

	// Only this exact string selects the perimeter defaults; any other string or null uses the
	// polyline defaults.
	if (PdfUtil.isEqual(dimensionType, "PolyLineDimension")) { //$NON-NLS-1$
	    ((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(
		    new Integer(PerimeterTool.getDefaultTransparency()));
	    ((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(
		    new Double(PerimeterTool.getDefaultBorderWidth2D()));
	    ((LineStyleDialog2) getDialog()).getColorChooser().setColor(
		    PerimeterTool.getDefaultBorderColor());

	    getDialog().getToolStickyCheckBox().setSelected(
		    PerimeterTool.isToolSticky());
	    getDialog().getShowPropDialogCheckBox().setSelected(
		    PerimeterTool.isShowPropDialog());
	} else {
	    // set defaults
	    ((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(
		    new Integer(PolylineTool.getDefaultTransparency()));
	    ((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(
		    new Double(PolylineTool.getDefaultBorderWidth2D()));
	    ((LineStyleDialog2) getDialog()).getColorChooser().setColor(
		    PolylineTool.getDefaultBorderColor());

	    getDialog().getToolStickyCheckBox().setSelected(
		    PolylineTool.isToolSticky());
	    getDialog().getShowPropDialogCheckBox().setSelected(
		    PolylineTool.isShowPropDialog());
	}

	initializeControls();
	getDialog().showSimpleLayout();

	getDialog().pack();
	getDialog().setLocationRelativeTo(owner);
	getDialog().setVisible(true);

	return result;
    }

    public void actionPerformed(ActionEvent e) {
	// Handles the OK and Cancel commands. Any other command does nothing, and the dialog stays
	// open.
	if (e.getActionCommand() == "Ok") { //$NON-NLS-1$
	    // At 95% transparency or more the user must confirm: 95 prompts and 90 does not. Only the
	    // Cancel button aborts, leaving the dialog open. Closing the prompt returns CLOSED_OPTION,
	    // which is not CANCEL_OPTION, so the changes still go ahead.
	    if ((PdfUtil.toFloat(((LineStyleDialog2) getDialog())
		    .getTransparencySpinner().getValue()) >= 95.0f)
		    && (JOptionPane.showConfirmDialog(getDialog(), Resources.translator
			    .translate("transparencywarning"), //$NON-NLS-1$
			    Resources.translator.translate("Warning"),//$NON-NLS-1$
			    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)) {
		return;
	    }

	    // Only edit mode has an annotation to change; defaults mode skips straight to saving
	    // settings.
	    if (getAnnotation() != null) {
		HashMap<String, Object> changes = new HashMap<String, Object>();

		// The superclass adds its entries first. The puts below use their own keys and overwrite
		// any entry with the same key.
		collectChanges(changes);

		BasicStroke annotationStroke = ((ShapeAnnotation) getAnnotation()).getStroke();

		// The spinner's double is compared with the stroke's float width, and a "Width" entry is
		// added only when they differ.
		if (PdfUtil.toDouble(((LineStyleDialog2) getDialog())
			.getLineWidthSpinner().getValue()) != annotationStroke
			.getLineWidth()) {
		    changes.put("Width", new Double(PdfUtil //$NON-NLS-1$
			    .toDouble(((LineStyleDialog2) getDialog())
				    .getLineWidthSpinner().getValue())));
		}

		if (!((LineStyleDialog2) getDialog()).getColorChooser()
			.getColor().equals(getAnnotation().getColor())) {
		    changes.put("OuterColor", //$NON-NLS-1$
			    ((LineStyleDialog2) getDialog()).getColorChooser()
				    .getColor());
		}

		// A comment change is recorded when the strings differ, unless both count as empty under
		// PdfUtil.isEmpty, so switching between two empty forms is not a change.
		if (!PdfUtil.equalStrings(getAnnotation().getContents(),
			getDialog().getCommentArea().getText())
			&& !(PdfUtil.isEmpty((Object) getAnnotation().getContents()) && PdfUtil
				.isEmpty((Object) getDialog().getCommentArea().getText()))) {
		    changes.put("Contens", getDialog().getCommentArea().getText()); //$NON-NLS-1$
		}

		// Opacity is rebuilt as (100 − transparency) / 100, so a spinner value of 25 gives 0.75.
		// An entry is added only when this differs exactly from the current opacity.
		if (getAnnotation().getOpacity() != (100.0f - PdfUtil
			.toFloat(((LineStyleDialog2) getDialog())
				.getTransparencySpinner().getValue())) / 100.0f) {
		    changes.put("Transparency", new Float((100.0f - PdfUtil //$NON-NLS-1$
			    .toFloat(((LineStyleDialog2) getDialog())
				    .getTransparencySpinner().getValue())) / 100.0f));
		}

		if (!PdfUtil.equalStrings(getAnnotation().getCreator(),
			getDialog().getAuthorField().getText())) {
		    changes.put("Creator", getDialog().getAuthorField() //$NON-NLS-1$
			    .getText());
		}

		if (!PdfUtil.equalStrings(getAnnotation().getSubject(),
			getDialog().getSubjectField().getText())) {
		    changes.put("Subject", getDialog().getSubjectField() //$NON-NLS-1$
			    .getText());
		}

		// With no differences, no edit is built at all. Otherwise the edit is always applied, but
		// it reaches the undo manager only on a PDFNotesBean with recordUndo set.
		if (changes.size() != 0) {
		    AnnotationPropertyChange resizeEdit = new AnnotationPropertyChange(
			    getAnnotation(), getViewer(), pageIndex, recordUndo,
			    changes);
		    resizeEdit.apply();
		    if (getViewer() instanceof PDFNotesBean && recordUndo) {
			((AnnotationUndoManager) ((PDFNotesBean) getViewer())
				.getUndoManager()).record(resizeEdit);
		    }

		}
	    }

	    // A hidden save-as-default checkbox counts as checked, so defaults are saved whenever the
	    // box isn't shown.
	    if (getDialog().getSaveAsDefaultCheckBox().isSelected()
		    || !getDialog().getSaveAsDefaultCheckBox().isVisible()) {
		saveDefaults(dimensionType);
	    }
	    // Sticky and show-dialog choices are saved on every OK, whether or not the defaults are
	    // saved.
	    saveToolSettings(dimensionType);

	    result = 0;
	    getDialog().dispose();
	} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
	    result = -1;
	    getDialog().dispose();
	}
    }

    /**
     * Writes the transparency spinner as an integer percent, plus the line width and color, into
     * the tool picked by dimensionType, using the same string test as the rest of the class.
     */
    private void saveDefaults(String dimensionType) {
	if (PdfUtil.isEqual(dimensionType, "PolyLineDimension")) { //$NON-NLS-1$
	    // Dimension Defaults
	    PerimeterTool.setDefaultTransparency(PdfUtil.toInt(
		    ((LineStyleDialog2) getDialog()).getTransparencySpinner()
			    .getValue()));
	    PerimeterTool.setDefaultBorderWidth2D(PdfUtil
		    .toDouble(((LineStyleDialog2) getDialog())
			    .getLineWidthSpinner().getValue()));
	    PerimeterTool.setDefaultBorderColor(((LineStyleDialog2) getDialog())
		    .getColorChooser().getColor());
	} else {
	    // Line Defaults
	    PolylineTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog())
		    .getTransparencySpinner().getValue()));
	    PolylineTool
		    .setDefaultBorderWidth2D(PdfUtil
			    .toDouble(((LineStyleDialog2) getDialog())
				    .getLineWidthSpinner().getValue()));
	    PolylineTool.setDefaultBorderColor(((LineStyleDialog2) getDialog())
		    .getColorChooser().getColor());
	}
    }

    /**
     * Stores the two checkbox states in the same tool that saveDefaults picks.
     */
    private void saveToolSettings(String dimensionType) {
	if (PdfUtil.isEqual(dimensionType, "PolyLineDimension")) { //$NON-NLS-1$
	    PerimeterTool.setToolSticky(getDialog().getToolStickyCheckBox()
		    .isSelected());
	    PerimeterTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox()
		    .isSelected());
	} else {
	    PolylineTool.setToolSticky(getDialog().getToolStickyCheckBox()
		    .isSelected());
	    PolylineTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox()
		    .isSelected());
	}
    }

    /**
     * Extends the superclass toggle to the width, transparency and color controls that only
     * LineStyleDialog2 has.
     */
    public void setControlsEnabled(boolean enabled) {
	super.setControlsEnabled(enabled);

	((LineStyleDialog2) getDialog()).getLineWidthSpinner().setEnabled(
		enabled);
	((LineStyleDialog2) getDialog()).getTransparencySpinner().setEnabled(
		enabled);
	((LineStyleDialog2) getDialog()).getColorChooser().setEnabled(enabled);
    }

}
