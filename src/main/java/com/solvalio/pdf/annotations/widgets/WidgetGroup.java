package com.solvalio.pdf.annotations.widgets;

import java.awt.Graphics;
import java.util.Vector;

/**
 * The widgets one field has on one page (a radio group's buttons on a page), handled on the page
 * as one annotation.
 */
public class WidgetGroup extends Annotation2 {
	private final Vector<FormWidget> widgets = new Vector<FormWidget>();

	public WidgetGroup() {
		super(0, null);
	}

	@Override
	public String getSubtype() {
		return "Widget"; //$NON-NLS-1$
	}

	/**
	 * Adds a widget; the group's rectangle grows around it.
	 */
	public void add(FormWidget w) {
		if (widgets.isEmpty()) {
			setBounds(w.getRectangle().getX(), w.getRectangle().getY(), w.getRectangle().getWidth(), w.getRectangle().getHeight());
		} else {
			java.awt.geom.Rectangle2D r = (java.awt.geom.Rectangle2D) rectangle.clone();
			r.add(w.getRectangle());
			setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		widgets.add(w);
	}

	public Vector<FormWidget> getWidgets() {
		return widgets;
	}

	@Override
	public void paint(Graphics g) {
		for (FormWidget w : widgets) {
			Graphics g2 = g.create();
			g2.translate((int) ((w.getRectangle().getX() - rectangle.x) * scale), (int) ((rectangle.getMaxY() - w.getRectangle().getMaxY()) * scale));
			w.paint(g2);
			g2.dispose();
		}
	}
}
