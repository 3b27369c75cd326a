package com.solvalio.pdf.annotations;

/**
 * A text-field widget.
 */
public interface WidgetText extends Widget {
	public void setMaxLength(int maxLength);
}
