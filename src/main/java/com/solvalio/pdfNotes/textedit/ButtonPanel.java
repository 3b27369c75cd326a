package com.solvalio.pdfNotes.textedit;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The button bar at the bottom of the notes dialogs. Buttons are added with a MigLayout tag
 * ("tag ok", "tag cancel", "tag other"), so the layout puts them in the platform's order, all of
 * one width.
 */
public class ButtonPanel extends JPanel {

	private ButtonPanel() {
		super(new MigLayout("insets 0, fillx", "push[]")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static ButtonPanel create() {
		return new ButtonPanel();
	}

	/**
	 * @param button the button
	 * @param constraint its MigLayout constraint, e.g. "tag ok"
	 */
	public void addButton(JButton button, String constraint) {
		add(button, constraint + ", sizegroup buttons"); //$NON-NLS-1$
	}
}
