package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The widget of one button of a radio group; the group's value names the button that is on.
 */
public class RadioButtonWidget extends ToggleWidget {
	public RadioButtonWidget(double zoom, FormField2 field, ElementContext context) {
		super(zoom, field, context);
	}

	@Override
	public JComponent createComponent(Point2D pageRatio, IPDFActionHandler handler) {
		return new com.solvalio.pdf.annotations.ui.RadioButtonWidget(this, pageRatio, handler);
	}

	@Override
	protected char getSymbol() {
		return 'l';
	}

	/**
	 * Sets the appearance state from the group's value.
	 */
	public void updateGroupState() throws PDFException {
		fieldValueChanged();
	}

	@Override
	public String getLabel() {
		return "Radio Button"; //$NON-NLS-1$
	}
}
