/*
 * Builds the appearance panel for a stamp-defaults dialog: a color label and chooser, a 0–100
 * transparency spinner with a percent sign, a caption label, and the inherited note panel,
 * arranged on a MigLayout grid. The static factory picks the constructor that matches the owner
 * window's type. Each constructor installs the panel through applyDefaults, so the panel exists
 * before any caller gets the dialog. The component getters create their control on the first call
 * and return that same instance afterwards.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class StampDefaultsDialog extends AnnotationPropertiesDialog2 {
	/**
	 * Cached panel. createContentPanel builds it only while this is null, so a second call returns
	 * the existing layout instead of adding every component again.
	 */
	private JPanel contentPanel3 = null;

	private JSpinner opacitySpinner = null;

	private JLabel percentLabel = null;

	private JLabel transparencyLabel = null;

	private JLabel colorLabel = null;

	private ColorChooser colorButton = null;

	private JLabel defaultPropertiesLabel = null;

	/**
	 * Instantiates a new properties dialog owned by a frame.
	 */
	private StampDefaultsDialog(Frame owner) {
		super(owner);
		// Runs after the superclass constructor and this class's field initializers, so all the
		// cached fields are still null and the panel is built fresh.
		applyDefaults();
	}

	/**
	 * Instantiates a new properties dialog owned by a dialog.
	 */
	private StampDefaultsDialog(Dialog owner) {
		super(owner);
		applyDefaults();
	}

	/**
	 * Frame and Dialog owners get the matching constructor. Any other Window, including null,
	 * falls through to a null Frame owner, leaving the dialog without a parent.
	 */
	public static StampDefaultsDialog forWindow(Window owner) {
		StampDefaultsDialog newDialog = null;
		if (owner instanceof Frame) {
			newDialog = new StampDefaultsDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			newDialog = new StampDefaultsDialog((Dialog) owner);
		} else {
			// use null frame parent
			newDialog = new StampDefaultsDialog((Frame) null);
		}
		return newDialog;
	}

	protected void applyDefaults() {
		setAppearancePanel(createContentPanel());
	}

	/**
	 * This method initializes this content panel.
	 * 
	 * @return the content panel
	 */
	private JPanel createContentPanel() {
		if (contentPanel3 == null) {
			percentLabel = new JLabel();
			percentLabel.setText("%");
			transparencyLabel = new JLabel();
			transparencyLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("Transparency"))).append(":").toString());

			contentPanel3 = new JPanel();
			// The column spec gives four columns: the color label and button are split into the
			// first cell, then the transparency label, then the spinner with the percent sign, and
			// the push gap drives any fourth column to the right edge. hidemode 3 on the color
			// controls and the caption makes them free their space when hidden.
			contentPanel3.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]"));
			contentPanel3.add(getColorLabel(), "split 2, hidemode 3");
			contentPanel3.add(getColorButton(), "gapright 10, hidemode 3");
			contentPanel3.add(transparencyLabel, "sg");
			// The unnamed "sg" size group gives the transparency label and the spinner cell the
			// same size.
			contentPanel3.add(getOpacitySpinner(), "split 2, sg");
			contentPanel3.add(percentLabel, "wrap");
			contentPanel3.add(getDefaultPropertiesLabel(), "span, wrap, hidemode 3");
			// The note panel spans the full width and takes the spare space.
			contentPanel3.add(getNotePanel(), "grow, span, wrap");
		}
		return contentPanel3;
	}

	public JLabel getDefaultPropertiesLabel() {
		if (defaultPropertiesLabel == null) {
			defaultPropertiesLabel = new JLabel();
			defaultPropertiesLabel.setText(Resources.translator.translate("StampDefaultProperties"));
		}
		return defaultPropertiesLabel;
	}

	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel();
			colorLabel.setText(new StringBuffer(String.valueOf(Resources.translator.translate("Color"))).append(":").toString());
		}
		return colorLabel;
	}

	public ColorChooser getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorChooser(false);
		}
		return colorButton;
	}

	/**
	 * Integer model from 0 to 100 in steps of 5, starting at 0, so getValue yields an Integer
	 * percent.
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
