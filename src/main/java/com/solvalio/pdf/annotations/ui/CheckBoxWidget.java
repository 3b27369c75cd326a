/*
 * A check box widget that counts as checked when the widget's appearance state equals the on value
 * taken from the check box annotation. toggle asks the action handler's widget handler to set the
 * opposite state, and space or enter triggers it. setChecked writes either the on value or "Off"
 * into the check box field. There is no editor component or value of its own, and reset and
 * commitValue do nothing.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.acroform.CheckBoxField;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Widget for a check box field.
 */
public class CheckBoxWidget extends ButtonWidget {

	private static final long serialVersionUID = -5618806238146171321L;

	/**
	 * Create a new check box widget.
	 * @param annotForms - The check box annotation.
	 * @param pictureToPageRatio 
	 * @see com.solvalio.pdf.annotations.ui.ButtonWidget
	 * @see com.solvalio.pdf.annotations.widgets.CheckBoxAnnotation
	 * @see CheckBoxField
	 */
	public CheckBoxWidget(FormWidget annotForms, Point2D pictureToPageRatio, IPDFActionHandler annotationHandler) {
		super(annotForms, pictureToPageRatio, annotationHandler);
	
		// The cast requires a CheckBoxAnnotation; any other form widget throws ClassCastException.
		com.solvalio.pdf.annotations.widgets.CheckBoxWidget bq = (com.solvalio.pdf.annotations.widgets.CheckBoxWidget) annotForms;
		setOnValue(bq.getOnValue());
	}

	/**
	 * Toggle the status of the button.
	 */
	public void toggle() {
		// Flips the current state, so a checked box becomes unchecked, unlike a radio button.
		getActionHandler().getWidgetHandler().setSelected(this, !isChecked());
	}

	/**
	 * @see ButtonWidget#createEditorComponent
	 */
	public JComponent createEditorComponent() {
		return null;
	}

	/**
	 * Check to see if the checkbox has been checked.
	 * @return Returns true if the check box is checked, otherwise false.
	 */
	public boolean isChecked() {
		// For example, appearance "Yes" with on value "Yes" counts as checked, while "Off" or any
		// other state does not.
		return PdfUtil.isEqual(getFormWidget().getAppearanceState(), getOnValue());
	}

	/**
	 * Check or uncheck the check box.
	 */
	public void setChecked(boolean b) {
		try {
			// Unchecking writes "Off", and a failed write is printed only when debug output is
			// enabled.
			if (b) {
				((CheckBoxField) getFormWidget().getField()).setValue(getOnValue());
			}else{
				((CheckBoxField) getFormWidget().getField()).setValue("Off");
			}
		} catch (PDFException e) {
			if (DebugLog.isDebugEnabled()){
				e.printStackTrace();
			}
		}
	}

	public void reset() {
	}

	public void commitValue() throws PDFException {
	}

    /**
     * Toggle the check box when the space or enter key is pressed.
     * @param e - The key event that was pressed.
	 */
	public void keyPressed(KeyEvent e) {
		// Consuming the event keeps space or enter from also reaching other key handlers.
		if(e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
			toggle();
			repaint();
			e.consume();
		} 
	}


	public Object getValue() {
		return null;
	}

}
