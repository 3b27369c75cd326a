/*
 * Extends the annotation API with the form-field side of a widget. It covers the owning field,
 * trigger actions, caption, border, background and the print and view flags.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdfViewer.actions.TriggerActions;

import java.awt.Color;

/**
 * A form-field widget annotation.
 */
public interface Widget extends Annotation {
	public FormField2 getField();

	public void revalidate();

	public void setWidgetHighlight(boolean highlighted);

	public TriggerActions getTriggerActions();

	public void setTriggerActions(TriggerActions actions);

	public void setBackground(Color color);

	/**
	 * setBorderColor, getBorderWidth and setBorderWidth repeat signatures already declared in
	 * Annotation, so one implementation method satisfies both interfaces.
	 */
	public void setBorderColor(Color color);

	public String getCaption();

	public void setCaption(String caption);

	public char getBorderStyle();

	public void setBorderStyle(char borderStyle);

	public double getBorderWidth();

	public void setBorderWidth(double borderWidth);

	public Color getBorderColor();

	public Color getBackground();

	public boolean isPrintable();

	public void setPrintable(boolean printable);

	public void setHidden(boolean hidden);

	public void setNoView(boolean noView);
}
