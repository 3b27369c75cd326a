package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.ComboBoxWidget;
import com.solvalio.pdf.form.acroform.ChoiceFieldBase;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Edits a combo box field: a Swing combo of the display options, editable when the field is;
 * the picked option's export value, or the text typed, becomes the field value.
 */
public class ComboBoxComponent extends ResizableAnnotationComponent implements ActionListener {
	private JComboBox combo;

	public ComboBoxComponent(ComboBoxWidget widget, Point2D pageOrigin, IPDFActionHandler handler) {
		super(widget, pageOrigin, handler);
	}

	private ChoiceFieldBase getChoiceField() {
		return (ChoiceFieldBase) getFormWidget().getField();
	}

	@Override
	public JComponent createEditorComponent() {
		Vector display = getChoiceField().getDisplayOptions();
		combo = new JComboBox(display != null ? new Vector(display) : new Vector());
		combo.setEditable(getChoiceField().isEditable());
		float size = getFormWidget().getTextStyle() != null ? (float) (getFormWidget().getTextStyle().getFontSize() * scale) : 0;
		combo.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, Math.round(size > 0 ? size : 12 * (float) scale)))); //$NON-NLS-1$
		reset();
		combo.addActionListener(this);
		// an editable combo has the focus in its editor, whose leaving commits as the combo's does
		combo.getEditor().getEditorComponent().addFocusListener(this);
		return combo;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) // an editable combo takes the keys in its editor
			(combo.isEditable() ? combo.getEditor().getEditorComponent() : combo).requestFocus();
	}

	@Override
	public void reset() {
		if (combo != null) {
			String v = getChoiceField().getValue();
			combo.setSelectedItem(v != null ? getChoiceField().getDisplayValue(v) : null);
		}
	}

	@Override
	public Object getValue() {
		Object sel = combo != null ? combo.getSelectedItem() : null;
		String export = sel != null ? getChoiceField().getExportValue(sel.toString()) : null;
		return export != null ? export : sel; // a value typed in an editable combo is none of the options
	}

	@Override
	public void commitValue() throws PDFException {
		Object v = getValue();
		String value = v != null ? v.toString() : null;
		if (value == null ? getChoiceField().getValue() != null : !value.equals(getChoiceField().getValue())) {
			getChoiceField().setValue(value);
			refreshAppearance();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (getChoiceField().isCommitOnSelChange() || !combo.isEditable()) {
			try {
				if (getActionHandler() != null && getActionHandler().getWidgetHandler() != null) {
					getActionHandler().getWidgetHandler().getValueFromComponent(this);
				} else {
					commitValue();
				}
			} catch (PDFException ex) {
				com.solvalio.debug.DebugLog.logException(ex);
			}
		}
	}
}
