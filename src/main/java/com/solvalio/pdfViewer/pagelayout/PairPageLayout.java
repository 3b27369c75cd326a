package com.solvalio.pdfViewer.pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Shows one pair of pages at a time, side by side, centred in the container and kept at least the
 * margins from the top left corner. Pairs start at even indices: (0,1), (2,3)...
 */
public class PairPageLayout implements LayoutManager, SpacingProvider {
	private int hMargin;
	private int vMargin;
	private int pairStart = 0;

	public PairPageLayout(int hMargin, int vMargin) {
		this.hMargin = hMargin;
		this.vMargin = vMargin;
	}

	public int getHGap() {
		return hMargin;
	}

	public int getVGap() {
		return vMargin;
	}

	/** Index of the first page of the pair holding the page at index. */
	public int getPairStart(int index) {
		return (index / 2) * 2;
	}

	/** Index of the last page of the pair that starts at pairStart. */
	public int getPairEnd(Container parent, int pairStart) {
		return Math.min(pairStart + 1, parent.getComponentCount() - 1);
	}

	public int getCurrentPairStart() {
		return pairStart;
	}

	public void showPage(Container parent, int index, boolean temporary) {
		showPair(parent, index, temporary);
	}

	/**
	 * Shows the pair holding the page at index. A temporary switch hides every other child, a
	 * normal one only the pair shown before.
	 */
	public void showPair(Container parent, int index, boolean temporary) {
		synchronized (parent.getTreeLock()) {
			int count = parent.getComponentCount();
			if (count == 0)
				return;
			if (temporary) {
				for (int i = 0; i < count; i++)
					parent.getComponent(i).setVisible(false);
			} else if (pairStart < count) {
				for (int i = pairStart; i <= getPairEnd(parent, pairStart); i++)
					parent.getComponent(i).setVisible(false);
			}
			pairStart = getPairStart(Math.max(0, Math.min(index, count - 1)));
			for (int i = pairStart; i <= getPairEnd(parent, pairStart); i++)
				parent.getComponent(i).setVisible(true);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	/** Size of the pair shown: the widths side by side, the taller height. */
	private Dimension getPairSize(Container parent, boolean preferred) {
		Dimension dim = new Dimension(0, 0);
		if (parent.getComponentCount() == 0)
			return dim;
		int start = Math.min(pairStart, parent.getComponentCount() - 1);
		start = getPairStart(start);
		for (int i = start; i <= getPairEnd(parent, start); i++) {
			Dimension d = preferred ? parent.getComponent(i).getPreferredSize() : parent.getComponent(i).getMinimumSize();
			dim.width += d.width;
			dim.height = Math.max(dim.height, d.height);
		}
		return dim;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			return addMargins(parent, getPairSize(parent, true));
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			return addMargins(parent, getPairSize(parent, false));
		}
	}

	private Dimension addMargins(Container parent, Dimension dim) {
		Insets insets = parent.getInsets();
		dim.width += insets.left + insets.right + hMargin * 2;
		dim.height += insets.top + insets.bottom + vMargin * 2;
		return dim;
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int count = parent.getComponentCount();
			if (count == 0)
				return;
			if (pairStart >= count)
				pairStart = getPairStart(count - 1);
			int end = getPairEnd(parent, pairStart);
			for (int i = 0; i < count; i++) {
				boolean shown = i >= pairStart && i <= end;
				if (parent.getComponent(i).isVisible() != shown)
					parent.getComponent(i).setVisible(shown);
			}

			Insets insets = parent.getInsets();
			Dimension pair = getPairSize(parent, true);
			int x = Math.max(hMargin + insets.left, parent.getWidth() / 2 - pair.width / 2);
			int y = vMargin + insets.top;
			for (int i = pairStart; i <= end; i++) {
				Component c = parent.getComponent(i);
				c.setLocation(x, y);
				x += c.getPreferredSize().width;
			}
		}
	}
}
