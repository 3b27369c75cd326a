/*
 * Builds a form of labelled style controls for annotations: a keyword help button for text, line
 * width, color, border and fill colors, transparency, line start and end, text color, font, size,
 * bold and italic, and horizontal and vertical alignment. Every control is created lazily by its
 * public getter and then cached, so initLayout, the two sizing methods and outside callers all
 * work with the same instances. The panel only builds and lays out the widgets. The combo boxes
 * are created empty and nothing here reads values back, so callers fill the combos and read the
 * values through the getters. The layout adds two fixed-size spacers last, and they need the
 * sizing methods to have measured every label and control first.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.textedit.HelpButton;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfNotes.thumbnail.Resources;

/**
 * The panel holds no style state of its own; each field below stays null until its getter first
 * runs, and the getter then returns the same object on every later call.
 */
public class AnnotationStylePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JLabel textLabel = null;
	/**
	 * Despite the name this is a HelpButton, not a panel; it carries the text from
	 * getKeywordHelpText.
	 */
	private HelpButton textPanel = null;

	private JSpinner lineWidthSpinner = null;
	private JLabel lineWidthLabel = null;
	private JLabel colorLabel = null;
	private ColorChooser colorChooser = null;
	private JLabel borderColorLabel = null;
	private ColorChooser borderColorChooser = null;
	private ColorChooser fillColorChooser = null;
	private JLabel fillColorLabel = null;
	private JSpinner transparencySpinner = null;
	private JLabel transparencyLabel = null;

	private JLabel lineStartLabel = null;
	private JLabel lineEndLabel = null;
	private JComboBox lineStartCombo = null;
	private JComboBox lineEndCombo = null;

	private JLabel textColorLabel = null;
	private ColorChooser textColorChooser = null;
	private JComboBox horizontalAlignCombo = null;
	private JComboBox verticalAlignCombo = null;
	private JComboBox sizeCombo = null;
	private ToolbarToggleButton boldButton = null;
	private ToolbarToggleButton italicButton = null;
	private JComboBox fontCombo = null;
	private JLabel horizontalAlignLabel = null;
	private JLabel verticalAlignLabel = null;
	private JLabel fontLabel = null;
	private JLabel sizeLabel = null;

	/**
	 * All child components are created as a side effect of initLayout calling their getters, so
	 * the fields are non-null once construction finishes.
	 */
	public AnnotationStylePanel() {
		initLayout();
	}
	
	private void initLayout() {
		// Components are added as label then control, and the control carries "wrap", so the order
		// of the add calls below is the row order on screen. Spinners, combos and the control
		// spacer also carry "sg".
		this.setLayout(new net.miginfocom.swing.MigLayout("hidemode 3", "[right][][]")); //$NON-NLS-1$ //$NON-NLS-2$
		
		add(getTextLabel());
		add(getTextPanel(), "wrap"); //$NON-NLS-1$
		
		add(getLineWidthLabel());
		add(getLineWidthSpinner(), "sg, wrap"); //$NON-NLS-1$
		add(getColorLabel());
		add(getColorChooser(), "wrap"); //$NON-NLS-1$
		add(getBorderColorLabel());
		add(getBorderColorChooser(), "wrap"); //$NON-NLS-1$
		add(getFillColorLabel());
		add(getFillColorChooser(), "wrap"); //$NON-NLS-1$
		add(getTransparencyLabel());
		add(getTransparencySpinner(), "sg, wrap"); //$NON-NLS-1$
		
		add(getLineStartLabel());
		add(getLineStartCombo(), "sg, wrap"); //$NON-NLS-1$

		add(getLineEndLabel());
		add(getLineEndCombo(), "sg, wrap"); //$NON-NLS-1$
		
		add(getTextColorLabel());
		add(getTextColorChooser(), "wrap"); //$NON-NLS-1$
		add(getFontLabel());
		add(getFontCombo(), "sg, wrap"); //$NON-NLS-1$
		add(getSizeLabel());
		add(getSizeCombo(), "sg, wrap"); //$NON-NLS-1$
		// The bold and italic buttons have no label of their own; bold is added with "skip 1,
		// split 2" and italic follows it with "wrap".
		add(getBoldButton(), "skip 1, split 2"); //$NON-NLS-1$
		add(getItalicButton(), "wrap"); //$NON-NLS-1$
		add(getHorizontalAlignLabel());
		add(getHorizontalAlignCombo(), "sg, wrap"); //$NON-NLS-1$
		add(getVerticalAlignLabel());
		add(getVerticalAlignCombo(), "sg, wrap"); //$NON-NLS-1$
		
		// spacers fix the label and control columns to the largest preferred sizes
		Dimension maxLabelSize = getLabelMaxSize();
		// With a widest label of 80 px and a tallest of 16 px, this builds the constraint "w 80!,
		// h 16!".
		add(new Spacer(), new StringBuffer("w ").append(maxLabelSize.width).append("!, h ").append(maxLabelSize.height).append("!").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// Measuring here, after every getter has run, means preferred sizes come from the real
		// created components. The control spacer's constraint also starts with "sg, ", like the
		// spinner and combo rows.
		Dimension maxControlSize = getControlMaxSize();
		add(new Spacer(), new StringBuffer("sg, w ").append(maxControlSize.width).append("!, h ").append(maxControlSize.height).append("!").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public JLabel getTextLabel() {
		if (textLabel == null) {
			// Unlike the other labels, this one takes its text from PDFMessages rather than
			// Resources; the translated word gets a trailing colon.
			textLabel = new JLabel(new StringBuffer(String.valueOf(Messages.translator
					.getString("Text"))).append(":").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return textLabel;
	}

	public HelpButton getTextPanel() {
		if (textPanel == null) {
			textPanel = new HelpButton();
			// The help text is static and built once per button, so changing getKeywordHelpText
			// affects only buttons created afterwards.
			textPanel.setHelpText(getKeywordHelpText());
		}
		return textPanel;
	}

	public JLabel getTransparencyLabel() {
		if (transparencyLabel == null) {
			transparencyLabel = new JLabel();
			transparencyLabel
					.setText(new StringBuffer(String
							.valueOf(Resources.translator
									.getString("Transparency"))).append(":").toString()); //$NON-NLS-1$
		}
		return transparencyLabel;
	}

	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			// An integer model starting at 0, within 0 to 100, stepping by 5, so getValue yields
			// Integer values such as 0, 5, 10 and so on up to 100.
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0,
					100, 5));
		}
		return transparencySpinner;
	}

	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel();
			colorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("Color"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return colorLabel;
	}

	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			// The text, border and main color choosers are built with false; only the fill chooser
			// passes true.
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	public JLabel getBorderColorLabel() {
		if (borderColorLabel == null) {
			borderColorLabel = new JLabel();
			borderColorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("BorderColor"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return borderColorLabel;
	}

	public ColorChooser getBorderColorChooser() {
		if (borderColorChooser == null) {
			borderColorChooser = new ColorChooser(false);
		}
		return borderColorChooser;
	}

	public ColorChooser getFillColorChooser() {
		if (fillColorChooser == null) {
			// This is the only chooser in the panel constructed with true.
			fillColorChooser = new ColorChooser(true);
		}
		return fillColorChooser;
	}

	public JLabel getLineWidthLabel() {
		if (lineWidthLabel == null) {
			lineWidthLabel = new JLabel();
			lineWidthLabel
					.setText(new StringBuffer(String
							.valueOf(Resources.translator
									.getString("LineWidth"))).append(":").toString()); //$NON-NLS-1$
		}
		return lineWidthLabel;
	}

	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// A double model starting at 1.0, within 0.0 to 20.0, stepping by 1.0, so values come
			// back as Double, unlike the Integer transparency spinner.
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0,
					20.0, 1.0));
		}
		return lineWidthSpinner;
	}

	public JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel();
			fillColorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("FillColor"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return fillColorLabel;
	}

	public JLabel getLineStartLabel() {
		if (lineStartLabel == null) {
			lineStartLabel = new JLabel();
			lineStartLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("LineStart"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return lineStartLabel;
	}

	public JComboBox getLineStartCombo() {
		if (lineStartCombo == null) {
			// Created with no items; the line-start entries must be added by whoever uses this
			// panel.
			lineStartCombo = new JComboBox();
		}
		return lineStartCombo;
	}

	public JLabel getLineEndLabel() {
		if (lineEndLabel == null) {
			lineEndLabel = new JLabel();
			lineEndLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("LineEnd"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return lineEndLabel;
	}

	public JComboBox getLineEndCombo() {
		if (lineEndCombo == null) {
			// Empty like the line-start combo; nothing in this class fills it.
			lineEndCombo = new JComboBox();
		}
		return lineEndCombo;
	}

	public JLabel getTextColorLabel() {
		if (textColorLabel == null) {
			textColorLabel = new JLabel();
			textColorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("TextColor"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return textColorLabel;
	}

	public ColorChooser getTextColorChooser() {
		if (textColorChooser == null) {
			textColorChooser = new ColorChooser(false);
		}
		return textColorChooser;
	}

	public JLabel getFontLabel() {
		if (fontLabel == null) {
			fontLabel = new JLabel();
			fontLabel
					.setText(new StringBuffer(String
							.valueOf(Resources.translator
									.getString("Font"))).append(":").toString()); //$NON-NLS-1$
		}
		return fontLabel;
	}

	public JLabel getHorizontalAlignLabel() {
		if (horizontalAlignLabel == null) {
			horizontalAlignLabel = new JLabel();
			horizontalAlignLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("HorizontalAlign")))
					.append(":").toString()); //$NON-NLS-1$
		}
		return horizontalAlignLabel;
	}

	public JLabel getVerticalAlignLabel() {
		if (verticalAlignLabel == null) {
			verticalAlignLabel = new JLabel();
			verticalAlignLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("VerticalAlign")))
					.append(":").toString()); //$NON-NLS-1$
		}
		return verticalAlignLabel;
	}

	public JComboBox getHorizontalAlignCombo() {
		if (horizontalAlignCombo == null) {
			// Both alignment combos start empty, and this class gives them no items or listeners.
			horizontalAlignCombo = new JComboBox();
		}
		return horizontalAlignCombo;
	}

	public JComboBox getVerticalAlignCombo() {
		if (verticalAlignCombo == null) {
			verticalAlignCombo = new JComboBox();
		}
		return verticalAlignCombo;
	}

	public JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			sizeCombo = new JComboBox();
			// Editable, so the selected item may be text the user typed rather than one of the
			// listed entries.
			sizeCombo.setEditable(true);
		}
		return sizeCombo;
	}

	public JComboBox getFontCombo() {
		if (fontCombo == null) {
			// The font list is not filled here; the combo starts with no entries.
			fontCombo = new JComboBox();
		}
		return fontCombo;
	}

	public ToolbarToggleButton getBoldButton() {
		if (boldButton == null) {
			boldButton = new ToolbarToggleButton();
			boldButton
					.setText(new StringBuffer("<html>&nbsp;").append(Resources.translator.getString("BoldB")).append("&nbsp;</html>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, 11)); //$NON-NLS-1$
			// Not focusable, so clicking the toggle leaves keyboard focus where it was, for
			// example in a text field being edited.
			boldButton.setFocusable(false);
		}
		return boldButton;
	}

	public ToolbarToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new ToolbarToggleButton();
			italicButton
					.setText(new StringBuffer("<html>&nbsp;").append(Resources.translator.getString("ItalicI")).append("&nbsp;</html>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The italic button uses bold plus italic at 11 points, so it matches the weight of
			// the bold button beside it.
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, 11)); //$NON-NLS-1$
			italicButton.setFocusable(false);
		}
		return italicButton;
	}

	public JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText(new StringBuffer(String.valueOf(Resources.translator.getString("Size"))).append(" :").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sizeLabel;
	}
	
	/**
	 * Takes the width and the height maxima separately over the twelve field labels, so the result
	 * may mix two labels. For example, labels of 90x16 and 60x18 give 90x18. The text label is not
	 * measured. Calling the getters here creates any label that does not exist yet.
	 */
	public Dimension getLabelMaxSize() {
		Vector<Component> labels = new Vector<Component>();
		labels.add(getLineWidthLabel());
		labels.add(getColorLabel());
		labels.add(getBorderColorLabel());
		labels.add(getFillColorLabel());
		labels.add(getTransparencyLabel());
		labels.add(getLineStartLabel());
		labels.add(getLineEndLabel());
		labels.add(getTextColorLabel());
		labels.add(getFontLabel());
		labels.add(getSizeLabel());
		labels.add(getHorizontalAlignLabel());
		labels.add(getVerticalAlignLabel());

		int maxWidth = 0;
		int maxHeight = 0;
		// Preferred sizes are read twice per component, once for the width and once for the
		// height; a component whose preferred size changes in between would mix the two readings.
		for (int i=0; i<labels.size(); i++) {
			maxWidth = Math.max(maxWidth, labels.get(i).getPreferredSize().width);
			maxHeight = Math.max(maxHeight, labels.get(i).getPreferredSize().height);
		}
		
		return new Dimension(maxWidth, maxHeight);
	}
	
	/**
	 * Uses the same per-axis maximum as getLabelMaxSize, over the twelve spinners, choosers and
	 * combos. The help button and the bold and italic toggles are left out, so they never widen
	 * the control column.
	 */
	public Dimension getControlMaxSize() {
		Vector<Component> controls = new Vector<Component>();
		controls.add(getTransparencySpinner());
		controls.add(getColorChooser());
		controls.add(getBorderColorChooser());
		controls.add(getFillColorChooser());
		
		controls.add(getLineWidthSpinner());
		controls.add(getLineStartCombo());
		controls.add(getLineEndCombo());
		controls.add(getTextColorChooser());
		controls.add(getFontCombo());
		controls.add(getSizeCombo());
		controls.add(getHorizontalAlignCombo());
		controls.add(getVerticalAlignCombo());

		int maxWidth = 0;
		int maxHeight = 0;
		for (int i=0; i<controls.size(); i++) {
			maxWidth = Math.max(maxWidth, controls.get(i).getPreferredSize().width);
			maxHeight = Math.max(maxHeight, controls.get(i).getPreferredSize().height);
		}
		
		return new Dimension(maxWidth, maxHeight);
	}

	/**
	 * Returns plain, untranslated text listing the $ keywords, one entry per paragraph separated
	 * by a blank line. The final $env entry has no trailing newlines. This method only builds the
	 * text; nothing here replaces keywords.
	 */
	public static String getKeywordHelpText() {
		StringBuffer helpText = new StringBuffer();

		helpText.append("Predefined keywords allowed in text:\n\n"); //$NON-NLS-1$
		helpText.append("$author - The user logged in\n\n"); //$NON-NLS-1$
		helpText.append("$page - The page number\n\n"); //$NON-NLS-1$
		helpText.append("$totalpages - The number of pages in the document\n\n"); //$NON-NLS-1$
		helpText.append("$filename - The file name that the document was opened from\n\n"); //$NON-NLS-1$
		helpText.append("$filepath - The full file path that the document was opened from\n\n"); //$NON-NLS-1$
		helpText.append("$date - The current date formatted as Nov 28, 2007\n\n"); //$NON-NLS-1$
		helpText.append("$shortdate - The current date formatted as 11/28/07\n\n"); //$NON-NLS-1$
		helpText.append("$time - The current time\n\n"); //$NON-NLS-1$
		helpText.append("$day - The day of the month\n\n"); //$NON-NLS-1$
		helpText.append("$month - The current month, using two digits\n\n"); //$NON-NLS-1$
		helpText.append("$year - The current year, using four digits\n\n"); //$NON-NLS-1$
		helpText.append("$shortyear - The current year, using two digits\n\n"); //$NON-NLS-1$
		helpText.append("$second - The current second\n\n"); //$NON-NLS-1$
		helpText.append("$minute - The current minute\n\n"); //$NON-NLS-1$
		helpText.append("$hour - The current hour, 1-12\n\n"); //$NON-NLS-1$
		helpText.append("$ampm - AM or PM\n\n"); //$NON-NLS-1$
		helpText.append("$longhour - The current hour, 0-23\n\n"); //$NON-NLS-1$
		helpText.append("$env(VAR_NAME) - Any environment variable"); //$NON-NLS-1$

		return helpText.toString();
	}

	
	/**
	 * An empty component used only as a placeholder whose size comes from the constraint strings
	 * built in initLayout.
	 */
	public static class Spacer extends JComponent {}
}
