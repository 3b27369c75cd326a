package com.solvalio.pdf.gui;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Highlighter of the in-place annotation text editors: the selection is painted in the system
 * selection colour, translucent so that the annotation's own colours stay visible.
 */
public class SelectionHighlighter extends DefaultHighlighter {
	public static final Highlighter.HighlightPainter DefaultPainter = new DefaultHighlighter.DefaultHighlightPainter(
			new Color(51, 153, 255, 110));

	public SelectionHighlighter() {
		setDrawsLayeredHighlights(true);
	}
}
