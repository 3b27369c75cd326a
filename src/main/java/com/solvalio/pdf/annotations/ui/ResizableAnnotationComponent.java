package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.FormWidgetAnnotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Base of the components that edit a form field on the page. The Swing editor (text area, list,
 * combo) is made on first use by createEditorComponent and placed inside the widget's border;
 * it shows while the component is active. When focus leaves the editor, the value is committed
 * to the field.
 */
public abstract class ResizableAnnotationComponent extends WidgetComponent implements FocusListener, KeyListener {
	public static final Color SELECTION_COLOR = new Color(0x99, 0xcc, 0xff);
	public static final Color BORDER_STYLE = new Color(0x60, 0x60, 0x60);

	protected JComponent component;
	/** The colour of the editor's border and selection. */
	protected Color highlightColor = SELECTION_COLOR;
	/** The space between the widget's border and its text, in page units. */
	protected double borderInset = 2;
	/** Set to skip the next tooltip (the one shown right after a click). */
	protected boolean suppressToolTip;
	private boolean active;
	/** Set while the editor is shown but has not had the focus yet. */
	private boolean focusing;
	private boolean hovering;

	public ResizableAnnotationComponent(FormWidget widget, Point2D pageOrigin, IPDFActionHandler handler) {
		super(widget, pageOrigin, handler);
		setLayout(null);
		addMouseListener(this);
	}

	public FormWidget getWidget() {
		return (FormWidget) annotation;
	}

	public FormWidget getFormWidget() {
		return (FormWidget) annotation;
	}

	/**
	 * @return the Swing editor of the field, or null when the component edits by itself (the
	 *         default)
	 */
	public JComponent createEditorComponent() {
		return null;
	}

	/**
	 * Writes the editor's value to the field; a component without an editor has nothing to write.
	 */
	public void commitValue() throws PDFException {
	}

	/**
	 * @return the value in the editor; the field value when there is no editor
	 */
	public Object getValue() {
		return getFormWidget().getField() != null ? getFormWidget().getField().getValue() : null;
	}

	public Object getComponentValue() {
		return getValue();
	}

	public JComponent getComponent() {
		if (component == null) {
			JComponent c = createEditorComponent();
			if (c != null) {
				setComponent(c);
			}
		}
		return component;
	}

	public void setComponent(JComponent comp) {
		if (component != null) {
			remove(component);
			component.removeFocusListener(this);
		}
		component = comp;
		if (comp != null) {
			add(comp);
			comp.setBounds(getContentBounds());
			comp.addFocusListener(this);
			comp.setVisible(active);
		}
	}

	/**
	 * @return the area inside the widget border, in component pixels
	 */
	public Rectangle getContentBounds() {
		int inset = (int) Math.ceil(getFormWidget().getBorderWidth() * scale);
		return new Rectangle(inset, inset, Math.max(1, getWidth() - 2 * inset), Math.max(1, getHeight() - 2 * inset));
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (component != null) {
			component.setBounds(getContentBounds());
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * While the editor is open it shows the value: the field's background is drawn under it, not
	 * its appearance (whose text would show twice).
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (!active) {
			super.paintComponent(g);
		} else if (getFormWidget().getBackground() != null) {
			g.setColor(getFormWidget().getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Shows the editor (active), holding the field's value, or hides it.
	 */
	public void setActive(boolean active) {
		if (active != this.active) {
			// the field takes the focus when its editor gets it (focusGained) and leaves it with it
			if (!active && !focusing)
				performActions(getFormWidget().getTriggerActions().getBlurActions());
			focusing = active;
		}
		this.active = active;
		JComponent c = getComponent();
		if (c != null) {
			if (active) {
				reset();
			}
			c.setVisible(active);
		}
		repaint();
	}

	public void stopEditing() {
		setActive(false);
	}

	/**
	 * Restores the editor from the field value.
	 */
	public void reset() {
	}

	public void commitEdit() {
		try {
			commitValue();
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.logException(e);
		}
	}

	public void notifyChanged() {
		annotUpdated();
	}

	/**
	 * Rebuilds the widget appearance from the field value.
	 */
	public void refreshAppearance() {
		try {
			if (getFormWidget() instanceof FormWidgetAnnotation) {
				((FormWidgetAnnotation) getFormWidget()).refreshAppearance(false);
			} else {
				getFormWidget().fieldValueChanged();
			}
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.logException(e);
		}
		repaint();
	}

	/**
	 * Reports a value picked in the editor.
	 */
	public void fireValueChange(String display, String export, String oldValue, int index) {
		firePropertyChange("value", oldValue, export); //$NON-NLS-1$
	}

	public boolean isReadOnly() {
		return getFormWidget().getField() == null || getFormWidget().getField().isReadOnly() || !getFormWidget().canEdit();
	}

	public boolean isHovering() {
		return hovering;
	}

	public Cursor getHoverCursor() {
		return Cursor.getPredefinedCursor(isReadOnly() ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR);
	}

	/**
	 * Called when a resize of the widget ends: the widget's appearance follows its new size.
	 */
	public void finishResize() {
		getFormWidget().invalidateAppearance();
		annotUpdated();
	}

	public void focusGained(FocusEvent e) {
		// after the field left has lost the focus
		if (focusing) {
			focusing = false;
			performActions(getFormWidget().getTriggerActions().getFocusActions());
		}
	}

	public void focusLost(FocusEvent e) {
		if (!e.isTemporary() && active) {
			commitEdit();
			stopEditing();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hovering = true;
		performActions(getFormWidget().getTriggerActions().getMouseEnteredActions());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hovering = false;
		performActions(getFormWidget().getTriggerActions().getMouseExitedActions());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		performActions(getFormWidget().getTriggerActions().getMouseDownActions());
		if (!isReadOnly() && !active && createEditorAvailable()) {
			// The page takes the focus on this press (its selection manager); the editor is shown
			// after that, so that it keeps the focus.
			SwingUtilities.invokeLater(() -> setActive(true));
		}
	}

	private boolean createEditorAvailable() {
		return getComponent() != null;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * @return the typed text as the field takes it: a single-line text field drops line breaks
	 */
	protected String filterInput(String typed, String current, int offset) {
		if (typed == null) {
			return null;
		}
		com.solvalio.pdf.form.acroform.FormField2 f = getFormWidget().getField();
		if (f instanceof com.solvalio.pdf.form.acroform.FormTextField && !((com.solvalio.pdf.form.acroform.FormTextField) f).isMultiLine()) {
			return typed.replaceAll("[\\r\\n]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return typed;
	}
}
