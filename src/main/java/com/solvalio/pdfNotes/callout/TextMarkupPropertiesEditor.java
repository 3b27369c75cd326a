/*
 * Drives a properties dialog for text markup annotations in two modes. showEditDialog fills the
 * controls from an existing annotation, and on Ok actionPerformed gathers only the properties that
 * differ into a map, applies them as one property change and records it for undo when allowed.
 * showCreateDialog has no annotation, locks the subtype combo to the requested subtype and shows a
 * simpler layout. Both modes then save per-subtype defaults, the show-dialog flag and the sticky
 * flag to the shared tool settings, always choosing the branch in the same order: highlight,
 * squiggly, text edit, strike-out, then underline.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.gui.ExportOptionRenderer;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.TextMarkupTools;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class TextMarkupPropertiesEditor extends AnnotationPropertiesDialog implements ActionListener, ItemListener {
	/**
	 * Selects which tool's settings are read and written; in edit mode Ok replaces it with the
	 * combo's choice before defaults are saved.
	 */
	private String subtype;
	/**
	 * Tested after Highlight and Squiggly but before StrikeOut, so a text-edit annotation uses the
	 * replacement settings whatever its subtype, unless that subtype is Highlight or Squiggly.
	 */
	private boolean isStrikeOutTextEdit = false;
	/**
	 * Returned by both show methods: 0 after Ok, -1 after Cancel or when neither button ran.
	 */
	private int result = -1;
	private int pageIndex = 0;
	/**
	 * Passed with pageIndex into the property change; when false the change is applied but not
	 * added to the undo manager.
	 */
	private boolean undoable = false;
	
	public TextMarkupPropertiesEditor() {
		
	}

	/**
	 * The dialog is rebuilt on each call. Transparency is shown as the complement of opacity, so
	 * an opacity of 0.75 appears as 25. The method returns result once setVisible returns, and Ok
	 * or Cancel is what sets it.
	 */
	public int showEditDialog (Window owner, PDFViewerBean viewer, int pageIndex, boolean undoable, ContentAnnotation markupAnnotation, String title, boolean active) {
		setAnnotation(markupAnnotation);
		subtype = markupAnnotation.getSubtype();
		setDialog(TextMarkupDialog.create(owner));
		getDialog().setTitle(title);
		setViewer(viewer);
		
		this.pageIndex = pageIndex;
		this.undoable = undoable;
		
		((TextMarkupDialog)getDialog()).getColorChooser().setColor(markupAnnotation.getColor());
		getDialog().getCommentArea().setText(markupAnnotation.getContents());
		((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(Math.round((1 - markupAnnotation.getOpacity()) * 100)));

		loadFields();
		
		// Read before the show-dialog check, the subtype list and the sticky check box are set,
		// since each of those branches on it.
		isStrikeOutTextEdit = getAnnotation().isTextEdit();
		
		updateShowPropertiesCheck();
		
		populateSubtypes(subtype);
		
		((TextMarkupDialog)getDialog()).getSubtypeCombo().setSelectedItem(markupAnnotation.getSubtype());
		// Listeners are attached only after the annotation's subtype has been selected, so that
		// selection does not trigger itemStateChanged and overwrite the loaded color and
		// transparency with tool defaults.
		addListeners();
		
		//If not active, disable all the color and transparency controls so the user cannot modify their values
		if (!active) {
			((TextMarkupDialog)getDialog()).getColorChooser().setEnabled(false);
			((TextMarkupDialog)getDialog()).getTransparencySpinner().setEnabled(false);
		}

		updateControls();
		
		getDialog().getToolStickyCheckBox().setSelected(isStickyForSubtype());
		
		//Show the dialog, allowing use to change properties of the text selection.
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		
		getDialog().setVisible(true);
		
		return result;
	}
	
	/**
	 * Branch order matters: the text-edit flag is checked before StrikeOut, and any subtype not
	 * named earlier, Underline included, falls to the underline setting.
	 */
	private boolean isStickyForSubtype() {
		boolean isSticky = false;
		if (subtype.equals("Highlight")) { //$NON-NLS-1$
			isSticky = TextMarkupTools.isHighlightSticky();
		} else if (subtype.equals("Squiggly")) { //$NON-NLS-1$
			isSticky = TextMarkupTools.isSquigglySticky();
		} else if (isStrikeOutTextEdit) {
			isSticky = TextMarkupTools.isReplacementSticky();
		} else if (subtype.equals("StrikeOut")) { //$NON-NLS-1$
			isSticky = TextMarkupTools.isCrossoutSticky();
		} else {
			isSticky = TextMarkupTools.isUnderlineSticky();
		} 
		
		return isSticky;
	}

	/**
	 * Keeps the same branch order as isStickyForSubtype, so each value is written to the flag it
	 * was read from.
	 */
	private void saveStickySetting(boolean sticky) {
		if (subtype.equals("Highlight")) { //$NON-NLS-1$
			TextMarkupTools.setHighlightSticky(sticky);
		} else if (subtype.equals("Squiggly")) { //$NON-NLS-1$
			TextMarkupTools.setSquigglySticky(sticky);
		} else if (isStrikeOutTextEdit) {
			TextMarkupTools.setReplacementSticky(sticky);
		} else if (subtype.equals(TextAnnotation2.STRIKE_OUT)) {
			TextMarkupTools.setCrossoutSticky(sticky);
		} else {
			TextMarkupTools.setUnderlineSticky(sticky);
		} 
	}
	
	/**
	 * Nothing is loaded from an annotation here; the controls get their values from the subtype's
	 * defaults through itemStateChanged.
	 */
	public int showCreateDialog (Window owner, String title, String subtype) {
		this.subtype = subtype;
		setDialog(TextMarkupDialog.create(owner));
		getDialog().setTitle(title);

		if (this.subtype.equals("StrikeOutTextEdit")) { //$NON-NLS-1$
			isStrikeOutTextEdit = true;
		} else {
			isStrikeOutTextEdit = false;
		}

		// After the list is built, listeners go on before the selection, and selecting null first
		// forces a real change, so itemStateChanged fires and loads this subtype's defaults even
		// when the new model already had it selected.
		populateSubtypes(subtype);
		
		//Set combobox, disabled.
		addListeners();
		((TextMarkupDialog)getDialog()).getSubtypeCombo().setSelectedItem(null);
		((TextMarkupDialog)getDialog()).getSubtypeCombo().setSelectedItem(subtype);
		((TextMarkupDialog)getDialog()).getSubtypeCombo().setEnabled(false);
		
		getDialog().getToolStickyCheckBox().setSelected(isStickyForSubtype());
		
		updateShowPropertiesCheck();
		
		getDialog().showSimpleLayout();
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		
		getDialog().setVisible(true);
		
		return result;
	}

	/**
	 * Sets the show-dialog check box from the stored flag for the current subtype, using the same
	 * branch order as the sticky methods.
	 */
	private void updateShowPropertiesCheck() {
		if (subtype.equals("Highlight")) {
			getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogHighlight());
		} else if (subtype.equals("Squiggly")) {
			getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogSquiggly());
		} else if (isStrikeOutTextEdit) {
			getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogReplacement());
		} else if (subtype.equals("StrikeOut")) {
			getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogCrossout());
		} else {
			// underline
			getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogUnderline());
		}
	}

	/**
	 * Adds the subtype combo to the inherited listeners, so picking a subtype loads that tool's
	 * defaults.
	 */
	protected void addListeners() {
		super.addListeners();
		((TextMarkupDialog)getDialog()).getSubtypeCombo().addItemListener(this);
	}
	
	//Fill the subtype combo box: only the part's own subtype, shown as the strikeout text edit,
	//for a part of a text edit, otherwise the four text markup subtypes.
	@SuppressWarnings("unchecked")
	private void populateSubtypes(String subtype) {
		// The first vector holds the subtype keys placed in the model; the second holds the
		// display names handed to the renderer along with them.
		Vector subtypesList = new Vector();
		Vector subtypeNames = new Vector();

		if (isStrikeOutTextEdit) {
	   		subtypesList.add(subtype);
	   		subtypeNames.add(TextAnnotation2.STRIKE_OUT_TEXT_EDIT);
			((TextMarkupDialog)getDialog()).getSubtypeCombo().setEnabled(false);
		} else {
			subtypesList.add("Highlight"); //$NON-NLS-1$
	   		subtypesList.add("Underline"); //$NON-NLS-1$
	   		subtypesList.add("StrikeOut"); //$NON-NLS-1$
	   		subtypesList.add("Squiggly"); //$NON-NLS-1$

	   		subtypeNames.add(TextAnnotation2.HIGHLIGHT);
	   		subtypeNames.add(TextAnnotation2.UNDERLINE);
	   		subtypeNames.add(TextAnnotation2.STRIKE_OUT);
	   		subtypeNames.add(TextAnnotation2.SQUIGGLY);
	   		
			((TextMarkupDialog)getDialog()).getSubtypeCombo().setEnabled(true);
		}

   		((TextMarkupDialog)getDialog()).getSubtypeCombo().setModel(new DefaultComboBoxModel(subtypesList));
   		((TextMarkupDialog)getDialog()).getSubtypeCombo().setRenderer(new ExportOptionRenderer(subtypesList, subtypeNames));
   	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$

			// Make sure that if we're updating an existing annotation, we actually change properties
			// that we've changed
			if (getAnnotation() != null) {
				HashMap changes = new HashMap();
				
				// The inherited fields go into the map first.
				prepareChanges(changes);
				
				// Reassigning subtype here makes the settings saved below belong to the subtype
				// picked in the combo, not the one the dialog opened with.
				subtype = (String)((TextMarkupDialog)getDialog()).getSubtypeCombo().getSelectedItem();

				if (!PdfUtil.areEqual(subtype, getAnnotation().getSubtype())) {
					changes.put("Subtype", subtype);
				}
				
				if (!((TextMarkupDialog)getDialog()).getColorChooser().getColor().equals(getAnnotation().getColor())) {
					changes.put("OuterColor", ((TextMarkupDialog)getDialog()).getColorChooser().getColor());
				}

				// The second test treats a missing and an empty comment as equal, so a blank
				// comment area records no change for an annotation without contents.
				if (!PdfUtil.areEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText()) &&
						!(PdfUtil.isEmpty((Object) getAnnotation().getContents()) && PdfUtil.isEmpty((Object) getDialog().getCommentArea().getText()))) {
					changes.put("Contens", getDialog().getCommentArea().getText());
				}

				if (!PdfUtil.areEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText())) {
					changes.put("Creator", getDialog().getAuthorField().getText());
				}

				// A missing and an empty subject are equal too, so a strike-out with none does not
				// carry an empty one to its caret.
				if (!PdfUtil.areEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText()) &&
						!(PdfUtil.isEmpty((Object) getAnnotation().getSubject()) && PdfUtil.isEmpty((Object) getDialog().getSubjectField().getText()))) {
					changes.put("Subject", getDialog().getSubjectField().getText());
				}

				// The spinner is the inverse of opacity: a value of 25 gives (100 - 25) / 100 =
				// 0.75, which is recorded only if the annotation's opacity differs.
				if (getAnnotation().getOpacity() != (100.0f - PdfUtil.toNumber(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue())) /  100f) {
					changes.put("Transparency", new Float((100.0f - PdfUtil.toNumber(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue())) /  100f));
				}
				
				// Nothing is built or recorded when no property differs.
				if (changes.size() != 0) {
					AnnotationPropertyChange change = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex, undoable, changes);
					
					change.undo();	
					
					// Non-undoable changes do not get saved for undoing
					if (getViewer() instanceof PDFNotesBean && undoable) {
						((AnnotationUndoManager) ((PDFNotesBean) getViewer()).getUndoManager()).addChange(change);
					}
				}
			}

			//Save the defaults and the show dialog setting for this subtype.
	    	if (subtype.equals("Highlight")) { //$NON-NLS-1$
    	 		if (getDialog().getSaveAsDefaultCheckBox().isSelected() ||	//Set defaults if requested.
	   	 			!getDialog().getSaveAsDefaultCheckBox().isVisible()) {	//Set defaults if Save As Default check box is hidden
	    	 		TextMarkupTools.setDefaultHighlightColor(((TextMarkupDialog)getDialog()).getColorChooser().getColor());
	    	 		// The spinner value is read through its string form, so it must be a whole
	    	 		// number for parseInt to accept it.
	    	 		TextMarkupTools.setDefaultHighlightTransparency(Integer.parseInt(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue().toString()));
    	 		}

    	    	TextMarkupTools.setShowPropDialogHighlight(getDialog().getShowPropDialogCheckBox().isSelected());
	    	} else if (subtype.equals("Squiggly")) {
    	 		if (getDialog().getSaveAsDefaultCheckBox().isSelected() ||	//Set defaults if requested.
	   	 			!getDialog().getSaveAsDefaultCheckBox().isVisible()) {	//Set defaults if Save As Default check box is hidden
	    	 		TextMarkupTools.setDefaultSquigglyColor(((TextMarkupDialog)getDialog()).getColorChooser().getColor());
	    	 		TextMarkupTools.setDefaultSquigglyTransparency(Integer.parseInt(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue().toString()));
    	 		}

    	    	TextMarkupTools.setShowPropDialogSquiggly(getDialog().getShowPropDialogCheckBox().isSelected());
	    	} else if (this.isStrikeOutTextEdit) {
    	 		if (getDialog().getSaveAsDefaultCheckBox().isSelected() ||	//Set defaults if requested.
	   	 			!getDialog().getSaveAsDefaultCheckBox().isVisible()) {	//Set defaults if Save As Default check box is hidden
	    	 		TextMarkupTools.setDefaultReplacementColor(((TextMarkupDialog)getDialog()).getColorChooser().getColor());
	    	 		TextMarkupTools.setDefaultReplacementTransparency(Integer.parseInt(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue().toString()));
    	 		}

    	    	TextMarkupTools.setShowPropDialogReplacement(getDialog().getShowPropDialogCheckBox().isSelected());
	    	} else if (subtype.equals("StrikeOut")) { //$NON-NLS-1$
    	 		if (getDialog().getSaveAsDefaultCheckBox().isSelected() ||	//Set defaults if requested.
	   	 			!getDialog().getSaveAsDefaultCheckBox().isVisible()) {	//Set defaults if Save As Default check box is hidden
	    	 		TextMarkupTools.setDefaultCrossoutColor(((TextMarkupDialog)getDialog()).getColorChooser().getColor());
	    	 		TextMarkupTools.setDefaultCrossoutTransparency(Integer.parseInt(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue().toString()));
    	 		}

    	    	TextMarkupTools.setShowPropDialogCrossout(getDialog().getShowPropDialogCheckBox().isSelected());
	    	} else {
    	 		if (getDialog().getSaveAsDefaultCheckBox().isSelected() ||	//Set defaults if requested.
	   	 			!getDialog().getSaveAsDefaultCheckBox().isVisible()) {	//Set defaults if Save As Default check box is hidden
	    	 		TextMarkupTools.setDefaultUnderlineColor(((TextMarkupDialog)getDialog()).getColorChooser().getColor());
	    	 		TextMarkupTools.setDefaultUnderlineTransparency(Integer.parseInt(((TextMarkupDialog)getDialog()).getTransparencySpinner().getValue().toString()));
    	 		}

    	    	TextMarkupTools.setShowPropDialogUnderline(getDialog().getShowPropDialogCheckBox().isSelected());
	    	}
	    	
	    	// The sticky flag is saved after every branch, through the same subtype dispatch.
	    	saveStickySetting(getDialog().getToolStickyCheckBox().isSelected());
	    	
			// In create mode there is no annotation to update, so Ok only stores the settings and
			// returns 0.
			result = 0;
			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getDialog().dispose();
		}
	}

	//Load the default settings of the selected subtype into the controls.
	public void itemStateChanged(ItemEvent e) {
		// The current selection is read on every event, deselect or select, so the last event
		// leaves the controls holding the defaults of the item now selected; any value matching
		// none of the four names loads underline defaults.
		Object selectedItem = ((TextMarkupDialog)getDialog()).getSubtypeCombo().getSelectedItem();
		
		if (PdfUtil.isEqual(selectedItem, "Highlight")) { //$NON-NLS-1$
    	 	((TextMarkupDialog)getDialog()).getColorChooser().setColor(TextMarkupTools.getDefaultHighlightColor());
    	 	((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(TextMarkupTools.getDefaultHighlightTransparency()));
    	 	getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogHighlight());
		} else if (PdfUtil.isEqual(selectedItem, "StrikeOut")) { //$NON-NLS-1$
    	 	((TextMarkupDialog)getDialog()).getColorChooser().setColor(TextMarkupTools.getDefaultCrossoutColor());
    	 	((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(TextMarkupTools.getDefaultCrossoutTransparency()));
    	 	getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogCrossout());
		} else if (PdfUtil.isEqual(selectedItem, "Squiggly")) { //$NON-NLS-1$
    	 	((TextMarkupDialog)getDialog()).getColorChooser().setColor(TextMarkupTools.getDefaultSquigglyColor());
    	 	((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(TextMarkupTools.getDefaultSquigglyTransparency()));
    	 	getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogSquiggly());
		} else if (PdfUtil.isEqual(selectedItem, "StrikeOutTextEdit")) { //$NON-NLS-1$
    	 	((TextMarkupDialog)getDialog()).getColorChooser().setColor(TextMarkupTools.getDefaultReplacementColor());
    	 	((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(TextMarkupTools.getDefaultReplacementTransparency()));
    	 	getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogReplacement());
		} else {
    	 	((TextMarkupDialog)getDialog()).getColorChooser().setColor(TextMarkupTools.getDefaultUnderlineColor());
    	 	((TextMarkupDialog)getDialog()).getTransparencySpinner().setValue(new Integer(TextMarkupTools.getDefaultUnderlineTransparency()));
    	 	getDialog().getShowPropDialogCheckBox().setSelected(TextMarkupTools.isShowPropDialogUnderline());
		}
	}
	
	/**
	 * Besides the inherited controls, it also toggles the subtype combo, spinner and color
	 * chooser, so enabling re-enables a subtype combo that create mode or the text-edit list had
	 * disabled.
	 */
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);
		((TextMarkupDialog)getDialog()).getSubtypeCombo().setEnabled(enabled);
		((TextMarkupDialog)getDialog()).getTransparencySpinner().setEnabled(enabled);
		((TextMarkupDialog)getDialog()).getColorChooser().setEnabled(enabled);
	}
}
