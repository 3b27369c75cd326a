/*
 * Builds the appearance panel of a line annotation properties dialog: a width spinner, line-start
 * and line-end combo boxes, outline and fill color choosers, a transparency spinner, the inherited
 * note panel and a save-as-default checkbox. As with the stamp dialog, the factory picks a
 * constructor by owner type, and each constructor installs the panel immediately. Every getter
 * creates its control lazily and then returns the same instance. Nothing here fills the two combo
 * boxes, so they start empty.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class LinePropertiesDialog extends AnnotationPropertiesDialog2 {

	/**
	 * Cached panel. While it is non-null, createContentPanel returns it without adding components
	 * again.
	 */
	private JPanel contentPanel4 = null;

	private JSpinner lineWidthSpinner = null;

	private JLabel lineWidthLabel = null;

	private JLabel colorLabel = null;

	private ColorChooser outlineColorButton = null;

	private ColorChooser fillColorButton = null;

	private JLabel fillColorLabel = null;

	private JLabel lineStartLabel = null;

	private JLabel lineEndLabel = null;

	private JComboBox lineStartCombo = null;

	private JComboBox lineEndCombo = null;

	private JSpinner opacitySpinner = null;

	private JLabel transparencyLabel = null;

	private JLabel percentLabel = null;

	/**
	 * Instantiates a new properties dialog owned by a frame.
	 * 
	 * @param owner
	 *            The parent of this dialog
	 */
	private LinePropertiesDialog(Frame owner) {
		super(owner);
		// Field initializers have run by now, so every cached control is null and is created
		// fresh.
		applyDefaults();
	}

	/**
	 * Instantiates a new properties dialog owned by a dialog.
	 * 
	 * @param owner
	 *            The parent of this dialog
	 */
	private LinePropertiesDialog(Dialog owner) {
		super(owner);
		applyDefaults();
	}

	/**
	 * Any owner that is neither a Frame nor a Dialog, including null, gets a null Frame parent.
	 */
	public static LinePropertiesDialog forWindow(Window owner) {
		LinePropertiesDialog newDialog = null;
		if (owner instanceof Frame) {
			newDialog = new LinePropertiesDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			newDialog = new LinePropertiesDialog((Dialog) owner);
		} else {
			// use null frame parent
			newDialog = new LinePropertiesDialog((Frame) null);
		}
		return newDialog;
	}

	protected void applyDefaults() {
		setAppearancePanel(createContentPanel());
	}

	/**
	 * This method initializes the content panel
	 * 
	 * @return JPanel
	 */
	private JPanel createContentPanel() {
		if (contentPanel4 == null) {
			percentLabel = new JLabel();
			percentLabel.setText("%");
			transparencyLabel = new JLabel();
			transparencyLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("Transparency"))).append(":").toString());
			lineEndLabel = new JLabel();
			lineEndLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("LineEnd"))).append(":").toString());
			lineStartLabel = new JLabel();
			lineStartLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("LineStart"))).append(":").toString());
			colorLabel = new JLabel();
			colorLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("Color"))).append(":").toString());
			lineWidthLabel = new JLabel();
			lineWidthLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("LineWidth"))).append(":").toString());

			contentPanel4 = new JPanel();
			// Five columns: a right-aligned label, a control, a 10-pixel gap, another
			// right-aligned label and control, then a push gap. Rows are line width with line
			// start, color with line end, and fill color with transparency.
			contentPanel4.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[right][]10[right][]push[]"));

			contentPanel4.add(lineWidthLabel);
			contentPanel4.add(getLineWidthSpinner(), "sg");
			contentPanel4.add(lineStartLabel);
			contentPanel4.add(getLineStartCombo(), "wrap");
			contentPanel4.add(colorLabel);
			contentPanel4.add(getOutlineColorButton());
			contentPanel4.add(lineEndLabel);
			contentPanel4.add(getLineEndCombo(), "wrap");
			contentPanel4.add(getFillColorLabel());
			contentPanel4.add(getFillColorButton());
			// The transparency label, spinner and percent sign share one cell spanning columns
			// three and four, aligned right.
			contentPanel4.add(transparencyLabel, "span 2, split, right");
			contentPanel4.add(getOpacitySpinner(), "split");
			contentPanel4.add(percentLabel, "wrap");
			// The note panel spans every column and grows to take spare space.
			contentPanel4.add(getNotePanel(), "span, grow, wrap");

			// The checkbox spans the full width, is left-aligned, and sits 10 pixels below the
			// note panel.
			contentPanel4.add(getSaveAsDefaultCheckBox(), "left, span, gaptop 10");
		}
		return contentPanel4;
	}

	public ColorChooser getOutlineColorButton() {
		if (outlineColorButton == null) {
			outlineColorButton = new ColorChooser(false);
		}
		return outlineColorButton;
	}

	/**
	 * This method initializes fillColorLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel();
			fillColorLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("FillColor"))).append(":").toString());
		}
		return fillColorLabel;
	}

	public ColorChooser getFillColorButton() {
		if (fillColorButton == null) {
			// Built with true where the outline chooser uses false; that flag is the only
			// difference between the two choosers.
			fillColorButton = new ColorChooser(true);
		}
		return fillColorButton;
	}

	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// Double model from 0.0 to 1000.0 in steps of 1.0, starting at 1.0, so getValue yields
			// a Double.
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, // initial value
					0.0, // min
					1000.0, // max
					1.0)); // step
		}
		return lineWidthSpinner;
	}

	public JComboBox getLineStartCombo() {
		if (lineStartCombo == null) {
			lineStartCombo = new JComboBox();
		}
		return lineStartCombo;
	}

	public JComboBox getLineEndCombo() {
		if (lineEndCombo == null) {
			lineEndCombo = new JComboBox();
		}
		return lineEndCombo;
	}

	/**
	 * Integer percent from 0 to 100 in steps of 5, starting at 0.
	 */
	public JSpinner getOpacitySpinner() {
		if (opacitySpinner == null) {
			opacitySpinner = new JSpinner(new SpinnerNumberModel(0, // initial value
					0, // min
					100, // max
					5)); // step
		}
		return opacitySpinner;
	}
}
