package com.solvalio.pdf.annotations;

/**
 * A check-box widget.
 */
public interface WidgetCheckBox extends Widget {
	public String getOnValue();
}
