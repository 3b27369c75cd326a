/*
 * Shows a small modal confirmation window with a read-only warning text and Continue and Cancel
 * buttons, each placed by absolute pixel bounds. The class gives its buttons no behaviour of its
 * own. Callers get the buttons through the public getters, add their own listeners, and decide
 * when to dispose the dialog. Because the dialog is modal, showing it blocks the caller until
 * something disposes it.
 */
package com.solvalio.pdfNotes.signing;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class SignConfirmDialog extends JDialog {

	private JPanel contentPanel = null;
	private JTextPane warningPane = null;
	private JButton continueButton = null;
	private JButton cancelButton = null;

	/**
	 * The constructors are private, so instances come only from create, and each constructor runs
	 * initialize after the owner is set.
	 */
	private SignConfirmDialog(Frame aOwner) {
		super(aOwner);
		initialize();
	}

	private SignConfirmDialog(Dialog aOwner) {
		super(aOwner);
		initialize();
	}

	/**
	 * Creates a new SignConfirmDialog based on the type of window given.
	 */
	public static SignConfirmDialog create(Window aOwner) {
		// A Frame or Dialog owner goes to the matching super constructor; any other window,
		// including null, gives a dialog with no owner.
		if (aOwner instanceof Frame) {
			return new SignConfirmDialog((Frame) aOwner);
		} else if (aOwner instanceof Dialog) {
			return new SignConfirmDialog((Dialog) aOwner);
		} else {
			return new SignConfirmDialog((Frame) null);
		}
	}

	private void initialize() {
		// Because the dialog is modal, setVisible(true) does not return until a button listener
		// disposes the dialog.
		setModal(true);
		setTitle(Resources.translator.getString("SignDocument")); 
		// The 420 by 160 window holds the 75-pixel-high warning at y 15 and the 25-pixel-high
		// buttons at y 94.
		this.setBounds(new Rectangle(0, 0, 420, 160));
		this.setContentPane(getContentPanel());
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// There is no layout manager, so the setBounds calls in the getters alone position
			// each component.
			contentPanel.setLayout(null);
			contentPanel.add(getWarningPane(), null);
			contentPanel.add(getContinueButton(), null);
			contentPanel.add(getCancelButton(), null);
		}
		return contentPanel;
	}

	/**
	 * This method initializes warningPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getWarningPane() {
		if (warningPane == null) {
			warningPane = new JTextPane();
			warningPane.setBounds(new Rectangle(15, 15, 375, 75));
			// The pane is non-opaque and non-editable so the text reads like a label over the
			// dialog background.
			warningPane.setOpaque(false);
			warningPane.setEditable(false);
			warningPane.setText(Resources.translator.getString("SignWarning")); 
		}
		return warningPane;
	}

	/**
	 * This method initializes continueButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getContinueButton() {
		// The button is created once, so every call returns the same instance and listeners can
		// match event sources to it by identity.
		if (continueButton == null) {
			continueButton = new JButton();
			continueButton.setBounds(new Rectangle(199, 94, 90, 25));
			continueButton.setMargin(new Insets(2, 2, 2, 2));
			continueButton.setText(new StringBuffer(String.valueOf(Resources.translator.getString("Continue"))).append("...").toString()); //$NON-NLS-1$
		}
		return continueButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			// The button starts 13 pixels to the right of Continue, which ends at x 289 (199 plus
			// 90).
			cancelButton.setBounds(new Rectangle(302, 94, 90, 25));
			cancelButton.setText(Messages.translator.getString("Cancel")); 
		}
		return cancelButton;
	}
}
