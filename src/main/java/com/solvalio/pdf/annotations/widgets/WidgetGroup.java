package com.solvalio.pdf.annotations.widgets;

import java.util.Vector;

/**
 * The widgets one field has on one page (a radio group's buttons on a page).
 */
public class WidgetGroup {
	private final Vector<FormWidget> widgets = new Vector<FormWidget>();

	public void add(FormWidget w) {
		widgets.add(w);
	}

	public Vector<FormWidget> getWidgets() {
		return widgets;
	}
}
