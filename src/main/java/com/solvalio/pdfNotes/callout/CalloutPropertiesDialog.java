/*
 * Shows a callout property form, either to edit an existing CalloutAnnotation or to choose the
 * defaults for new callouts. The controls are filled from the annotation or from the static
 * CalloutTool defaults, and the show method returns the result field once setVisible(true)
 * returns. On Ok, actionPerformed turns alignment indices back into codes, builds a map of the
 * changed properties and applies it through an AnnotationPropertyChange, which may also go to the
 * undo manager. It then saves defaults and the tool flags to CalloutTool and disposes the form.
 * The show methods build the form that actionPerformed later reads, so one of them must run first.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdf.ui.FontFamilyRenderer;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.CalloutTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.FontFamilyItem;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class CalloutPropertiesDialog extends AnnotationPropertiesDialog implements ActionListener {
	
	/**
	 * Stays -1 until a button is handled: Ok sets JOptionPane.OK_OPTION and Cancel sets
	 * CLOSED_OPTION.
	 */
	private int result = -1;
	
	/**
	 * Set only by showEditDialog and passed unchanged to AnnotationPropertyChange when edits are
	 * applied.
	 */
	private int pageIndex = 0;
	private boolean undoable = false;
	
	/**
	 * The annotation, form and viewer are stored before the inherited populate calls run, and the
	 * return value is read only after setVisible(true) returns.
	 */
	public int showEditDialog(Window parent, PDFViewerBean pdfViewBean, int pageIndex, boolean undoable, CalloutAnnotation annot, String title, boolean isSticky) {
		setAnnotation(annot);
		
		setForm(CalloutForm.createForWindow(parent));
		getForm().setTitle(title);
		
		setViewer(pdfViewBean);
		this.pageIndex = pageIndex;
		this.undoable = undoable;
		
		// These checkboxes show the global tool settings, not anything stored in the annotation.
		getForm().getStickyCheckBox().setSelected(CalloutTool.isToolSticky());
		getForm().getShowDialogCheckBox().setSelected(CalloutTool.isShowPropDialog());
		
		((CalloutForm) getForm()).getBorderWidthField().setValue(new Double(annot.getBorderWidth()));
		
		getForm().getContentsField().setText(annot.getContents());
		
		populateFields();
		
		((CalloutForm) getForm()).getFillColorButton().setColor(annot.getColor());
		// A null text or border color is shown as black, so the button always holds a color.
		if(annot.getTextColor() == null) {
			((CalloutForm) getForm()).getTextColorButton().setColor(Color.black);
		} else {
			((CalloutForm) getForm()).getTextColorButton().setColor(annot.getTextColor());
		}
		
		if(annot.getBorderColor() == null) {
			((CalloutForm) getForm()).getBorderColorButton().setColor(Color.black);
		} else {
			((CalloutForm) getForm()).getBorderColorButton().setColor(annot.getBorderColor());
		}
		
		// The list order Left, Center, Right makes the combo index equal to the horizontal
		// alignment code, 0 to 2.
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(Resources.strings.get("Left"));
		model.addElement(Resources.strings.get("Center"));
		model.addElement(Resources.strings.get("Right"));
		
		((CalloutForm) getForm()).getHorizontalAlignCombo().setModel(model);
		((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(0);
		
		// horizontal alignment codes: 0 left, 1 center, 2 right
		if(annot.getAlignHorizontal() == 1) {
			((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(1);
		} else if(annot.getAlignHorizontal() == 2) {
			((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(2);
		}
		
		// Vertical codes are not indices: 3 maps to index 0, 1 to index 1 and 4 to index 2. Any
		// other code leaves Top selected.
		model = new DefaultComboBoxModel();
		model.addElement(Resources.strings.get("Top"));
		model.addElement(Resources.strings.get("Center"));
		model.addElement(Resources.strings.get("Bottom"));
		
		((CalloutForm) getForm()).getVerticalAlignCombo().setModel(model);
		((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(0);
		
		// vertical alignment codes: 3 top, 1 center, 4 bottom
		if(annot.getAlignVertical() == 1) {
			((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(1);
		} else if(annot.getAlignVertical() == 4) {
			((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(2);
		}
		
		// Both combos must be filled before applyFont, because applyFont can only select items
		// that already exist.
		populateFontFamilies();
		populateFontSizes();
		
		// An annotation without a font is shown with the tool's default font.
		Font font = annot.getFont();
		if (font == null)
			font = CalloutTool.getDefaultFont();
		
		applyFont(font);
		
		// Both inherited steps run after every callout-specific control is set.
		populateDefaults();
		populateDialog();
		
		getForm().pack();
		getForm().setLocationRelativeTo(parent);
		getForm().setVisible(true);
		
		return result;
	}
	
	/**
	 * Sets size, bold and italic, then picks the family item whose logical name pairs with the
	 * font name. For example, "Courier" or "monospaced" selects the monospaced item. If no item
	 * matches, the model's first item (sansserif) stays selected. A size not in the list, such as
	 * 11, leaves the current size selected unless the combo is editable.
	 */
	private void applyFont(Font annotationFont) {
		((CalloutForm) getForm()).getFontSizeCombo().setSelectedItem(new Integer(annotationFont.getSize()));
		
		((CalloutForm) getForm()).getBoldCheckBox().setSelected(annotationFont.isBold());
		((CalloutForm) getForm()).getItalicCheckBox().setSelected(annotationFont.isItalic());
		
		for(int i = 0; i < ((CalloutForm) getForm()).getFontFamilyCombo().getItemCount(); i++) {
			FontFamilyItem item = (FontFamilyItem) ((CalloutForm) getForm()).getFontFamilyCombo().getItemAt(i);
			
			// The loop stops at the first item that matches, so the item order set in
			// populateFontFamilies decides ties.
			if(PdfUtil.matches(item.getFamilyName(), "sansserif") && (PdfUtil.isEqual(annotationFont.getName(), "Helvetica") || PdfUtil.isEqual(annotationFont.getName(), "sansserif"))) {
				((CalloutForm) getForm()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			} else if(PdfUtil.matches(item.getFamilyName(), "monospaced") && (PdfUtil.isEqual(annotationFont.getName(), "Courier") || PdfUtil.isEqual(annotationFont.getName(), "monospaced"))) {
				((CalloutForm) getForm()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			} else if(PdfUtil.matches(item.getFamilyName(), "serif") && (PdfUtil.isEqual(annotationFont.getName(), "Times New Roman") || PdfUtil.isEqual(annotationFont.getName(), "serif"))) {
				((CalloutForm) getForm()).getFontFamilyCombo().setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Fills the form from CalloutTool defaults only. It calls neither setAnnotation nor
	 * populateDialog and leaves pageIndex and undoable unchanged, so the Ok handler builds a
	 * change map only if an annotation is already set.
	 */
	public int showNewDialog(Window parent, String title) {
		setForm(CalloutForm.createForWindow(parent));
		getForm().setTitle(title);
		
		((CalloutForm) getForm()).getBorderWidthField().setValue(new Double(CalloutTool.getDefaultBorderWidth2D()));
		((CalloutForm) getForm()).getFillColorButton().setColor(CalloutTool.getDefaultFillColor());
		((CalloutForm) getForm()).getTextColorButton().setColor(CalloutTool.getDefaultColor());
		((CalloutForm) getForm()).getBorderColorButton().setColor(CalloutTool.getDefaultBorderColor());
		
		getForm().getStickyCheckBox().setSelected(CalloutTool.isToolSticky());
		getForm().getShowDialogCheckBox().setSelected(CalloutTool.isShowPropDialog());
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(Resources.strings.get("Left"));
		model.addElement(Resources.strings.get("Center"));
		model.addElement(Resources.strings.get("Right"));
		
		((CalloutForm) getForm()).getHorizontalAlignCombo().setModel(model);
		((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(0);
		
		// Uses the same mapping as the edit path: default code 1 or 2 selects Center or Right, and
		// anything else keeps Left.
		if(CalloutTool.getDefaultHorizontalAlign() == 1) {
			((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(1);
		} else if(CalloutTool.getDefaultHorizontalAlign() == 2) {
			((CalloutForm) getForm()).getHorizontalAlignCombo().setSelectedIndex(2);
		}
		
		model = new DefaultComboBoxModel();
		model.addElement(Resources.strings.get("Top"));
		model.addElement(Resources.strings.get("Center"));
		model.addElement(Resources.strings.get("Bottom"));
		
		((CalloutForm) getForm()).getVerticalAlignCombo().setModel(model);
		((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(0);
		
		if(CalloutTool.getDefaultVerticalAlign() == 1) {
			((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(1);
		} else if(CalloutTool.getDefaultVerticalAlign() == 4) {
			((CalloutForm) getForm()).getVerticalAlignCombo().setSelectedIndex(2);
		}
		
		populateFontFamilies();
		populateFontSizes();
		
		// With no default font, the combos keep their initial picks: the first family and size 8.
		Font font = CalloutTool.getDefaultFont();
		if (font != null)
			applyFont(font);
		
		populateDefaults();
		
		getForm().refreshLayout();
		
		getForm().pack();
		getForm().setLocationRelativeTo(parent);
		getForm().setVisible(true);
		
		return result;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// The Ok branch first reads the font, size and alignment, because they are used both for
		// the annotation changes and for the saved defaults.
		if(ae.getActionCommand() == "Ok") {
			
			FontFamilyItem item = (FontFamilyItem) ((CalloutForm) getForm()).getFontFamilyCombo().getSelectedItem();
			// The style is a bitmask: with both boxes ticked it is PLAIN|BOLD|ITALIC, which is
			// 0|1|2 = 3.
			int style = Font.PLAIN;
			if(((CalloutForm) getForm()).getBoldCheckBox().isSelected()) {
				style |= Font.BOLD;
			}
			if(((CalloutForm) getForm()).getItalicCheckBox().isSelected()) {
				style |= Font.ITALIC;
			}
			
			// The family item's font supplies the name, and the selected size replaces its 12 pt.
			// For example, 14 with bold gives a 14.0f bold font.
			Font font = item.getFont().deriveFont(style, PdfUtil.toFloat(((CalloutForm) getForm()).getFontSizeCombo().getSelectedItem()));
			
			// Turns the combo index back into a horizontal code: index 0 gives 0, 1 gives 1 and 2
			// gives 2.
			int ha = 0;
			if(((CalloutForm) getForm()).getHorizontalAlignCombo().getSelectedIndex() == 1) {
				 ha = 1;
			} else if(((CalloutForm) getForm()).getHorizontalAlignCombo().getSelectedIndex() == 2) {
				ha = 2;
			}
			
			// Starts at 3 (Top), so index 0 keeps 3, index 1 gives 1 and index 2 gives 4.
			int va = 3;
			if(((CalloutForm) getForm()).getVerticalAlignCombo().getSelectedIndex() == 1) {
				va = 1;
			} else if(((CalloutForm) getForm()).getVerticalAlignCombo().getSelectedIndex() == 2) {
				va = 4;
			}
			
			// Each property is added to the map only when the form value differs from the
			// annotation, and the keys name the properties for AnnotationPropertyChange. The
			// inherited fillChanges adds its entries first.
			if(getAnnotation() != null) {
				HashMap<String, Object> changes = new HashMap<String, Object>();
				
				fillChanges(changes);
				
				// Font.equals compares name, style and size, so changing the family, a style box
				// or the size each counts as a change.
				if(!font.equals(getAnnotation().getFont())) {
					changes.put("Font", font);
				}
				
				// The field value is converted to double on each read and compared exactly with
				// the stored width.
				if(getAnnotation().getBorderWidth() != PdfUtil.toDouble(((CalloutForm) getForm()).getBorderWidthField().getValue())) {
					changes.put("Width", new Double(PdfUtil.toDouble(((CalloutForm) getForm()).getBorderWidthField().getValue())));
				}
				
				if(!PdfUtil.isEqual(((CalloutForm) getForm()).getFillColorButton().getColor(), getAnnotation().getColor())) {
					changes.put("InnerColor", ((CalloutForm) getForm()).getFillColorButton().getColor());
				}
				
				if(!PdfUtil.isEqual(((CalloutForm) getForm()).getTextColorButton().getColor(), getAnnotation().getTextColor())) {
					changes.put("TextColor", ((CalloutForm) getForm()).getTextColorButton().getColor());
				}
				
				if(!PdfUtil.isEqual(((CalloutForm) getForm()).getBorderColorButton().getColor(), getAnnotation().getBorderColor())) {
					changes.put("OuterColor", ((CalloutForm) getForm()).getBorderColorButton().getColor());
				}
				
				// Unequal contents are ignored when both sides are empty, so null against an empty
				// field does not count as an edit.
				if(!PdfUtil.isEqual(getAnnotation().getContents(), getForm().getContentsField().getText()) && !(PdfUtil.isEmpty((Object) getAnnotation().getContents()) && PdfUtil.isEmpty((Object) getForm().getContentsField().getText()))) {
					changes.put("Contens", getForm().getContentsField().getText());
				}
				
				if(!PdfUtil.isEqual(getAnnotation().getCreator(), getForm().getCreatorField().getText())) {
					changes.put("Creator", getForm().getCreatorField().getText());
				}
				
				if(!PdfUtil.isEqual(getAnnotation().getSubject(), getForm().getSubjectField().getText())) {
					changes.put("Subject", getForm().getSubjectField().getText());
				}
				
				if(getAnnotation().getAlignHorizontal() != ha) {
					changes.put("AlignHoriz", new Integer(ha));
				}
				
				if(getAnnotation().getAlignVertical() != va) {
					changes.put("AlignVert", new Integer(va));
				}
				
				// Nothing is applied or recorded when no property changed. The undo entry is added
				// only for a PDFNotesBean viewer and only when undoable was passed as true, after
				// apply() has run.
				if(changes.size() != 0) {
					AnnotationPropertyChange apc = new AnnotationPropertyChange(getAnnotation(), getViewer(), pageIndex, undoable, changes);
					apc.apply();
					
					if(getViewer() instanceof PDFNotesBean) {
						if(undoable) {
							((AnnotationUndoManager) ((PDFNotesBean) getViewer()).getUndoManager()).add(apc);
						}
					}
				}
			}
			
			// Defaults are saved when the box is ticked, and always when the box is hidden.
			if(getForm().getSaveDefaultsCheckBox().isSelected() || !getForm().getSaveDefaultsCheckBox().isVisible()) {
				CalloutTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((CalloutForm) getForm()).getBorderWidthField().getValue()));
				CalloutTool.setDefaultBorderColor(((CalloutForm) getForm()).getBorderColorButton().getColor());
				CalloutTool.setDefaultFillColor(((CalloutForm) getForm()).getFillColorButton().getColor());
				CalloutTool.setDefaultColor(((CalloutForm) getForm()).getTextColorButton().getColor());
				
				if(font != null) 
					CalloutTool.setDefaultFont(font.getName(), font.getStyle(), font.getSize());
				
				// The alignment defaults are stored as codes, not combo indices, so the show
				// methods can map them back the same way.
				CalloutTool.setDefaultVerticalAlign(va);
				CalloutTool.setDefaultHorizontalAlign(ha);
			}
			
			// The sticky and show-dialog flags are saved on every Ok, whatever the save-defaults
			// box says.
			CalloutTool.setToolSticky(getForm().getStickyCheckBox().isSelected());
			CalloutTool.setShowPropDialog(getForm().getShowDialogCheckBox().isSelected());
			
			result = JOptionPane.OK_OPTION;
			
			// Disposing the form ends the wait in the show method, which then returns result.
			getForm().dispose();
		} else if(ae.getActionCommand() == "Cancel") {
			// Cancel discards all edits and reports CLOSED_OPTION, not CANCEL_OPTION.
			result = JOptionPane.CLOSED_OPTION;
			getForm().dispose();
		}
		
	}
	
	/**
	 * Builds a new model with three logical fonts at 12 pt, which replaces any earlier one. The
	 * renderer gets the PDF base names in the same order as the logical fonts.
	 */
	private void populateFontFamilies() {
		Vector<FontFamilyItem> defs = new Vector<FontFamilyItem>();
		defs.add(new FontFamilyItem(new Font("sansserif", Font.PLAIN, 12)));
		defs.add(new FontFamilyItem(new Font("monospaced", Font.PLAIN, 12)));
		defs.add(new FontFamilyItem(new Font("serif", Font.PLAIN, 12)));
		
		Vector<String> oldDefs = new Vector<String>();
		oldDefs.add("Helvetica");
		oldDefs.add("Courier");
		oldDefs.add("Times New Roman");
		
		((CalloutForm) getForm()).getFontFamilyCombo().setModel(new DefaultComboBoxModel<FontFamilyItem>(defs));
		((CalloutForm) getForm()).getFontFamilyCombo().setRenderer(new FontFamilyRenderer(defs, oldDefs));
	}
	
	/**
	 * addItem appends, so this relies on each show method creating a new form. Selecting index 0
	 * makes 8 the size when no font is applied.
	 */
	private void populateFontSizes() {
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(8));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(10));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(12));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(14));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(18));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(24));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(36));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(48));
		((CalloutForm) getForm()).getFontSizeCombo().addItem(new Integer(72));
		((CalloutForm) getForm()).getFontSizeCombo().setSelectedIndex(0);
	}
	
	@Override
	public void setControlsEnabled(boolean enable) {
		// The inherited controls are handled first, then each callout-specific control is set to
		// the same enabled state.
		super.setControlsEnabled(enable);
		
		((CalloutForm) getForm()).getHorizontalAlignCombo().setEnabled(enable);
		((CalloutForm) getForm()).getVerticalAlignCombo().setEnabled(enable);
		
		((CalloutForm) getForm()).getFontFamilyCombo().setEnabled(enable);
		((CalloutForm) getForm()).getFontSizeCombo().setEnabled(enable);
		((CalloutForm) getForm()).getBorderWidthField().setEnabled(enable);
		((CalloutForm) getForm()).getBorderColorButton().setEnabled(enable);
		((CalloutForm) getForm()).getFillColorButton().setEnabled(enable);
		((CalloutForm) getForm()).getTextColorButton().setEnabled(enable);
		
		((CalloutForm) getForm()).getBoldCheckBox().setEnabled(enable);
		((CalloutForm) getForm()).getItalicCheckBox().setEnabled(enable);
	}
	
}
