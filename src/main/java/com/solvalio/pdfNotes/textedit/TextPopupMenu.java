/*
 * Popup menu that shows read-only, word-wrapped text in a 150-by-160 scroll pane. Callers fill it
 * with setText and change the text size with setFontSize.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextPopupMenu extends JPopupMenu {
	private JTextArea textArea;

	public TextPopupMenu() {
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.setPreferredSize(new Dimension(150, 160));
		scrollpane.setSize(150, 160);

		scrollpane.getVerticalScrollBar().getPreferredSize();
		// Narrows the vertical scroll bar to 12 pixels so that more of the small pane is left for
		// text.
		scrollpane.getVerticalScrollBar().setPreferredSize(new Dimension(12, 10));

		add(scrollpane);
		textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(new Font("Lucida Sans Bright", Font.PLAIN, 10));
		textArea.setEditable(false);

		scrollpane.setViewportView(textArea);
	}

	public void setText(String text) {
		textArea.setText(text);
	}

	public void setFontSize(int size) {
		// Derives the new font from the text area's own font, so only the size is taken from the
		// argument.
		textArea.setFont(textArea.getFont().deriveFont((float) size));
	}
}
