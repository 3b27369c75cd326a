package com.solvalio.pdf.gui;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Content pane of the viewer's page area: the page views are its children. It takes the focus so
 * that the viewer's keys (page up/down...) reach it.
 */
public class ContentPane extends JPanel {

	public ContentPane() {
		super(null);
		setFocusable(true);
		setBackground(Color.gray);
	}
}
