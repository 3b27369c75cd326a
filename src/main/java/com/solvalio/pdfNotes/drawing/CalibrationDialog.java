/*
 * Builds a modal, fixed-size dialog that asks for a measurement between points, with a number
 * field, a unit combo box, a result label and OK and Cancel buttons. forWindow chooses the
 * constructor that matches the owner window's type, and both constructors call initialize to set
 * the title, modality and close behaviour and install the content pane. The getters create
 * components lazily and are public, so callers fill the combo, read the field and attach listeners
 * to the buttons, since the dialog adds none itself.
 */
package com.solvalio.pdfNotes.drawing;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.textedit.NumberField;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog used to calibrate measurements
 */
public class CalibrationDialog extends AbstractDialog {

	/**
	 * This stays null until buildContentPane first runs.
	 */
	private JPanel contentPanel = null;

	private JLabel measurementLabel = null;

	private NumberField unitField = null;

	private JComboBox unitCombo = null;

	private JLabel resultLabel = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner
	 */
	private CalibrationDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * @param owner
	 */
	private CalibrationDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * Creates the dialog with the given window as its owner.
	 * 
	 * @param parent
	 * @return the new dialog
	 */
	public static CalibrationDialog forWindow(Window parent) {
		CalibrationDialog dialog;

		// An owner that is neither a Frame nor a Dialog, including null, gives a dialog built with
		// a null Frame owner.
		if (parent instanceof Frame) {
			dialog = new CalibrationDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			dialog = new CalibrationDialog((Dialog) parent);
		} else {
			// no usable owner window
			dialog = new CalibrationDialog((Frame) null);
		}

		return dialog;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setTitle(Resources.translator.getString("Calibrate"));
		setModal(true);
		setResizable(false);
		// Closing the window disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setContentPane(buildContentPane());
	}

	private JPanel buildContentPane() {
		// The guard builds the panel once, and later calls return the same panel.
		if (contentPanel == null) {
			measurementLabel = new JLabel();
			measurementLabel.setText(Resources.translator.getString("EnterMeasurementBetweenPoints"));

			contentPanel = new JPanel();
			// The layout has three columns with 10-pixel gaps. The label spans all columns on its
			// own row, the field, combo and result share the next row, and the button panel spans
			// the last row.
			contentPanel.setLayout(new MigLayout("ins 20 10 n 10", "[]10[]10[]"));
			contentPanel.add(measurementLabel, "growx, span, wrap 10");
			contentPanel.add(getUnitField(), "gapleft 10");
			contentPanel.add(getUnitCombo());
			contentPanel.add(getResultLabel(), "wrap 20");

			ButtonPanel bp = ButtonPanel.create();
			// The tag constraints mark each button's role for the button panel.
			bp.addButton(getOkButton(), "tag ok");
			bp.addButton(getCancelButton(), "tag cancel");

			contentPanel.add(bp, "span, growx");
		}

		return contentPanel;
	}

	/**
	 * This method initializes resultLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getResultLabel() {
		if (resultLabel == null) {
			resultLabel = new JLabel();
		}
		return resultLabel;
	}

	/**
	 * This method initializes unitField
	 * 
	 * @return NumberField
	 */
	public NumberField getUnitField() {
		if (unitField == null) {
			unitField = new NumberField();
			// Eight columns sets the field's preferred width.
			unitField.setColumns(8);
		}

		return unitField;
	}

	/**
	 * This method initializes unitCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getUnitCombo() {
		if (unitCombo == null) {
			// The combo starts empty, so a caller must add the units.
			unitCombo = new JComboBox();
		}
		return unitCombo;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
		}
		return cancelButton;
	}

}
