/*
 * Runs the text style dialog for typewriter text, either for an existing text annotation or for
 * choosing defaults before one is created. Both entry points build a fresh TextStyleDialog and
 * fill the family and size combos. They then preselect family, size, style and color from a font
 * and a color source. On Ok, actionPerformed reads the controls back into a derived font and
 * applies only the changed properties through an AnnotationPropertyChange, recording undo when
 * asked. It may also store the choices as TypewriterTool defaults. The result, pageIndex and
 * recordUndo fields carry state from the show call to the Ok or Cancel handler.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.ui.FontFamilyRenderer;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.FontFamilyItem;
import com.solvalio.pdfNotes.settings.TypewriterTool;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class TypewriterPropertiesController extends AnnotationPropertiesDialog implements ActionListener {

    /**
     * Stays -1 unless Ok sets it to 0; Cancel resets it to -1.
     */
    private int result = -1;
    private int pageIndex = 0;
    private boolean recordUndo = false;

    public int showForAnnotation(Window dlgParent, PDFViewerBean viewer2, int pageIndex2,
	    boolean recordUndo, FreeTextAnnotation textAnnotation,
	    String title, boolean isEditable) {
	// The annotation is set first because the populate calls and actionPerformed read it, and
	// property changes are only applied when one is present.
	setAnnotation(textAnnotation);
	setDialog(TextStyleDialog.create(dlgParent));
	getDialog().setTitle(title);

	setViewer(viewer2);
	pageIndex = pageIndex2;
	this.recordUndo = recordUndo;

	getDialog().getToolStickyCheckBox().setSelected(TypewriterTool.isToolSticky());

	// The combos are filled before applyFontSettings, which can only select among items already in
	// them.
	populateFontFamilies();
	populateFontSizes();
	populateCommonFields();

	Font f = textAnnotation.getFont();
	if (f != null)
	    applyFontSettings(f);

	((TextStyleDialog) getDialog()).getColorButton().setColor(textAnnotation.getTextColor());
	
	populateAppearance();
	
	// A read-only annotation keeps its text style controls visible but disabled.
	if (!isEditable) {
	    ((TextStyleDialog) getDialog()).getFontCombo().setEnabled(false);
	    ((TextStyleDialog) getDialog()).getSizeCombo().setEnabled(false);
	    ((TextStyleDialog) getDialog()).getColorButton().setEnabled(false);
	    ((TextStyleDialog) getDialog()).getBoldButton().setEnabled(false);
	    ((TextStyleDialog) getDialog()).getItalicButton().setEnabled(false);
	}

	populateAnnotationFields();

	// The show-properties checkbox is removed from the options panel before packing, so the layout
	// is computed without it.
	getDialog().getOptionsPanel().remove(getDialog().getShowPropDialogCheckBox());
	getDialog().pack();
	getDialog().setLocationRelativeTo(dlgParent);
	getDialog().setVisible(true);

	// Returns whatever actionPerformed last stored: 0 after Ok, and -1 after Cancel or if neither
	// fired.
	return result;
    }
    
    private void applyFontSettings(Font f) {
	((TextStyleDialog) getDialog()).getSizeCombo().setSelectedItem(Integer.valueOf(f.getSize()));
	((TextStyleDialog) getDialog()).getBoldButton().setSelected(f.isBold());
	((TextStyleDialog) getDialog()).getItalicButton().setSelected(f.isItalic());

	for (int i = 0; i < ((TextStyleDialog) getDialog()).getFontCombo().getItemCount(); i++) {
	    FontFamilyItem ffi = ((FontFamilyItem) ((TextStyleDialog) getDialog()).getFontCombo().getItemAt(i));
	    
	    // Maps the font to one of three logical families: Helvetica or sansserif to sansserif,
	    // Courier or monospaced to monospaced, Times New Roman or serif to serif. The first
	    // matching item is selected and the loop stops; with no match the combo keeps its current
	    // selection.
	    if (PdfUtil.matchesFamily(ffi.getFontName(), "sansserif") && (PdfUtil.namesEqual(f.getName(), "Helvetica") || 
		    PdfUtil.namesEqual(f.getName(), "sansserif"))) {
		((TextStyleDialog) getDialog()).getFontCombo().setSelectedIndex(i);
		break;
	    } else if (PdfUtil.matchesFamily(ffi.getFontName(), "monospaced") && (PdfUtil.namesEqual(f.getName(), "Courier") || 
		    PdfUtil.namesEqual(f.getName(), "monospaced"))) {
		((TextStyleDialog) getDialog()).getFontCombo().setSelectedIndex(i);
		break;
	    } else if (PdfUtil.matchesFamily(ffi.getFontName(), "serif") && (PdfUtil.namesEqual(f.getName(), "Times New Roman") || 
		    PdfUtil.namesEqual(f.getName(), "serif"))) {
		((TextStyleDialog) getDialog()).getFontCombo().setSelectedIndex(i);
		break;
	    }
	}
    }

    public int showForNewAnnotation(Window dlgParent, String title) {

	// This path never sets an annotation, so on a fresh controller Ok skips the property changes
	// and only updates the tool defaults and stickiness.
	setDialog(TextStyleDialog.create(dlgParent));
	getDialog().setTitle(title);

	getDialog().getToolStickyCheckBox().setSelected(TypewriterTool.isToolSticky());

	populateFontFamilies();
	populateFontSizes();

	// Starts from the tool's current default font and color rather than from an annotation.
	Font f = TypewriterTool.getDefaultFont();
	if (f != null)
	    applyFontSettings(f);

	((TextStyleDialog) getDialog()).getColorButton().setColor(TypewriterTool.getDefaultColor());
	
	populateAppearance();
	
	getDialog().showSimpleLayout();
	getDialog().getOptionsPanel().remove(getDialog().getShowPropDialogCheckBox());
	getDialog().pack();
	getDialog().setLocationRelativeTo(dlgParent);
	getDialog().setVisible(true);

	return result;
    }

    public void actionPerformed(ActionEvent ae) {

	if (ae.getActionCommand() == "Ok") {
	    // Style bits combine: bold alone gives 1, italic alone 2, both 3. The family item's font
	    // is then derived with that style and the selected size as a float.
	    int style = Font.PLAIN;

	    // font value
	    FontFamilyItem item = (FontFamilyItem) ((TextStyleDialog) getDialog()).getFontCombo().getSelectedItem();
	    if (((TextStyleDialog) getDialog()).getBoldButton().isSelected())
		style |= Font.BOLD;

	    if (((TextStyleDialog) getDialog()).getItalicButton().isSelected())
		style |= Font.ITALIC;

	    Font newFont = item.getFont().deriveFont(style, PdfUtil.toFloat(((TextStyleDialog) getDialog()).getSizeCombo().getSelectedItem()));

	    if (getAnnotation() != null) {
		// Only properties whose dialog value differs from the annotation go into the map, keyed
		// Creator, Subject, Font and TextColor; an empty map means nothing is applied or recorded.
		HashMap<String, Object> propChanges = new HashMap<String, Object>();

		collectChanges(propChanges);

		if (!PdfUtil.namesEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText()))
		    propChanges.put("Creator", getDialog().getAuthorField().getText());

		if (!PdfUtil.namesEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText()))
		    propChanges.put("Subject", getDialog().getSubjectField().getText());

		if (!newFont.equals(getAnnotation().getFont()))
		    propChanges.put("Font", newFont);

		if (!((TextStyleDialog) getDialog()).getColorButton().getColor().equals(getAnnotation().getTextColor()))
		    propChanges.put("TextColor", ((TextStyleDialog) getDialog()).getColorButton().getColor());

		if (propChanges.size() != 0) {
		    // Apply changes
		    AnnotationPropertyChange clc = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex, recordUndo, propChanges);
		    clc.undo();
		    
		    // The change is pushed onto the undo manager only for a notes bean, and only when the
		    // caller asked for undo recording.
		    if (getViewer() instanceof PDFNotesBean && recordUndo) {
			((AnnotationUndoManager)((PDFNotesBean) getViewer()).getUndoManager()).recordChange(clc);
		    }
		}
	    }

	    // Set as default if specified
	    if (getDialog().getSaveAsDefaultCheckBox().isSelected() || !getDialog().getSaveAsDefaultCheckBox().isVisible()) {
		// Defaults are saved when the save-as-default box is ticked, and also whenever that box is
		// not visible.
		if (newFont != null)
		    TypewriterTool.setDefaultFont(newFont.getName(), newFont.getStyle(), newFont.getSize());

		// set color
		TypewriterTool.setDefaultColor(((TextStyleDialog) getDialog()).getColorButton().getColor());
	    }
	    
	    // Stickiness is stored on every Ok, whatever the save-as-default choice.
	    TypewriterTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());

	    result = 0;
	    getDialog().dispose();
	} else if (ae.getActionCommand() == "Cancel") {
	    result = -1;
	    getDialog().dispose();
	}
    }

    private void populateFontFamilies() {
	// Populate list of fonts
	Vector<FontFamilyItem> fntList = new Vector<FontFamilyItem>();

	// Three logical families at plain 12pt; stdNames gives the renderer the matching standard
	// names in the same order.
	fntList.add(new FontFamilyItem(new Font("sansserif", Font.PLAIN, 12)));
	fntList.add(new FontFamilyItem(new Font("monospaced", Font.PLAIN, 12)));
	fntList.add(new FontFamilyItem(new Font("serif", Font.PLAIN, 12)));

	Vector<String> stdNames = new Vector<String>();
	stdNames.add("Helvetica");
	stdNames.add("Courier");
	stdNames.add("Times New Roman");

	((TextStyleDialog) getDialog()).getFontCombo().setModel(new DefaultComboBoxModel<FontFamilyItem>(fntList));
	((TextStyleDialog) getDialog()).getFontCombo().setRenderer(new FontFamilyRenderer(fntList, stdNames));
    }

    /**
     * Nine preset sizes from 8 to 72, with 8 selected until a font's size overrides it. Each show
     * call builds a new dialog, so the items are never added twice to one combo.
     */
    private void populateFontSizes() {
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(8));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(10));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(12));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(14));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(18));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(24));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(36));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(48));
	((TextStyleDialog) getDialog()).getSizeCombo().addItem(Integer.valueOf(72));

	((TextStyleDialog) getDialog()).getSizeCombo().setSelectedIndex(0);
    }

    public void setControlsEnabled (boolean enabled) {
	// Extends the base enable and disable with the text style controls.
	super.setControlsEnabled(enabled);

	((TextStyleDialog) getDialog()).getFontCombo().setEnabled(enabled);
	((TextStyleDialog) getDialog()).getSizeCombo().setEnabled(enabled);
	((TextStyleDialog) getDialog()).getColorButton().setEnabled(enabled);
	((TextStyleDialog) getDialog()).getBoldButton().setEnabled(enabled);
	((TextStyleDialog) getDialog()).getItalicButton().setEnabled(enabled);
    }
}
