package com.solvalio.pdf.annotations.component;

import java.awt.Color;

/**
 * Colours the annotation components share.
 */
public class ComponentDefaults {
	public static final Color SELECTION_COLOR = new Color(0x99, 0xcc, 0xff);
}
