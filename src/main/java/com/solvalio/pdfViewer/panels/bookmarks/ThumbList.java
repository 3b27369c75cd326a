/*
 * A single-selection JList of ThumbItem whose cells are drawn by one JLabel, which paints the
 * thumbnail image above the centred page number. Each cell is thumbnailSize plus 20 pixels wide
 * and thumbnailSize plus 30 high, with the image centred in the top square.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * List of page thumbnails, each with its page number under it.
 */
public class ThumbList extends JList<ThumbItem> {
	private final DefaultListModel<ThumbItem> items = new DefaultListModel<ThumbItem>();
	private final int thumbnailSize;

	public ThumbList(int thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
		setModel(items);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ThumbRenderer());
		setFixedCellWidth(thumbnailSize + 20);
		// Fixed cell sizes keep the list from asking the renderer for every cell's size. For
		// example, a size of 100 gives cells of 120 by 130.
		setFixedCellHeight(thumbnailSize + 30);
	}

	public DefaultListModel<ThumbItem> getItemModel() {
		return items;
	}

	private class ThumbRenderer extends JLabel implements ListCellRenderer<ThumbItem> {
		/**
		 * Holds the item from the latest getListCellRendererComponent call, and paintComponent
		 * draws that item. Configuring and painting therefore have to happen in pairs, as the
		 * list's painter does.
		 */
		private ThumbItem item;

		ThumbRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.BOTTOM);
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList<? extends ThumbItem> list, ThumbItem value, int index,
				boolean isSelected, boolean cellHasFocus) {
			item = value;
			setText(Integer.toString(index + 1));
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			// An item marked for cutting is drawn disabled, which greys its number.
			setEnabled(!value.isSelected());
			return this;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The image is rendered on first paint and then cached in the item.
			BufferedImage image = item.getImage(thumbnailSize);
			int x = (getWidth() - image.getWidth()) / 2;
			// The 4 matches the border's top inset. For example, size 100 and a 100x75 image give
			// y = 4 + 12 = 16, which centres the image in the square.
			int y = 4 + (thumbnailSize - image.getHeight()) / 2;
			Graphics2D g2 = (Graphics2D) g;
			g2.drawImage(image, x, y, null);
			g2.setColor(item.isSelected() ? Color.lightGray : Color.gray);
			// The frame lies one pixel outside the image on every side.
			g2.drawRect(x - 1, y - 1, image.getWidth() + 1, image.getHeight() + 1);
		}
	}
}
