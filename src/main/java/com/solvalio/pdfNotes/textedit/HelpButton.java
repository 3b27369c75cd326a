/*
 * A "?" button that never takes focus and, when clicked, shows the help text in a TextPopupMenu
 * beside it.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Button that shows a help text in a popup when pressed.
 *
 */
public class HelpButton extends JButton implements ActionListener {

	private TextPopupMenu menu;

	public HelpButton() {
		super();
		setText("?"); //$NON-NLS-1$
		addActionListener(this);
		setFocusPainted(false);
		setFocusable(false);
		menu = new TextPopupMenu();
	}

	/**
	 * 
	 * @param help the help text to display
	 */
	public HelpButton(String help) {
		this();
		setHelpText(help);
	}

	/**
	 * Handle actionPerformed event
	 */
	public void actionPerformed(ActionEvent e) {
		// Shown at x equal to the button's width and y 0, so the popup opens at the button's
		// top-right corner.
		menu.show(this, getWidth(), 0);
	}

	/**
	 * Set the help text to display
	 */
	public void setHelpText(String text) {
		menu.setText(text);
	}

	/**
	 * You cannot focus this button
	 */
	public boolean isFocusTraversable() {
		return false;
	}
}
