/*
 * Turns mouse events into rollover and pressed state on a push button and repaints on every
 * change, so the appearance follows the mouse. Because a push button has no editable value, the
 * editor and value hooks are empty.
 */
package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The on-page push button: it shows the rollover and down appearances while the mouse is over
 * it or presses it, and runs the button's mouse-up actions on release.
 */
public class PushButtonComponent extends ResizableAnnotationComponent {
	private boolean mouseOver;
	private boolean pressed;

	public PushButtonComponent(PushButtonWidget widget, Point2D pageOrigin, com.solvalio.pdfViewer.actions.IPDFActionHandler handler) {
		super(widget, pageOrigin, handler);
		// The hand cursor is set once, at construction.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public boolean isMouseOver() {
		return mouseOver;
	}

	public boolean isPressed() {
		return pressed;
	}

	@Override
	public JComponent createEditorComponent() {
		// Push buttons have no editor, so this returns null.
		return null;
	}

	@Override
	public void commitValue() throws PDFException {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		mouseOver = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		mouseOver = false;
		// Clearing pressed here means that a press, followed by dragging off the button and
		// releasing, runs no actions.
		pressed = false;
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		pressed = true;
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The old state is saved before it is cleared, so the check below still sees whether the
		// press began on this button.
		boolean wasPressed = pressed;
		pressed = false;
		repaint();
		// Actions run only if both the press and the release happened inside this component. The A
		// actions run first, then the mouse-up trigger actions.
		if (wasPressed && contains(e.getPoint())) {
			performActions(getFormWidget().getActions());
			performActions(getFormWidget().getTriggerActions().getMouseUpActions());
		}
	}
}
