/*
 * Builds a text style dialog whose appearance panel holds a text color chooser, font and size
 * combos, bold and italic toggles and the save-as-default checkbox. create picks the constructor
 * that matches the owner window type. Both constructors install the panel right after the parent
 * is built. Callers fill and read the controls through the public getters, each of which creates
 * its component on first use and returns that same instance afterwards.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class TextStyleDialog extends AnnotationPropertiesDialog2 {
	private JPanel panel = null;
	private JComboBox sizeCombo = null;
	private ToolbarToggleButton boldButton = null;
	private ToolbarToggleButton italicButton = null;
	private JComboBox fontCombo = null;
	private JLabel colorLabel = null;
	private JLabel fontLabel = null;
	private JLabel sizeLabel = null;
	private ColorChooser colorButton = null;

	private TextStyleDialog(Frame owner) {
		super(owner);
		
		// Runs after super so that setAppearancePanel acts on a fully built parent.
		applyDefaults();

			
	}

	private TextStyleDialog(Dialog owner)
	{
		super(owner);
		applyDefaults();
	}

	/**
	 * Builds the dialog for any window: the owner's type decides which parent constructor is used.
	 */
	public static TextStyleDialog create(Window owner)
	{
		TextStyleDialog dlg = null;

		// Owners that are neither a Frame nor a Dialog, including null, get a dialog with no
		// owner.
		if (owner instanceof Frame)
		{
			dlg = new TextStyleDialog((Frame) owner);
		} else if (owner instanceof Dialog)
		{
			dlg = new TextStyleDialog((Dialog) owner);
		} else
		{
			dlg = new TextStyleDialog((Frame) null);
		}

		dlg.hidePropertiesPanel(false);

		return dlg;
	}
	
	protected void applyDefaults() {
		setAppearancePanel(buildPanel());
	}

	private JPanel buildPanel() {
		// The panel is built once; later calls return the same instance without adding components
		// again.
		if (panel == null) {

			colorLabel = new JLabel();
			colorLabel.setText(Resources.translator.getString("TextColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			sizeLabel = new JLabel();
			sizeLabel.setText(Resources.translator.getString("Size") + " :");
			fontLabel = new JLabel();
			fontLabel.setText(Resources.translator.getString("Font") + ":"); //$NON-NLS-1$ //$NON-NLS-2$

			panel = new JPanel();
			// Three columns, the first right-aligned with a gap of 10 before the third. hidemode 2
			// shrinks hidden components to zero size.
			panel.setLayout(new MigLayout(
					"wrap, hidemode 2, ins 20 10 n 10", "[right][]10[]")); //$NON-NLS-1$
			panel.add(colorLabel);
			panel.add(getColorButton());
			panel.add(fontLabel, "split 2");
			panel.add(getFontCombo());
			panel.add(sizeLabel);
			panel.add(getSizeCombo());
			// The size group BI keeps the bold and italic buttons the same size.
			panel.add(getBoldButton(), "split 2, sg BI");
			panel.add(getItalicButton(), "sg BI");
			panel.add(getSaveAsDefaultCheckBox(), "left, span, gaptop 10");

		}
		return panel;
	}

	public ColorChooser getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorChooser(false);
		}
		return colorButton;
	}

	public JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			sizeCombo = new JComboBox();
			// Editable, so a size that is not in the list can be typed.
			sizeCombo.setEditable(true);
		}
		return sizeCombo;
	}

	public JComboBox getFontCombo() {
		if (fontCombo == null) {
			fontCombo = new JComboBox();
		}
		return fontCombo;
	}

	public ToolbarToggleButton getBoldButton() {
		if (boldButton == null) {
			boldButton = new ToolbarToggleButton();
			boldButton.setText("<html>&nbsp;" + Resources.translator.getString("BoldB") +"&nbsp;</html>");
			// The label is rendered in a fixed bold font so the button shows its own style.
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, 11)); //$NON-NLS-1$
		}
		return boldButton;
	}

	public ToolbarToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new ToolbarToggleButton();
			italicButton.setText("<html>&nbsp;" + Resources.translator.getString("ItalicI") +"&nbsp;</html>");
			// Bold italic font, matching how the bold button displays its style.
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, 11)); //$NON-NLS-1$
		}
		return italicButton;
	}

}
