package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.TextFieldWidget;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Edits a single-line text field in place: a Swing text field (a password field for password
 * fields) limited to the field's MaxLen; Enter or leaving it commits the text.
 */
public class SingleLineFieldEditor extends ResizableAnnotationComponent implements ActionListener {
	private JTextField textField;

	public SingleLineFieldEditor(TextFieldWidget widget, Point2D pageOrigin, IPDFActionHandler handler) {
		super(widget, pageOrigin, handler);
	}

	private FormTextField getTextField() {
		return (FormTextField) getFormWidget().getField();
	}

	@Override
	public JComponent createEditorComponent() {
		final int max = getTextField().getMaxLength();
		textField = getTextField().isPassword() ? new JPasswordField() : new JTextField();
		textField.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && max > 0 && getLength() + str.length() > max) {
					str = str.substring(0, Math.max(0, max - getLength()));
				}
				super.insertString(offs, str, a);
			}
		});
		textField.setBorder(BorderFactory.createEmptyBorder());
		textField.setOpaque(false);
		textField.setHorizontalAlignment(getFormWidget().getHorzTextAlign() == SwingConstants.CENTER ? JTextField.CENTER : getFormWidget().getHorzTextAlign() == SwingConstants.RIGHT ? JTextField.RIGHT : JTextField.LEFT);
		float size = getFormWidget().getTextStyle() != null ? (float) getFormWidget().getTextStyle().getFontSize() : 12;
		textField.setFont(new Font("SansSerif", Font.PLAIN, Math.max(6, Math.round((size > 0 ? size : 12) * (float) scale)))); //$NON-NLS-1$
		textField.setEditable(!isReadOnly());
		reset();
		textField.addActionListener(this);
		return textField;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active)
			textField.requestFocus();
	}

	@Override
	public void reset() {
		if (textField != null) {
			String v = getTextField().getValue();
			textField.setText(v != null ? v : ""); //$NON-NLS-1$
		}
	}

	@Override
	public Object getValue() {
		return textField != null ? textField.getText() : getTextField().getValue();
	}

	@Override
	public void commitValue() throws PDFException {
		String v = (String) getValue();
		String old = getTextField().getValue();
		if (v != null && !v.equals(old == null ? "" : old)) { //$NON-NLS-1$
			getTextField().setValue(v);
			// A script may have changed or refused the value.
			reset();
			refreshAppearance();
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (getActionHandler() != null && getActionHandler().getWidgetHandler() != null) {
				getActionHandler().getWidgetHandler().getValueFromComponent(this);
			} else {
				commitValue();
			}
		} catch (PDFException ex) {
			com.solvalio.debug.DebugLog.logException(ex);
		}
		stopEditing();
	}
}
