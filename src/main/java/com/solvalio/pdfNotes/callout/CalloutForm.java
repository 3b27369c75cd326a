/*
 * Builds the property editor for callout annotations. It is a single panel of border, fill, text
 * colour, alignment and font controls, installed as the appearance panel of
 * AnnotationPropertiesDialog2 and followed by the inherited note panel and save-as-default check
 * box. Instances come only from createForWindow, which chooses the owner constructor. Each control
 * is created lazily by its getter and then reused. The getters therefore hand callers the very
 * instances placed in the panel, for loading values into them and reading values back out.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfNotes.thumbnail.Resources;

/**
 * Dialog for callout annotation properties editing 
 */
public class CalloutForm extends AnnotationPropertiesDialog2 {
	private JPanel mainPanel = null;
	private JSpinner borderWidthSpinner = null;
	private JLabel borderWidthLabel = null;
	private JLabel borderColorLabel = null;
	private ColorChooser fillColorButton = null;
	private JLabel fillColorLabel = null;
	private ColorChooser textColorButton = null;
	private ColorChooser borderColorButton = null;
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

	private CalloutForm(Frame ownerFrame) {
		super(ownerFrame);
		applyDefaults();
	}

	private CalloutForm(Dialog ownerDialog) {
		super(ownerDialog);
		applyDefaults();
	}

	/**
	 * A Frame owner uses the Frame constructor and a Dialog owner the Dialog one; any other
	 * window, or null, gives an unowned dialog through a null Frame.
	 */
	public static CalloutForm createForWindow(Window parentWindow) {
		CalloutForm f;
		if (parentWindow instanceof Frame) {
			f = new CalloutForm((Frame) parentWindow);
		} else if (parentWindow instanceof Dialog) {
			f = new CalloutForm((Dialog) parentWindow);
		} else {
			f = new CalloutForm((Frame) null);
		}
		return f;
	}

	@Override
	protected void applyDefaults() {
		setAppearancePanel(createMainPanel());
	}

	private JPanel createMainPanel() {
		// Guarded so the panel and its labels are built only once; later calls return the same
		// panel.
		if (mainPanel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText(Resources.translator.getString("Size") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
			fontLabel = new JLabel();
			fontLabel.setText(Resources.translator.getString("Font") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			textColorLabel = new JLabel();
			textColorLabel.setText(Resources.translator.getString("TextColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			verticalAlignLabel = new JLabel();
			verticalAlignLabel.setText(Resources.translator.getString("VerticalAlign") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			horizontalAlignLabel = new JLabel();
			horizontalAlignLabel
					.setText(Resources.translator.getString("HorizontalAlign") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			borderColorLabel = new JLabel();
			borderColorLabel.setText(Resources.translator.getString("BorderColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			borderWidthLabel = new JLabel();
			borderWidthLabel.setText(Resources.translator.getString("BorderWidth") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel = new JPanel();
			mainPanel
					.setLayout(new net.miginfocom.swing.MigLayout(
							"fill, hidemode 2, ins 20 10 n 10", "[right][]10[right][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Each label is added immediately before its control; the add order and the constraint
			// strings together place them, so reordering changes the layout.
			mainPanel.add(borderWidthLabel);
			mainPanel.add(getBorderWidthSpinner(), "sg"); //$NON-NLS-1$
			mainPanel.add(horizontalAlignLabel);
			mainPanel.add(getHorizontalAlignCombo(), "wrap"); //$NON-NLS-1$
			mainPanel.add(borderColorLabel);
			mainPanel.add(getBorderColorButton());
			mainPanel.add(verticalAlignLabel);
			mainPanel.add(getVerticalAlignCombo(), "wrap"); //$NON-NLS-1$
			mainPanel.add(getFillColorLabel());
			mainPanel.add(getFillColorButton());
			mainPanel.add(fontLabel);
			mainPanel.add(getFontCombo(), "wrap"); //$NON-NLS-1$
			mainPanel.add(textColorLabel);
			mainPanel.add(getTextColorButton());
			mainPanel.add(sizeLabel);
			mainPanel.add(getSizeCombo(), "split 3"); //$NON-NLS-1$
			mainPanel.add(getBoldButton(), "sg BI"); //$NON-NLS-1$
			mainPanel.add(getItalicButton(), "sg BI, wrap"); //$NON-NLS-1$
			// getNotePanel and getSaveAsDefaultCheckBox come from the parent dialog and close the
			// panel.
			mainPanel.add(getNotePanel(), "left, span, grow, wrap"); //$NON-NLS-1$
			mainPanel.add(getSaveAsDefaultCheckBox(), "left, span, gaptop 10"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			// Editable so a size not among the items can be typed. Like the font and alignment
			// combos, it is created empty for callers to fill through this getter.
			sizeCombo = new JComboBox<>();
			sizeCombo.setEditable(true);
		}
		return sizeCombo;
	}

	public JComboBox getFontCombo() {
		if (fontCombo == null) {
			fontCombo = new JComboBox<>();
		}
		return fontCombo;
	}

	public ToolbarToggleButton getBoldButton() {
		if (boldButton == null) {
			boldButton = new ToolbarToggleButton();
			// The text is HTML so the non-breaking spaces pad the translated letter; the font is
			// fixed at 11 point.
			boldButton.setText("<html>&nbsp;" + Resources.translator.getString("BoldB") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, 11)); //$NON-NLS-1$
		}
		return boldButton;
	}

	public ToolbarToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new ToolbarToggleButton();
			italicButton.setText("<html>&nbsp;" + Resources.translator.getString("ItalicI") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			// The italic button's font is bold as well as italic, matching the weight of the bold
			// button.
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, 11)); //$NON-NLS-1$
		}
		return italicButton;
	}

	public ColorChooser getFillColorButton() {
		if (fillColorButton == null) {
			// Fill uses ColorChooser(true), while the text and border choosers use false.
			fillColorButton = new ColorChooser(true);
		}
		return fillColorButton;
	}

	public ColorChooser getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorChooser(false);
		}
		return textColorButton;
	}

	private JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel();
			fillColorLabel.setText(Resources.translator.getString("FillColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return fillColorLabel;
	}

	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Double model starting at 1.0, bounded to 0 through 1000 with step 1.0, so getValue
			// returns a Double.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0,
					0.0, 1000.0, 1.0));
		}
		return borderWidthSpinner;
	}

	public JComboBox getHorizontalAlignCombo() {
		if (horizontalAlignCombo == null) {
			horizontalAlignCombo = new JComboBox<>();
		}
		return horizontalAlignCombo;
	}

	public JComboBox getVerticalAlignCombo() {
		if (verticalAlignCombo == null) {
			verticalAlignCombo = new JComboBox<>();
		}
		return verticalAlignCombo;
	}

	public ColorChooser getBorderColorButton() {
		if (borderColorButton == null) {
			borderColorButton = new ColorChooser(false);
		}
		return borderColorButton;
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

	public JSpinner getBorderWidthField() {
		return getBorderWidthSpinner();
	}
}
