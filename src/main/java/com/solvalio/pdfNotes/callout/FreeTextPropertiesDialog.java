/*
 * Shows a Swing dialog for free-text annotations, either to edit an existing one (editAnnotation)
 * or to choose settings for a new one (showNewAnnotation). Both entry points build a fresh
 * FreeTextDialogControls, fill it from the annotation or from FreeTextTool defaults, show it, and
 * return the result field that actionPerformed sets on "Ok" or "Cancel". On Ok, control values are
 * compared with the annotation and only the differences go into a property map, applied as one
 * AnnotationPropertyChange. The values may also be stored back as FreeTextTool defaults. Alignment
 * combos map row indices to codes (horizontal 0/1/2, vertical 3/1/4) in both directions.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.ui.FontFamilyRenderer;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.FreeTextTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.FontFamilyItem;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class FreeTextPropertiesDialog extends AnnotationPropertiesDialog implements ActionListener {
	/**
	 * Returned by both entry methods: 0 after Ok, -1 after Cancel, and it stays -1 if neither
	 * button action ran.
	 */
	private int result = -1;
	/**
	 * Page index handed to AnnotationPropertyChange when edits are applied; only editAnnotation
	 * sets it.
	 */
	private int pageIndex = 0;
	/**
	 * Decides whether an applied change is also registered with the viewer's undo manager; only
	 * editAnnotation sets it.
	 */
	private boolean undoable = false;

	public FreeTextPropertiesDialog() {
	}
	
	/**
	 * Fills every control from _annot before showing the dialog, then returns result as it stands
	 * once setVisible returns. The annotation is stored first because actionPerformed compares the
	 * final control values against it.
	 */
	public int editAnnotation(Window window, PDFViewerBean viewer, int page, boolean p_undoable, FreeTextAnnotation _annot, String title, boolean editProps) {
		setAnnotation(_annot);
		setDialog(FreeTextDialogControls.create(window));
		getDialog().setTitle(title);
		
		setViewer(viewer);
		pageIndex = page;
		undoable = p_undoable;

		// The check boxes mirror the tool-wide FreeTextTool flags, not anything stored on the
		// annotation.
		getDialog().getStickyCheckBox().setSelected(FreeTextTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(FreeTextTool.isShowPropDialog());
		
		((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().setValue(new Double(_annot.getBorderWidth()));
		getDialog().getContentsField().setText(_annot.getContents());
		((FreeTextDialogControls)getDialog()).getFillColorButton().setColor(_annot.getColor());
		
		populateBasicProps();
		
		// A missing text or border color is shown as black, so the color buttons always hold a
		// non-null color.
		if(_annot.getTextColor() == null)
			((FreeTextDialogControls)getDialog()).getTextColorButton().setColor(Color.black);
		else
			((FreeTextDialogControls)getDialog()).getTextColorButton().setColor(_annot.getTextColor());
		
		if(_annot.getBorderColor() == null)
			((FreeTextDialogControls)getDialog()).getBorderColorButton().setColor(Color.black);
		else
			((FreeTextDialogControls)getDialog()).getBorderColorButton().setColor(_annot.getBorderColor());
		
		// populate the alignment drop-downs
		DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>();
		// Row order defines the mapping: row 0 is code 0 (left), row 1 is code 1, row 2 is code 2;
		// any other stored code leaves row 0 selected.
		comboBoxModel.addElement(Resources.instance.getString("Left"));
		comboBoxModel.addElement(Resources.instance.getString("Center"));
		comboBoxModel.addElement(Resources.instance.getString("Right"));
		
		((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setModel(comboBoxModel);
		((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(0);
		
		// horizontal alignment codes: 0 left, 1 center, 2 right
		if( _annot.getAlignHorizontal() == 1 )
			((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(1);
		else if( _annot.getAlignHorizontal() == 2 )
			((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(2);
		
		// Vertical rows map row 0 to code 3, row 1 to code 1 and row 2 to code 4, so a stored code
		// of 0 or 3 shows as Top and is written back as 3.
		comboBoxModel = new DefaultComboBoxModel<String>();
		comboBoxModel.addElement(Resources.instance.getString("Top"));
		comboBoxModel.addElement(Resources.instance.getString("Center"));
		comboBoxModel.addElement(Resources.instance.getString("Bottom"));
		
		((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setModel(comboBoxModel);
		((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(0);
		
		// vertical alignment codes: 3 top, 1 center, 4 bottom
		if( _annot.getAlignVertical() == 1 )
			((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(1);
		else if( _annot.getAlignVertical() == 4 )
			((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(2);
		
		// select the default font
		populateFontChoices();
		populateFontSizes();
		// Falls back to the tool's default font when the annotation has none.
		Font font = _annot.getFont();
		
		if (font == null)
			font = FreeTextTool.getDefaultFont();
		
		// Must follow both populate calls, because selectFont searches the items they add.
		selectFont(font);
		
		initControls();
		initEditControls();
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(window);
		
		getDialog().setVisible(true);
		
		return result;
	}
	
	/**
	 * Selects the size item equal to font.getSize() as an Integer, sets bold and italic from the
	 * font style, then scans the family combo for the first item whose family fits the font name.
	 * For example, a font named "Courier" selects the "monospaced" item. If no branch matches, the
	 * family combo keeps its current selection.
	 */
	private void selectFont(Font font){
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().setSelectedItem(Integer.valueOf(font.getSize()));
		((FreeTextDialogControls)getDialog()).getBoldCheckBox().setSelected(font.isBold());
		((FreeTextDialogControls)getDialog()).getItalicCheckBox().setSelected(font.isItalic());
		
		for (int i=0; i<((FreeTextDialogControls)getDialog()).getFontFamilyCombo().getItemCount(); i++)
		{
			FontFamilyItem item = (FontFamilyItem) ((FreeTextDialogControls)getDialog()).getFontFamilyCombo().getItemAt(i);
			
			if (PdfUtil.stringsMatch(item.getFamilyName(), "sansserif") && (PdfUtil.isEqual(font.getName(), "Helvetica") || PdfUtil.isEqual(font.getName(), "sansserif")))
			{
				((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			}
			else if (PdfUtil.stringsMatch(item.getFamilyName(), "monospaced") && (PdfUtil.isEqual(font.getName(), "Courier") || PdfUtil.isEqual(font.getName(), "monospaced")))
			{
				((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			}
			else if (PdfUtil.stringsMatch(item.getFamilyName(), "serif") && (PdfUtil.isEqual(font.getName(), "Times New Roman") || PdfUtil.isEqual(font.getName(), "serif")))
			{
				((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Does not call setAnnotation, so on Ok the property map is built only if an annotation was
	 * set earlier on this instance; the defaults and tool flags are still written.
	 */
	public int showNewAnnotation(Window window, String title){
		setDialog(FreeTextDialogControls.create(window));
		getDialog().setTitle(title);
		
		((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().setValue(new Double(FreeTextTool.getDefaultBorderWidth2D()));
		((FreeTextDialogControls)getDialog()).getFillColorButton().setColor(FreeTextTool.getDefaultFillColor());

		((FreeTextDialogControls)getDialog()).getTextColorButton().setColor(FreeTextTool.getDefaultColor());
		((FreeTextDialogControls)getDialog()).getBorderColorButton().setColor(FreeTextTool.getDefaultBorderColor());
		
		getDialog().getStickyCheckBox().setSelected(FreeTextTool.isToolSticky());
		getDialog().getShowPropDialogCheckBox().setSelected(FreeTextTool.isShowPropDialog());
		
		// populate the alignment drop-downs
		DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>();
		comboBoxModel.addElement(Resources.instance.getString("Left"));
		comboBoxModel.addElement(Resources.instance.getString("Center"));
		comboBoxModel.addElement(Resources.instance.getString("Right"));
		
		((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setModel(comboBoxModel);
		((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(0);
		
		// Same index mapping as in editAnnotation, but read from the tool defaults.
		if( FreeTextTool.getDefaultHorizontalAlign() == 1 )
			((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(1);
		else if( FreeTextTool.getDefaultHorizontalAlign() == 2 )
			((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setSelectedIndex(2);
		
		comboBoxModel = new DefaultComboBoxModel<String>();
		comboBoxModel.addElement(Resources.instance.getString("Top"));
		comboBoxModel.addElement(Resources.instance.getString("Center"));
		comboBoxModel.addElement(Resources.instance.getString("Bottom"));
		
		((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setModel(comboBoxModel);
		((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(0);
		
		if( FreeTextTool.getDefaultVerticalAlign() == 1 )
			((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(1);
		else if( FreeTextTool.getDefaultVerticalAlign() == 4 )
			((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setSelectedIndex(2);
		
		populateFontChoices();
		populateFontSizes();
		Font f = FreeTextTool.getDefaultFont();
		// With no default font, the combos stay on their first items: the first family from the
		// new model and size 8 from populateFontSizes.
		if(f != null)
			selectFont(f);
		initControls();
		
		getDialog().setupForNewAnnotation();
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(window);
		getDialog().setVisible(true);
		
		return result;
	}

	/**
	 * Handles both buttons. Ok derives the font and alignment codes from the controls, applies the
	 * differing properties to the annotation, optionally saves defaults, stores the tool flags and
	 * closes the dialog. Cancel only sets result and closes.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand() == "Ok"){
			FontFamilyItem fontfamily = (FontFamilyItem) ((FreeTextDialogControls)getDialog()).getFontFamilyCombo().getSelectedItem();
			// Style bits are OR-ed, so bold plus italic gives Font.BOLD | Font.ITALIC (value 3),
			// and neither gives Font.PLAIN (0).
			int fontstyle = 0;
			
			if (((FreeTextDialogControls)getDialog()).getBoldCheckBox().isSelected())
				fontstyle |= Font.BOLD;
			if (((FreeTextDialogControls)getDialog()).getItalicCheckBox().isSelected())
				fontstyle |= Font.ITALIC;
			
			// Starts from the chosen family's 12pt plain font and derives the chosen style and
			// size; choosing 18 gives an 18f font of that family.
			Font newfont = fontfamily.getFont().deriveFont(fontstyle, PdfUtil.toFloat(((FreeTextDialogControls)getDialog()).getFontSizeCombo().getSelectedItem()));

			// get horizontal alignment 
			int alignH = 0;
			
			// Reverses the row-to-code mapping used when filling the combo; row 0 gives 0 (left).
			if( ((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().getSelectedIndex() == 1 )
				alignH = 1; 
			else if( ((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().getSelectedIndex() == 2 )
				alignH = 2; 
			
			// get vertical alignment
			int alignV = 3;
			
			// Vertical row 0 yields code 3, row 1 yields 1 and row 2 yields 4, the same table used
			// when filling the combo.
			if( ((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().getSelectedIndex() == 1 )
				alignV = 1;
			else if( ((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().getSelectedIndex() == 2 )
				alignV = 4;
			
			// Only properties whose control value differs from the annotation are put in the map,
			// keyed by the names AnnotationPropertyChange receives.
			if(getAnnotation() != null){
				// Consolidate changes into a map.
				HashMap<String, Object> properties = new HashMap<String, Object>();
				
				// Adds the changes for the controls the base class manages into the same map, so
				// all edits go through one change.
				addCommonChanges(properties);
				
				if(!newfont.equals(getAnnotation().getFont()))
					properties.put("Font", newfont);
				
				// Exact double comparison; any spinner value other than the stored width is
				// recorded as a change.
				if( getAnnotation().getBorderWidth() != PdfUtil.toDouble(((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().getValue()) )
					properties.put("Width", new Double(PdfUtil.toDouble(((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().getValue())));
				
				if(!PdfUtil.isEqual(((FreeTextDialogControls)getDialog()).getFillColorButton().getColor(), getAnnotation().getColor()))
					properties.put("InnerColor", 	((FreeTextDialogControls)getDialog()).getFillColorButton().getColor());

				if(!PdfUtil.isEqual(((FreeTextDialogControls)getDialog()).getTextColorButton().getColor(), getAnnotation().getTextColor()))
					properties.put("TextColor", ((FreeTextDialogControls)getDialog()).getTextColorButton().getColor());
				
				if(!PdfUtil.isEqual(((FreeTextDialogControls)getDialog()).getBorderColorButton().getColor(), getAnnotation().getBorderColor()))
					properties.put("OuterColor", ((FreeTextDialogControls)getDialog()).getBorderColorButton().getColor());
				
				// Text counts as changed only when the values differ and are not both empty, so
				// null contents against an empty field are not recorded.
				if (!PdfUtil.isEqual(getAnnotation().getContents(), getDialog().getContentsField().getText()) &&
					!(PdfUtil.isEmpty((Object) getAnnotation().getContents()) && PdfUtil.isEmpty((Object) getDialog().getContentsField().getText())))
					properties.put("Contens", getDialog().getContentsField().getText());
				
				if(!PdfUtil.isEqual(getAnnotation().getCreator(),getDialog().getCreatorField().getText()))
					properties.put("Creator", getDialog().getCreatorField().getText());
					
				if(!PdfUtil.isEqual(getAnnotation().getSubject(),getDialog().getSubjectField().getText()))
					properties.put("Subject", getDialog().getSubjectField().getText());
				
				if( getAnnotation().getAlignHorizontal() != alignH )
					properties.put("AlignHoriz", new Integer( alignH ));
				
				if( getAnnotation().getAlignVertical() != alignV )
					properties.put("AlignVert", new Integer( alignV ));

				// An untouched dialog produces no change object and adds nothing to the undo
				// history.
				if(properties.size() != 0){
					AnnotationPropertyChange chg = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex, undoable, properties);
					// The change is applied whether or not it is undoable; it is only recorded for
					// undo when the viewer is a PDFNotesBean and undoable was set.
					chg.apply();

					if(getViewer() instanceof PDFNotesBean && undoable)
						((AnnotationUndoManager)((PDFNotesBean)getViewer()).getUndoManager()).addChange(chg);
				}				
			}
			
			// Defaults are written when the save-defaults box is ticked, and also whenever that
			// box is hidden.
			if(getDialog().getSaveDefaultsCheckBox().isSelected() || !getDialog().getSaveDefaultsCheckBox().isVisible()){
				FreeTextTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().getValue()));
				FreeTextTool.setDefaultBorderColor(((FreeTextDialogControls)getDialog()).getBorderColorButton().getColor());
				FreeTextTool.setDefaultFillColor((((FreeTextDialogControls)getDialog()).getFillColorButton().getColor()));
				FreeTextTool.setDefaultColor(((FreeTextDialogControls)getDialog()).getTextColorButton().getColor());
				// The font is stored as name, style and size, so the next dialog rebuilds it
				// through FreeTextTool.getDefaultFont.
				if(newfont != null)
					FreeTextTool.setDefaultFont(newfont.getName(), newfont.getStyle(), newfont.getSize());
				FreeTextTool.setDefaultVerticalAlign(alignV);
				FreeTextTool.setDefaultHorizontalAlign(alignH);
			}
			
			// The sticky and show-dialog flags are saved on every Ok, independent of the
			// save-defaults check box.
			FreeTextTool.setToolSticky(getDialog().getStickyCheckBox().isSelected());
			FreeTextTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			
			result = 0;
			getDialog().dispose();
		}else if(e.getActionCommand() == "Cancel") {
			// Cancel leaves the annotation, the defaults and the tool flags unchanged.
			result = -1;
			getDialog().dispose();
		}
	}
	
	/**
	 * Offers three logical Java font families at 12pt plain. A second list in the same order holds
	 * a display name for each entry, and the renderer receives both lists.
	 */
	private void populateFontChoices(){
		Vector<FontFamilyItem> fontFamilies = new Vector<FontFamilyItem>();
		fontFamilies.add(new FontFamilyItem(new Font("sansserif", Font.PLAIN, 12))); 
		fontFamilies.add(new FontFamilyItem(new Font("monospaced", Font.PLAIN, 12))); 
		fontFamilies.add(new FontFamilyItem(new Font("serif", Font.PLAIN, 12))); 
		
		Vector<String> fontFamilyDescCol = new Vector<String>();
		fontFamilyDescCol.add("Helvetica");
		fontFamilyDescCol.add("Courier");
		fontFamilyDescCol.add("Times New Roman");
		
		((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setModel(new DefaultComboBoxModel<FontFamilyItem>(fontFamilies));		                       
		((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setRenderer(new FontFamilyRenderer(fontFamilies, fontFamilyDescCol));
	}
	
	/**
	 * Adds fixed sizes from 8 to 72 and preselects 8. The items are Integer values, so selectFont
	 * must pass an Integer for setSelectedItem to find a match; sizes not in this list have no
	 * item to match.
	 */
	private void populateFontSizes(){
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(8));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(10));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(12));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(14));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(18));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(24));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(36));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(48));
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().addItem(Integer.valueOf(72));
		
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().setSelectedIndex(0);
	}
	
	/**
	 * Extends the base class enable/disable with the controls that only the free-text dialog has,
	 * so all of them follow the same enabled state.
	 */
	public void setControlsEnabled( boolean enabled ) {
		super.setControlsEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getHorizontalAlignCombo().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getVerticalAlignCombo().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getFontFamilyCombo().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getFontSizeCombo().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getBorderWidthSpinner().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getBorderColorButton().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getFillColorButton().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getTextColorButton().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getBoldCheckBox().setEnabled(enabled);
		((FreeTextDialogControls)getDialog()).getItalicCheckBox().setEnabled(enabled);
	}
}
