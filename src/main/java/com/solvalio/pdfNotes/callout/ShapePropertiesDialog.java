/*
 * Properties dialog for color, size and transparency plus a note panel, built on
 * AnnotationPropertiesDialog2. The constructor only installs this appearance panel. The
 * show-properties checkbox is overridden so that, when this getter creates it, the box is checked
 * and disabled.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class ShapePropertiesDialog extends AnnotationPropertiesDialog2 {

	private JPanel panel = null;
	private JLabel colorLabel = null;
	private ColorChooser colorChooser = null;

	private JSpinner opacitySpinner = null;
	private JSpinner sizeSpinner = null;
	private JLabel transparencyLabel = null;
	private JLabel percentLabel = null;

	/**
	 * The dialog constructors need a Frame or Dialog owner; any other window, or null, gives a
	 * dialog with no owner.
	 */
	public static ShapePropertiesDialog create(Window owner) {
		ShapePropertiesDialog dlg;

		if (owner instanceof Frame) {
			dlg = new ShapePropertiesDialog((Frame)owner);
		} else if (owner instanceof Dialog) {
			dlg = new ShapePropertiesDialog((Dialog)owner);
		} else {
			dlg = new ShapePropertiesDialog((Frame)null);
		}

		return dlg;
	}

	private ShapePropertiesDialog(Frame owner) {
		super(owner);
		applyDefaults();
	}

	private ShapePropertiesDialog(Dialog owner) {
		super(owner);
		applyDefaults();
	}

	protected void applyDefaults() {
		setAppearancePanel(createPanel());
	}

	/**
	 * Builds the appearance panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createPanel() {
		if (panel == null) {
			percentLabel = new JLabel();
			percentLabel.setText("%");
			transparencyLabel = new JLabel();
			transparencyLabel.setText(Resources.translator.getString("Transparency") + ":");
			colorLabel = new JLabel();
			colorLabel.setText(Resources.translator.getString("Color") + ":");

			panel = new JPanel();
			panel.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]"));
			panel.add(colorLabel);
			panel.add(getColorChooser());
			// split 5 makes the size label, size spinner, transparency label, opacity spinner and
			// percent label share one cell; wrap after the percent label ends the row.
			panel.add(new JLabel(Resources.translator.getString("Size") + " :"), "split 5");
			panel.add(getSizeSpinner(), "sg");

			panel.add(transparencyLabel, "gapleft 10");
			// Shares a size group with the size spinner so both spinners match in width.
			panel.add(getOpacitySpinner(), "sg");
			panel.add(percentLabel, "wrap");
			panel.add(getNotePanel(), "grow, span");
			panel.add(getSaveAsDefaultCheckBox(), "span, wrap, gaptop 10");
		}
		return panel;
	}

	/**
	 * Creates the color chooser
	 * 
	 * @return com.solvalio.pdfNotes.textedit.ColorChooser
	 */
	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	/**
	 * Creates the size spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	public JSpinner getSizeSpinner() {
		if (sizeSpinner == null) {
			// Starts at 10 within 1 to 50, in steps of 1.
			sizeSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 50, 1));
		}
		return sizeSpinner;
	}

	/**
	 * Creates the transparency spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	public JSpinner getOpacitySpinner() {
		if (opacitySpinner == null) {
			// Whole percentages from 0 to 100 in steps of 5, starting at 0.
			opacitySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return opacitySpinner;
	}

	@Override
	public JCheckBox getShowPropDialogCheckBox() {
		// The field is inherited; this creates the box checked and disabled, so the user sees the
		// option on and cannot turn it off, but only if this getter is the first to create it.
		if (showPropDialogCheckBox == null) {
			showPropDialogCheckBox = new JCheckBox(Resources.translator.getString("ShowPropDialog"));
			showPropDialogCheckBox.setEnabled(false);
			showPropDialogCheckBox.setSelected(true);
		}

		return showPropDialogCheckBox;
	}

}
