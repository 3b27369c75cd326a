package com.solvalio.pdf.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List and combo renderer that shows, for a value, the label at the same index: values[i] is
 * shown as labels[i]. A value without a label is shown as itself.
 */
public class ExportOptionRenderer extends DefaultListCellRenderer {
	private Vector values;
	private Vector labels;

	public ExportOptionRenderer(Vector values, Vector labels) {
		setOptions(values, labels);
	}

	public void setOptions(Vector values, Vector labels) {
		this.values = values;
		this.labels = labels;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object shown = value;
		int i = values == null ? -1 : values.indexOf(value);
		if (i >= 0 && labels != null && i < labels.size() && labels.get(i) != null)
			shown = labels.get(i);
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
