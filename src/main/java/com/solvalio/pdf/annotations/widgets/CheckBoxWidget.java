/*
 * The widget of a check box field: ToggleWidget holds the shared behaviour, while this class
 * supplies the Swing component that edits it, its symbol character and its label.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.WidgetCheckBox;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdf.images.ElementContext;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The widget of a check box field.
 */
public class CheckBoxWidget extends ToggleWidget implements WidgetCheckBox {
	public CheckBoxWidget(double zoom, FormField2 field, ElementContext context) {
		super(zoom, field, context);
	}

	@Override
	public JComponent createComponent(Point2D pageRatio, IPDFActionHandler handler) {
		// Each call makes a new component bound to this widget; the ui class shares this class's
		// simple name, so it is named in full.
		return new com.solvalio.pdf.annotations.ui.CheckBoxWidget(this, pageRatio, handler);
	}

	@Override
	protected char getSymbol() {
		return '4';
	}

	@Override
	public String getLabel() {
		return "Check Box"; //$NON-NLS-1$
	}
}
