package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Base of the check box and radio button components: a click or the space key toggles the
 * button through the viewer's widget handler.
 */
public abstract class ButtonWidget extends ResizableAnnotationComponent {
	private String onValue;

	public ButtonWidget(FormWidget widget, Point2D pageOrigin, IPDFActionHandler handler) {
		super(widget, pageOrigin, handler);
		setFocusable(true);
		addKeyListener(this);
		addFocusListener(this);
	}

	public String getOnValue() {
		return onValue;
	}

	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}

	public abstract boolean isChecked();

	public abstract void setChecked(boolean checked);

	public abstract void toggle();

	public boolean getFlagValue() {
		return isChecked();
	}

	public void setFlagValue(boolean value) {
		setChecked(value);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!isReadOnly() && contains(e.getPoint())) {
			toggle();
			repaint();
			performActions(getFormWidget().getActions());
			performActions(getFormWidget().getTriggerActions().getMouseUpActions());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		requestFocusInWindow();
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (!e.isTemporary())
			performActions(getFormWidget().getTriggerActions().getFocusActions());
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!e.isTemporary())
			performActions(getFormWidget().getTriggerActions().getBlurActions());
	}
}
