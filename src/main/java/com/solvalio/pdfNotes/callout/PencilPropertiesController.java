/*
 * Drives the pencil annotation properties dialog in two modes: showEditDialog loads one annotation
 * and the pencil tool settings into a new delayed-properties dialog, while showCreateDialog loads
 * only the tool defaults into the simple layout. Both read returnCode right after
 * setVisible(true), relying on the dialog staying open until actionPerformed has set it. On OK,
 * actionPerformed collects only the properties that differ from the annotation into a map, applies
 * them through an AnnotationPropertyChange and pushes it for undo when allowed. It then stores
 * defaults and behaviour settings in PencilTool; Cancel only closes. Dialog controls are reached
 * by casting getDialog() to DelayedPropertiesDialog.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * A controller class to manage the pencil annotation properties dialog.
 * 
 */

public class PencilPropertiesController extends AnnotationPropertiesDialog
		implements ActionListener {

	// on exit of dialog, what action did the user take?
	private int returnCode = -1;
	/**
	 * Page of the edited annotation, handed to AnnotationPropertyChange when OK applies changes.
	 */
	private int pageIndex = 0;
	/**
	 * Whether an applied change goes on the undo stack; it takes effect only when the owner is a
	 * PDFNotesBean.
	 */
	private boolean undoable = false;

	/**
	 * Loads the annotation and tool settings into the dialog before showing it. The tool keeps its
	 * timer delay in milliseconds and the spinner shows seconds, so 1500 becomes 1.5. The opacity
	 * spinner shows transparency as a percentage, so an annotation opacity of 0.25 gives 1 - 0.25
	 * = 0.75, shown as 75.
	 */
	public int showEditDialog(Window owner, PDFViewerBean viewer, int pageIdx,
			boolean undoable, InkAnnotation note, String authorTitle,
			boolean allPropsEditable) {
		setModel(note);
		// A fresh dialog is created on each call, so no control state carries over from an earlier
		// edit.
		setDialog(DelayedPropertiesDialog.create(owner));
		getDialog().setTitle(authorTitle);
		setViewer(viewer);
		pageIndex = pageIdx;
		this.undoable = undoable;

		//make sure the Annotation Tool sticky if it should be
		getDialog().getToolStickyCheckBox().setSelected(PencilTool.isToolSticky());
		
		//toggle the show or hide of properties dialog accordingly
		getDialog().getShowPropDialogCheckBox().setSelected(PencilTool.isShowPropDialog());
		
		//set the value of delay in seconds
		((DelayedPropertiesDialog)getDialog()).getDelaySpinner().setValue(new Double(PencilTool.getTimerDelay()/1000.0));
		
		//set the line thickness from the annotation
		((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().setValue(new Double(note.getStroke().getLineWidth()));
		
		// set the color chooser to the annotation's border color
		((DelayedPropertiesDialog)getDialog()).getColorChooser().setSelectedColor(note.getColor());
		
		//show the annotation's note text
		getDialog().getCommentArea().setText(note.getContents());
		
		// calculate the opacity
		float alpha = 1f - note.getOpacity();
		((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().setValue(new Integer(Math.round(alpha * 100)));

		configureControls();
		addListeners();
		
		// Only line width and colour are locked here; the comment, opacity and other fields stay
		// editable.
		if (!allPropsEditable) {
			//make the line width and line color of the dialog unselectable
			((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().setEnabled(false);
			((DelayedPropertiesDialog)getDialog()).getColorChooser().setEnabled(false);
		}

		updateControls();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		// Holds 0 after OK and -1 after Cancel, as set by actionPerformed before it disposes the
		// dialog.
		return returnCode;
	}

	/**
	 * Invoked when OK or Cancel are pressed. If OK is pressed, apply new values to the annotation.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Ok") {
			// ask for confirmation if the transparency is 95% or higher
			if (PdfUtil.toFloat(((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().getValue()) >= 95f) {
				// The spinner holds transparency, so 95 or more means nearly invisible ink;
				// choosing Cancel in the warning returns with the properties dialog still open,
				// while OK or closing the warning carries on.
				if (JOptionPane.showConfirmDialog(getDialog(),
						Resources.translator.getString("transparencywarning"), //$NON-NLS-1$
						Resources.translator.getString("Warning"), //$NON-NLS-1$
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					return;
				}
			}
			// No annotation is set when this comes through showCreateDialog, so in that case only
			// tool settings are saved.
			if (getAnnotation() != null) {
				HashMap<Object, Object> elementList = new HashMap<Object, Object>();
				// collectChanges fills the map first, and the pencil-specific checks below then
				// add their own keys, so only values that differ from the annotation end up in it.
				collectChanges(elementList);

				BasicStroke bs = ((InkAnnotation)getAnnotation()).getStroke();
				
				// Width is compared against the stroke's current line width; e.g. 2.0 in the
				// spinner against a 1.0 stroke adds Width with 2.0.
				if (PdfUtil.toDouble(((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().getValue())!= bs.getLineWidth()){//add the line width if it changed
					elementList.put("Width", new Double (PdfUtil.toDouble(((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().getValue())));
				}
				
				if (!((DelayedPropertiesDialog)getDialog()).getColorChooser().getSelectedColor().equals(getAnnotation().getColor())) {
					elementList.put("OuterColor", ((DelayedPropertiesDialog) getDialog()).getColorChooser().getSelectedColor());
				}
				// since a note may contain null and an empty string, these are
				// equivalent to eachother
				if (!(PdfUtil.stringsEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText()))) {
					if (!(PdfUtil.isEmpty((Object) getAnnotation().getContents()) && PdfUtil.isEmpty((Object) getDialog().getCommentArea().getText())))
						elementList.put("Contens", getDialog().getCommentArea().getText());
				}
				
				// Converts the transparency percentage back to opacity: a spinner value of 30
				// gives (100 - 30) / 100 = 0.7, which is stored only if the annotation's opacity
				// differs.
				if (getAnnotation().getOpacity() != (100f - PdfUtil.toFloat(((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().getValue())) / 100f)
					elementList.put("Transparency", new Float((100f - PdfUtil.toFloat(((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().getValue())) / 100f));

				if (!(PdfUtil.stringsEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText())))
					elementList.put("Creator", getDialog().getAuthorField().getText());

				if (!(PdfUtil.stringsEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText())))
					elementList.put("Subject", getDialog().getSubjectField().getText());

				// An empty map means nothing changed, so no change object is built and nothing
				// lands on the undo stack.
				if (!elementList.isEmpty()) {
					// if undoable, push the change on the stack
					AnnotationPropertyChange change = new AnnotationPropertyChange(
							getAnnotation(), getOwner(), pageIndex, undoable,
							elementList);
					change.undo();
					if (getOwner() instanceof PDFNotesBean && undoable)
						((AnnotationUndoManager) ((PDFNotesBean) getOwner())
								.getUndoManager()).pushUndo(change);
				}
			}
			// Set up the defaults
			if (getDialog().getSaveAsDefaultCheckBox().isSelected()
					|| !getDialog().getSaveAsDefaultCheckBox().isVisible()) {
				// Defaults are saved when the box is ticked or when it is hidden, as in the create
				// path after showSimpleLayout, so creating always updates them; transparency is
				// stored as the whole percentage.
				PencilTool.setDefaultTransparency(PdfUtil.toInt(((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().getValue()));
				PencilTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().getValue()));
				PencilTool.setDefaultBorderColor(((DelayedPropertiesDialog)getDialog()).getColorChooser().getSelectedColor());
			}

			//If the Annotation Tool should stay sticky then set the default behavior accordingly
			PencilTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
						
			//Whether the user wants the Properties dialog when the Annotation Tool is clicked
			PencilTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			
			//Set the default value for delay in milliseconds under the Annotation Tool behavior settings
			PencilTool.setTimerDelay((int) (((Double)((DelayedPropertiesDialog)getDialog()).getDelaySpinner().getValue()*1000)));
						
			// The behaviour settings above are stored on every OK, whatever the save-as-default
			// box says, and the delay goes back from seconds to milliseconds, e.g. 2.5 becomes
			// 2500; returnCode is set before dispose so the show method returns it.
			returnCode = 0;
			getDialog().dispose();

		} else if (e.getActionCommand() == "Cancel") {
			// Cancel leaves the annotation and every PencilTool setting untouched.
			returnCode = -1;
			getDialog().dispose();
		}
	}

	/**
	 * Edits the pencil tool defaults only: no model is set, and configureControls and
	 * updateControls are not called. showSimpleLayout runs after the values are loaded and before
	 * pack, so the dialog is sized to its reduced layout.
	 */
	public int showCreateDialog(Window owner, String authorTitle) {
		setDialog(DelayedPropertiesDialog.create(owner));
		getDialog().setTitle(authorTitle);

		((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().setValue(new Integer(PencilTool.getDefaultTransparency()));
		((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().setValue(new Double(PencilTool.getDefaultBorderWidth2D()));
		((DelayedPropertiesDialog)getDialog()).getColorChooser().setSelectedColor(PencilTool.getDefaultBorderColor());
		getDialog().getToolStickyCheckBox().setSelected(PencilTool.isToolSticky());	 
		getDialog().getShowPropDialogCheckBox().setSelected(PencilTool.isShowPropDialog());
		
		//set the value of delay in seconds
		((DelayedPropertiesDialog)getDialog()).getDelaySpinner().setValue(new Double(PencilTool.getTimerDelay()/1000.0));
		addListeners();
		getDialog().showSimpleLayout();
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		return returnCode;
	}

	/**
	 * Extends the base enabling to the pencil controls; the casts assume a dialog set by one of
	 * the show methods.
	 */
	public void setFieldsEnabled(boolean b) {
		super.setFieldsEnabled(b);
		((DelayedPropertiesDialog)getDialog()).getDelaySpinner().setEnabled(b);
		((DelayedPropertiesDialog)getDialog()).getLineWidthSpinner().setEnabled(b);
		((DelayedPropertiesDialog)getDialog()).getOpacitySpinner().setEnabled(b);
		((DelayedPropertiesDialog)getDialog()).getColorChooser().setEnabled(b);
	}
}
