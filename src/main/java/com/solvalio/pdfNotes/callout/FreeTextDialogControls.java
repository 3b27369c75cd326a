/*
 * Builds the appearance panel of a properties dialog for free-text annotations, with controls for
 * border, fill, text color, alignment, font and size beside the inherited note panel and
 * save-as-default check box. Each control comes from a getter that creates it on the first call
 * and returns the same instance afterwards, so buildPanel and outside callers share one set of
 * components. The combo boxes start empty and are not filled here. Instances come only from
 * create, and both constructors install the panel at once.
 */
package com.solvalio.pdfNotes.callout;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class FreeTextDialogControls extends AnnotationPropertiesDialog2 {
	private JPanel panel = null; 
	private JSpinner borderWidthSpinner = null;
	private JLabel borderWidthLabel = null;  
	private JLabel borderColorLabel = null;  
    private ColorChooser fillColorChooser = null;
    private JLabel fillColorLabel = null;
	private ColorChooser textColorChooser = null;
	private ColorChooser borderColorChooser = null;
	private JComboBox horizontalAlignCombo = null;
	private JComboBox verticalAlignCombo = null;
	private JComboBox sizeCombo = null;
	private ToolbarToggleButton boldButton = null;
	private ToolbarToggleButton italicButton = null;
	private JComboBox fontCombo = null;
	private JLabel horizontalAlignLabel = null;
	private JLabel verticalAlignLabel = null;
	private JLabel textColorLabel = null;
	private JLabel fontLabel = null;
	private JLabel sizeLabel = null;

	private FreeTextDialogControls(Frame parent) {
		super(parent);
		applyDefaults();
	}

	private FreeTextDialogControls(Dialog parent) {
		super(parent);
		applyDefaults();
	}

	/**
	 * A Frame or Dialog owner picks the matching constructor; any other window, or null, yields a
	 * dialog with a null Frame parent.
	 */
	public static FreeTextDialogControls create(Window owner) {
		FreeTextDialogControls controls = null;
		
		if (owner instanceof Frame) {
			controls = new FreeTextDialogControls((Frame)owner);
		} else if (owner instanceof Dialog) {
			controls = new FreeTextDialogControls((Dialog)owner);
		} else {
			controls = new FreeTextDialogControls((Frame)null);
		}
		
		return controls;
	}

	/**
	 * Runs from both constructors; because buildPanel reuses an existing panel, a repeated call
	 * installs the same panel again.
	 */
	protected void applyDefaults() {
		setAppearancePanel(buildPanel());
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	@SuppressWarnings("unchecked")
	private JPanel buildPanel() {
		// Labels are created and the layout built only on the first call; later calls return the
		// same panel.
		if (panel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText(Resources.translator.getString("Size") + " :");
			fontLabel = new JLabel();
			fontLabel.setText(Resources.translator.getString("Font") + ":");
			textColorLabel = new JLabel();
			textColorLabel.setText(Resources.translator.getString("TextColor") + ":");
			verticalAlignLabel = new JLabel();
			verticalAlignLabel.setText(Resources.translator.getString("VerticalAlign") + ":");
			horizontalAlignLabel = new JLabel();
			horizontalAlignLabel.setText(Resources.translator.getString("HorizontalAlign") + ":");
			borderColorLabel = new JLabel();
			borderColorLabel.setText(Resources.translator.getString("BorderColor") + ":");
			borderWidthLabel = new JLabel();
			borderWidthLabel.setText(Resources.translator.getString("BorderWidth") + ":");
			panel = new JPanel();
			// Columns are a right-aligned label and its control, a 10-pixel gap, a second label
			// and control, then a pushing column; insets are 20 top, 10 left, default bottom and
			// 10 right, and hidemode 2 lets hidden components collapse.
			panel.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[right][]10[right][]push[]"));
			// Each row holds two label and control pairs, and wrap ends the row after the second
			// control.
			panel.add(borderWidthLabel);
			panel.add(getBorderWidthSpinner(), "sg");
			panel.add(horizontalAlignLabel);
			panel.add(getHorizontalAlignCombo(), "wrap");
			panel.add(borderColorLabel);
			panel.add(getBorderColorChooser());
			panel.add(verticalAlignLabel);
			panel.add(getVerticalAlignCombo(), "wrap");
			panel.add(getFillColorLabel());
			panel.add(getFillColorChooser());
			panel.add(fontLabel);
			panel.add(getFontCombo(), "wrap");
			panel.add(textColorLabel);
			panel.add(getTextColorChooser());
			panel.add(sizeLabel);
			// split 3 puts the size combo and both toggles in one cell, and the shared BI size
			// group keeps the two toggles the same size.
			panel.add(getSizeCombo(), "split 3");
			panel.add(getBoldButton(), "sg BI");
			panel.add(getItalicButton(), "sg BI, wrap");
			
			// The note panel spans all remaining columns and grows, then the check box spans the
			// last row with 10 pixels above it.
			panel.add(getNotePanel(), "left, span, grow, wrap");
			panel.add(getSaveAsDefaultCheckBox(), "left, span, gaptop 10");
		}

		return panel;
	}
	
	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
	public JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			sizeCombo = new JComboBox();
			// Editable, so a size can be typed as well as picked once items are added.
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
			// Non-breaking spaces pad the translated label inside HTML so the toggle gets space
			// around its text.
			boldButton.setText("<html>&nbsp;" + Resources.translator.getString("BoldB") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, 11));
		}
		
		return boldButton;
	}

	public ToolbarToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new ToolbarToggleButton();
			italicButton.setText("<html>&nbsp;" + Resources.translator.getString("ItalicI") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, 11));
		}
		
		return italicButton;
	}

	public ColorChooser getFillColorChooser() {
		if (fillColorChooser == null) {
			// Built with true, unlike the text and border color choosers.
			fillColorChooser = new ColorChooser(true);
		}
		return fillColorChooser;
	}

	public ColorChooser getTextColorChooser() {
		if (textColorChooser == null) {
			textColorChooser = new ColorChooser(false);
		}
		return textColorChooser;
	}


	private JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel();
			fillColorLabel.setText(Resources.translator.getString("FillColor") + ":");
		}
		return fillColorLabel;
	}
	/**
	 * This method initializes jSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	@SuppressWarnings("unchecked")
	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Double model that starts at 1, allows 0 through 1000 and steps by 1.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1d, 0d, 1000d, 1d));
		}
		return borderWidthSpinner;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
	public JComboBox getHorizontalAlignCombo() {
		if (horizontalAlignCombo == null) {
			horizontalAlignCombo = new JComboBox();
		}
		return horizontalAlignCombo;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
	public JComboBox getVerticalAlignCombo() {
		if (verticalAlignCombo == null) {
			verticalAlignCombo = new JComboBox();
		}
		return verticalAlignCombo;
	}

	public ColorChooser getBorderColorChooser() {
		if (borderColorChooser == null) {
			borderColorChooser = new ColorChooser(false);
		}
		return borderColorChooser;
	}



	public JComboBox getFontSizeCombo() {
		return getSizeCombo();
	}

	public JComboBox getFontFamilyCombo() {
		return getFontCombo();
	}

	public ToolbarToggleButton getBoldCheckBox() {
		return getBoldButton();
	}

	public ToolbarToggleButton getItalicCheckBox() {
		return getItalicButton();
	}

	public ColorChooser getTextColorButton() {
		return getTextColorChooser();
	}

	public ColorChooser getBorderColorButton() {
		return getBorderColorChooser();
	}

	public ColorChooser getFillColorButton() {
		return getFillColorChooser();
	}
}
