package com.solvalio.pdf.form.acroform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawing helpers for form widgets.
 */
public class FormGraphics {
	/**
	 * Draws an error box: a red frame crossed out, with the message in it.
	 */
	public static void drawError(Graphics2D g, double w, double h, String message) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.red);
		g2.setStroke(new BasicStroke(1));
		g2.draw(new Rectangle2D.Double(0.5, 0.5, w - 1, h - 1));
		g2.draw(new Line2D.Double(0, 0, w, h));
		g2.draw(new Line2D.Double(0, h, w, 0));
		if (message != null) {
			g2.setFont(new Font("SansSerif", Font.PLAIN, (int) Math.max(6, Math.min(12, h / 3)))); //$NON-NLS-1$
			g2.setColor(Color.black);
			g2.drawString(message, 3, (float) (h / 2 + g2.getFontMetrics().getAscent() / 2));
		}
		g2.dispose();
	}
}
