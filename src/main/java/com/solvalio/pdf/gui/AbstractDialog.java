/*
 * Gives each dialog subclass two behaviours, set up by both constructors. Escape, wherever the
 * focus is in the window, sends a window-closing event, so it ends the dialog just as the close
 * box does. Showing a hidden dialog centres it on its owner first.
 */
package com.solvalio.pdf.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base of the product dialogs: Escape closes the dialog as the window's close box does, and the
 * dialog opens centred on its owner.
 */
public abstract class AbstractDialog extends JDialog {
	/**
	 * Key shared by the input map and the action map; both entries must use it for Escape to reach
	 * the action.
	 */
	private static final String CLOSE_ACTION = "closeDialog"; //$NON-NLS-1$

	public AbstractDialog(Frame owner) {
		super(owner);
		init();
	}

	public AbstractDialog(Dialog owner) {
		super(owner);
		init();
	}

	private void init() {
		// With DISPOSE_ON_CLOSE, the closing event that Escape sends disposes the dialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JRootPane root = getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child holds the focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				CLOSE_ACTION);
		root.getActionMap().put(CLOSE_ACTION, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Sending WINDOW_CLOSING instead of calling dispose lets window listeners see the
				// close.
				dispatchEvent(new WindowEvent(AbstractDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Centres only on the change from hidden to shown, so a call on a dialog that is already
		// visible doesn't move it.
		if (visible && !isVisible())
			setLocationRelativeTo(getOwner());
		super.setVisible(visible);
	}
}
