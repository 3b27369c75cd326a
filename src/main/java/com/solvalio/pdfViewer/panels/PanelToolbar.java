package com.solvalio.pdfViewer.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.solvalio.pdf.gui.ToolbarButton;

/**
 * Toolbar at the top of a side pane: the pane's buttons on the left, a close button on the right.
 */
public class PanelToolbar extends JPanel {
	/** Size of the buttons of the side-pane toolbars. */
	public static final Dimension BUTTON_GROUP = new Dimension(22, 22);
	public static final Dimension STYLE = BUTTON_GROUP;

	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	private JButton closeButton;

	public PanelToolbar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		add(buttons, BorderLayout.CENTER);
		add(getCloseButton(), BorderLayout.LINE_END);
	}

	/** The container the pane adds its buttons to. */
	public JPanel getButtons() {
		return buttons;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton(BUTTON_GROUP);
			closeButton.setText("\u00d7"); //$NON-NLS-1$
			closeButton.setToolTipText("Close"); //$NON-NLS-1$
		}
		return closeButton;
	}
}
