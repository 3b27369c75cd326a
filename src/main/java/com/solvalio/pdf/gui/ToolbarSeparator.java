package com.solvalio.pdf.gui;

import java.awt.Dimension;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Vertical separator between groups of toolbar buttons.
 */
public class ToolbarSeparator extends JSeparator {
	/** A thin line with a little space on both sides. */
	public static final int DEFAULT_STYLE = 0;
	public static final int SEPARATOR = DEFAULT_STYLE;
	/** Space only, no line. */
	public static final int SPACE = 1;

	public ToolbarSeparator(int style) {
		super(SwingConstants.VERTICAL);
		Dimension size = new Dimension(style == SPACE ? 4 : 8, 24);
		setPreferredSize(size);
		setMaximumSize(size);
		if (style == SPACE)
			setForeground(new java.awt.Color(0, 0, 0, 0));
	}
}
