/*
 * Builds the modal OCR options dialog, which holds a language combo box, from/to page fields and
 * OK/Cancel buttons, all laid out once while the dialog is constructed. The dialog attaches no
 * listeners of its own. Its public getters expose the controls so the caller can fill in the page
 * fields, hook up the buttons and read the choices after the modal setVisible call returns.
 */
package com.solvalio.pdfNotes.ocr;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UI for selecting OCR options
 *
 */
public class OcrOptionsDialog extends JDialog {
	private JPanel panel;
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox languageCombo;
	private JTextField fromField;
	private JTextField toField;


	/**
	 * Create the dialog
	 * @param parent The parent window
	 * @return The dialog
	 */
	public static OcrOptionsDialog create(Window parent) {
		// JDialog has separate constructors for a Dialog owner and a Frame owner, so the parent's
		// type picks the constructor. Any other window, or null, falls back to a null Frame owner.
		OcrOptionsDialog dialog = null;
		if (parent instanceof Dialog) {
			dialog = new OcrOptionsDialog ((Dialog)parent);
		} else if (parent instanceof Frame) {
			dialog = new OcrOptionsDialog ((Frame)parent);
		} else {
			dialog = new OcrOptionsDialog ((Frame)null);
		}
		return dialog;
	}

	/**
	 * With parent dialog
	 * @param dialog parent dialog
	 */
	private OcrOptionsDialog(Dialog dialog) {
		super (dialog);
		initialize();
	}

	/**
	 * With parent frame
	 * @param frame parent frame
	 */
	private OcrOptionsDialog(Frame frame) {
		super (frame);
		initialize();
	}

	/**
     * Initialize the dialog and its components.
     *
     */
	private void initialize() {
		// getPanel creates every control, so after this line each getter returns an existing
		// component. pack must run before setLocationRelativeTo so that the size used to centre
		// the dialog on its owner is known.
		setContentPane(getPanel());
		setTitle("OCR"); //$NON-NLS-1$
		setModal(true);
		setResizable(false);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Gets the content pane
	 * @return The content pane
	 */
	private JPanel getPanel() {
		if (panel == null){
			panel = new JPanel();
			panel.setLayout(new MigLayout("fill")); //$NON-NLS-1$

			panel.add(new JLabel(Resources.translator.getString("Language") + ":"), "gaptop 10"); //$NON-NLS-1$ //$NON-NLS-2$
			// With 'span, wrap' the combo box takes the rest of the first row and ends it, so the
			// Pages label and page fields start a new row.
			panel.add(getLanguageCombo(), "span, wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Resources.translator.getString("Pages") + ":"));

			panel.add(new JLabel(Resources.translator.getString("From") + ":"));
			panel.add(getFromField());

			panel.add(new JLabel(Resources.translator.getString("To") + ":"));
			// 'wrap 10' ends the page row and leaves a gap above the button row.
			panel.add(getToField(), "wrap 10"); //$NON-NLS-1$

			ButtonPanel buttonPanel = ButtonPanel.create();
			buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

			panel.add(buttonPanel, "span, growx"); //$NON-NLS-1$
		}

		return panel;
	}


	/**
	 * Gets the combo box for selecting a language
	 * @return The combo box
	 */
	public JComboBox getLanguageCombo() {
		if (languageCombo == null) {
			// The items come from OcrLanguages.populateComboBox on this first call only, so the
			// list reflects the languages installed when the combo box was built and is never
			// refreshed.
			languageCombo = new JComboBox();
			OcrLanguages.populateComboBox(languageCombo);
		}

		return languageCombo;
	}

	/**
	 * Gets the text field where you enter the page to start processing from
	 * @return The text field
	 */
	public JTextField getFromField() {
		if (fromField == null) {
			// The width of 5 columns only sizes the field and does not limit input. OcrController
			// falls back to a default page when the text is not a valid page number.
			fromField = new JTextField(5);
		}

		return fromField;
	}

	/**
	 * Gets the text field where you enter the page to end processing on
	 * @return The text field
	 */
	public JTextField getToField() {
		if (toField == null) {
			toField = new JTextField(5);
		}

		return toField;
	}

	/**
	 * The ok button
	 * @return The ok button
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.translator.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	/**
	 * The cancel button
	 * @return The cancel button
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

}
