/*
 * Builds a label-and-field panel, shows it in a modal OK/Cancel dialog and turns the typed
 * characters into a string.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.util.Messages;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import java.awt.BorderLayout;

/**
 * Asks the user for a document password.
 */
public class PasswordDialog {

	/**
	 * Returns the entered password as a one-element array, or null when the user cancels.
	 */
	public static String[] showAndGetPassword(String prompt, Window owner) {
		final JPasswordField field = new JPasswordField(20);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		// A null prompt falls back to the translated default text.
		panel.add(new JLabel(prompt != null ? prompt : Messages.translator.getString("EnterPassword")), BorderLayout.NORTH);
		panel.add(field, BorderLayout.CENTER);
		// Focus is requested later on the event queue, so the request runs after the dialog is up
		// and the cursor lands in the field.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				field.requestFocusInWindow();
			}
		});
		int res = JOptionPane.showConfirmDialog(owner, panel, Messages.translator.getString("Password"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Cancel and closing the window both give a result other than OK, so both count as no
		// answer.
		if (res != JOptionPane.OK_OPTION) {
			return null;
		}
		// An empty entry still yields a one-element array holding an empty string.
		return new String[] { new String(field.getPassword()) };
	}
}
