/*
 * Lays out page views in centred rows: preferredLayoutSize and minimumLayoutSize go through
 * layoutSize, which sums rows from preferred or minimum sizes, while layoutContainer places each
 * component at its preferred size. Both walk the components in container order, a row of columns
 * at a time, under the container's tree lock.
 */
package com.solvalio.pdf.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import com.solvalio.pdfViewer.pagelayout.SpacingProvider;

/**
 * Continuous layout of the page views: rows of the given number of pages (0 or 1: one page a
 * row), each row centred, with the vertical gap above every row and below the last, and at least
 * the horizontal gap on either side.
 */
public class PageGridLayout implements LayoutManager, SpacingProvider {
	private final int columns;
	private int hGap;
	private int vGap;

	public PageGridLayout(int columns, int hGap, int vGap) {
		// Zero or a negative count becomes 1, so the row loops always advance.
		this.columns = Math.max(1, columns);
		this.hGap = hGap;
		this.vGap = vGap;
	}

	public int getHGap() {
		return hGap;
	}

	public int getVGap() {
		return vGap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			// Starts with the gap above the first row, and each row then adds its height and the
			// gap below it, so an empty container is vGap high plus insets.
			int height = vGap;
			int count = parent.getComponentCount();
			for (int row = 0; row < count; row += columns) {
				int rowWidth = 0;
				int rowHeight = 0;
				for (int i = row; i < Math.min(count, row + columns); i++) {
					Dimension d = preferred ? parent.getComponent(i).getPreferredSize()
							: parent.getComponent(i).getMinimumSize();
					rowWidth += d.width + (i > row ? hGap : 0);
					rowHeight = Math.max(rowHeight, d.height);
				}
				width = Math.max(width, rowWidth);
				height += rowHeight + vGap;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + hGap * 2 + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int count = parent.getComponentCount();
			int y = insets.top + vGap;
			for (int row = 0; row < count; row += columns) {
				int rowWidth = 0;
				int rowHeight = 0;
				int end = Math.min(count, row + columns);
				for (int i = row; i < end; i++) {
					Dimension d = parent.getComponent(i).getPreferredSize();
					rowWidth += d.width + (i > row ? hGap : 0);
					rowHeight = Math.max(rowHeight, d.height);
				}
				// Centred by integer halves, but never left of the gap and inset. For example,
				// with a width of 800, no insets, hGap 10 and two 300-wide pages, rowWidth is 610
				// and x is max(10, 400 - 305) = 95, so the second page starts at 405.
				int x = Math.max(hGap + insets.left, parent.getWidth() / 2 - rowWidth / 2);
				for (int i = row; i < end; i++) {
					Component c = parent.getComponent(i);
					Dimension d = c.getPreferredSize();
					c.setBounds(x, y, d.width, d.height);
					x += d.width + hGap;
				}
				y += rowHeight + vGap;
			}
		}
	}
}
