package com.solvalio.pdf.gui;

import javax.swing.JTextField;

/**
 * Single-line text field of the dialogs, with the standard text context menu.
 */
public class InputField extends JTextField {

	public InputField() {
		TextComponentUtil.configure(this);
	}
}
