package com.solvalio.pdf.swing;

import javax.swing.JTextArea;

/**
 * The text area of the form field editors: a plain text area that wraps at word boundaries.
 */
public class PdfTextArea extends JTextArea {
	public PdfTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
	}
}
