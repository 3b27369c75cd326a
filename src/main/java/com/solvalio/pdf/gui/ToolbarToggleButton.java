package com.solvalio.pdf.gui;

import java.awt.Dimension;

import javax.swing.JToggleButton;

/**
 * Flat toolbar toggle button of the viewer and notes toolbars: no focus ring, a fixed size.
 */
public class ToolbarToggleButton extends JToggleButton {

	public ToolbarToggleButton() {
		this(ToolbarButton.DEFAULT_SIZE);
	}

	public ToolbarToggleButton(Dimension size) {
		setFocusable(false);
		setRolloverEnabled(true);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		setButtonSize(size == null ? ToolbarButton.DEFAULT_SIZE : size);
	}

	public void setButtonSize(Dimension size) {
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
