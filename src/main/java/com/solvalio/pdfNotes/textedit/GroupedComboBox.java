/*
 * Builds a JComboBox whose items are arranged under group headers. addGroup appends a header value
 * and then its items, and records the header's index. A renderer dispatcher uses those indices to
 * draw each row with either the header renderer or the item renderer. A selection model installed
 * on the popup list refuses to select header rows. The recorded indices stay correct only while
 * items are added through addGroup and removed through clear.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box whose items are arranged in groups under non-selectable headers.
 */
public class GroupedComboBox {
	private JComboBox comboBox = new JComboBox();
	/**
	 * Integer model indices of the header rows. They are never shifted, so inserting or removing
	 * items directly on the combo box breaks the mapping.
	 */
	private HashSet separatorIndices = new HashSet();

	private ListCellRenderer headerRenderer;
	private ListCellRenderer itemRenderer;

	public GroupedComboBox(ListCellRenderer headerRenderer, ListCellRenderer itemRenderer) {
		this.headerRenderer = headerRenderer;
		this.itemRenderer = itemRenderer;

		comboBox.setRenderer(new RendererDispatcher());
		// Relies on the look and feel exposing a BasicComboPopup as accessible child 0; other
		// popups give null here.
		getPopupList().setSelectionModel(new HeaderAwareSelectionModel());
		
		// Clears the selection so that no row shows as chosen at the start.
		comboBox.setSelectedIndex(-1);
	}
	
	public GroupedComboBox() {
		this(new HeaderRenderer(), new IndentedItemRenderer());
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	/**
	 * Installs the dispatcher and the selection model on the new combo box. Indices recorded for
	 * the old one are dropped from separatorIndices.
	 */
	public void setComboBox(JComboBox comboBox) {
		this.comboBox = comboBox;
		separatorIndices.clear();
		comboBox.setRenderer(new RendererDispatcher());
		getPopupList().setSelectionModel(new HeaderAwareSelectionModel());
		
		comboBox.setSelectedIndex(-1);
	}

	public void addGroup(GroupItem groupItem) {
		int numWidgets = comboBox.getItemCount();
		// The header's index is the item count before it is added. For example, a first group of
		// three puts the header at 0 and its items at 1 to 3, so the next header lands at 4.
		separatorIndices.add(new Integer(numWidgets));

		comboBox.addItem(groupItem.getValue());

		List itemList = groupItem.getItems();
		for (int c = 0; c < itemList.size(); c++) {
			comboBox.addItem(itemList.get(c));
		}
		
		// Adding to an empty combo model selects the first item, which is a header, so the
		// selection is reset.
		comboBox.setSelectedIndex(-1);
	}

	private JList getPopupList() {
		Accessible child = comboBox.getUI().getAccessibleChild(comboBox, 0);
		if (child instanceof BasicComboPopup)
			return ((BasicComboPopup) child).getList();

		return null;
	}

	public void clear() {
		separatorIndices.clear();
		comboBox.removeAllItems();
	}

	/**
	 * The dispatcher reads the renderer fields on every call, so a new renderer takes effect at
	 * the next repaint.
	 */
	public void setItemRenderer(ListCellRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
	}
	
	public void setHeaderRenderer(ListCellRenderer headerRenderer) {
		this.headerRenderer = headerRenderer;
	}

	private class RendererDispatcher implements ListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (separatorIndices.contains(new Integer(index))) {
				return headerRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			} else {
				return itemRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		}

	}

	private class HeaderAwareSelectionModel extends DefaultListSelectionModel {

		/**
		 * Only index0 is checked. A click or key move onto a header is ignored, and the previous
		 * selection stays.
		 */
		public void setSelectionInterval(int index0, int index1) {
			if (!separatorIndices.contains(new Integer(index0)))
				super.setSelectionInterval(index0, index1);
		}
		
	}
	
	private static class IndentedItemRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String text = getText();
			// Indents each item by four spaces so that it reads as belonging to the header above
			// it.
			setText("    " + text);
			
			return this;
		}


	}

	private static class HeaderRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setHorizontalAlignment(SwingConstants.LEFT);
			// Set after the super call, so a header keeps the gray background even while it is
			// highlighted.
			setBackground(Color.LIGHT_GRAY);
			setFont(getFont().deriveFont(Font.BOLD | Font.ITALIC));
			setBorder(BorderFactory.createEtchedBorder());
			return this;
		}

	}

	/**
	 * Header value plus the items listed under it; addGroup reads the list once, when the group is
	 * added.
	 */
	public static class GroupItem {
		private Object value;
		private List items;

		public GroupItem(Object value, List items) {
			super();
			this.value = value;
			this.items = items;
		}

		public Object getValue() {
			return value;
		}

		public List getItems() {
			return items;
		}
	}
}
