package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.solvalio.pdfNotes.thumbnail.FontFamilyItem;

/**
 * Combo renderer of the font choices: each FontFamilyItem is shown under its standard name (the
 * name at the same index), drawn in its own font family.
 */
public class FontFamilyRenderer extends DefaultListCellRenderer {
	private final Vector<FontFamilyItem> items;
	private final Vector<String> names;

	public FontFamilyRenderer(Vector<FontFamilyItem> items, Vector<String> names) {
		this.items = items;
		this.names = names;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object shown = value;
		String family = null;
		if (value instanceof FontFamilyItem) {
			family = ((FontFamilyItem) value).getFontName();
			for (int i = 0; i < items.size() && i < names.size(); i++) {
				if (items.get(i).getFontName().equalsIgnoreCase(family)) {
					shown = names.get(i);
					break;
				}
			}
		}
		Component c = super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		if (family != null)
			c.setFont(new Font(family, Font.PLAIN, list.getFont().getSize()));
		return c;
	}
}
