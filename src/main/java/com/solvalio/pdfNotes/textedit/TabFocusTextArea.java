/*
 * Wrapping text area in which a key listener turns Tab into a focus move and Shift+Tab into a
 * backward focus move.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.gui.TextComponentUtil;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

/**
 * Wrapping text area in which Tab and Shift+Tab move the focus instead of
 * inserting a tab.
 */
public class TabFocusTextArea extends JTextArea {
	public TabFocusTextArea() {
		TextComponentUtil.configure(this);

		setLineWrap(true);
		setWrapStyleWord(true);

		this.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB) {
					// Checks the extended Shift mask. Consuming the event in both branches keeps
					// the text area from inserting a tab character.
					if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
						TabFocusTextArea.this.transferFocusBackward();
						e.consume();
					} else {
						TabFocusTextArea.this.transferFocus();
						e.consume();
					}
				}
			}

			public void keyReleased(KeyEvent e) {}

		});
	}
}
