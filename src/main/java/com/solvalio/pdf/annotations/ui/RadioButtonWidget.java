/*
 * A radio button widget that counts as selected when the widget's appearance state equals its on
 * value, which the constructor takes from the radio annotation. toggle selects through the action
 * handler's widget handler, and space or enter triggers it. setChecked writes the on value into
 * the radio field. There is no editor component, and reset, commitValue, getValue and mouseClicked
 * do nothing.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.acroform.RadioButtonField;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Widget for a radio button field.
 */
public class RadioButtonWidget extends ButtonWidget {
	private static final long serialVersionUID = -5618806238146171321L;

	/**
	 * Create a new radio button widget.
	 * 
	 * @param annotForm
	 *            The radio button annotation, its on value is taken from
	 *            com.solvalio.pdf.annotations.widgets.RadioButtonWidget#getOnValue().
	 * @param pictureToPageRatio 
	 * 
	 * @see com.solvalio.pdf.annotations.ui.ButtonWidget
	 * @see com.solvalio.pdf.annotations.widgets.RadioButtonAnnotation
	 * @see RadioButtonField
	 */
	public RadioButtonWidget(FormWidget annotForm, Point2D pictureToPageRatio, IPDFActionHandler annotationHandler) {
		super(annotForm, pictureToPageRatio, annotationHandler);

		// The cast requires the form widget to be a RadioButtonAnnotation; any other type throws
		// ClassCastException.
		com.solvalio.pdf.annotations.widgets.RadioButtonWidget bq = (com.solvalio.pdf.annotations.widgets.RadioButtonWidget) annotForm;
		setOnValue(bq.getOnValue());
	}

	/**
	 * Check to see if the radio button is selected.
	 * 
	 * @return True if the radio button is selected, otherwise False.
	 */
	public boolean isChecked() {
		// For example, appearance state "Choice1" with on value "Choice1" counts as selected; any
		// other state does not.
		return PdfUtil.isEqual(getFormWidget().getAppearanceState(), getOnValue());
	}

	/**
	 * Select the radio button.
	 */
	public void setChecked(boolean b) {
		// Only selection is written, so passing false changes nothing. A failed write is printed
		// only when debug logging is on.
		if (b) {
			try {
				((RadioButtonField) getFormWidget().getField()).setValue(getOnValue());
			} catch (PDFException e) {
				if (DebugLog.isLoggingEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Select the button if it is not already selected.
	 */
	public void toggle() {
		// An already selected radio button stays selected; toggling never unselects it, unlike a
		// check box.
		if (!isChecked()) {
			getActionHandler().getWidgetHandler().setSelected(this, true);
		}
	}

	/**
	 * @see ButtonWidget#createEditorComponent
	 */
	public JComponent createEditorComponent() {
		return null;
	}

	/**
	 * Called when the radio button is keyed. Toggle the annotation when the
	 * space or enter key is pushed.
	 * 
	 * @param e
	 */
	public void keyPressed(KeyEvent e) {
		// Consuming the event keeps space or enter from also reaching other key handlers.
		if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
			toggle();
			repaint();
			e.consume();
		}
	}

	public void reset() {
	}

	public void commitValue() throws PDFException {
	}

	public Object getValue() {
		return null;
	}

	public void mouseClicked(MouseEvent e) {
	}
}
