/*
 * Paints a grey hint over the text field while it is empty and lacks the focus. The focus listener
 * repaints on each focus change, because gaining or losing the focus doesn't change the text and
 * so would not by itself make the hint appear or go.
 */
package com.solvalio.pdf.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * Search text field that shows a grey hint while it is empty and has no focus.
 */
public class SearchField extends JTextField {
	private String hint;

	public SearchField() {
		TextComponentUtil.configure(this);
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				repaint();
			}
		});
	}

	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	public String getHint() {
		return hint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (hint != null && getText().length() == 0 && !hasFocus()) {
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			// Centres a line of text within the insets, then adds the ascent to reach the baseline
			// that drawString expects.
			int y = insets.top + (getHeight() - insets.top - insets.bottom - g.getFontMetrics().getHeight()) / 2
					+ g.getFontMetrics().getAscent();
			g.drawString(hint, insets.left + 2, y);
		}
	}
}
