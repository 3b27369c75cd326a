/*
 * Lays out pages as a cover page alone on the top row, followed by rows of two made of indices
 * (1,2), (3,4) and so on. getPairStart maps any index to the first index of its row. The pair-size
 * methods and preferredLayoutSize use that grouping, so the reported size agrees with what
 * layoutContainer places.
 */
package com.solvalio.pdfViewer.pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Paired layout that places the first page alone on its own row.
 */
public class CoverPairLayout extends PairedFlowLayout {
	public CoverPairLayout(int hGap, int vGap) {
		super(hGap, vGap);
	}

	@Override
	protected Dimension getMinimumPairSize(Container parent, int startIndex) {
		int pairStartIndex = getPairStart(startIndex);
		Dimension ps = new Dimension(parent.getComponent(pairStartIndex).getMinimumSize());

		// Index 0 is always measured alone, even when a second component follows it; a lone page
		// reserves one extra gap of width.
		if (pairStartIndex + 1 < parent.getComponentCount() && pairStartIndex != 0) {
			Dimension ps2 = parent.getComponent(pairStartIndex + 1).getMinimumSize();
			ps.width = ps.width + hGap + ps2.width;
			ps.height = Math.max(ps.height, ps2.height);
		} else
			ps.width += hGap;

		return ps;
	}

	@Override
	protected Dimension getPreferredPairSize(Container parent, int startIndex) {
		int pairStartIndex = getPairStart(startIndex);
		Dimension ps = new Dimension(parent.getComponent(pairStartIndex).getPreferredSize());

		if (pairStartIndex + 1 < parent.getComponentCount() && pairStartIndex != 0) {
			Dimension ps2 = parent.getComponent(pairStartIndex + 1).getPreferredSize();
			ps.width = ps.width + hGap + ps2.width;
			ps.height = Math.max(ps.height, ps2.height);
		} else
			ps.width = ps.width + hGap + ps.width;

		return ps;
	}
	
	protected int getPairStart(int startIndex) {
		// Odd indices start a row and 0 stands alone, so 4 maps to 3, 2 maps to 1, and 3 stays 3.
		return (startIndex % 2 == 1 || startIndex == 0 ? startIndex : startIndex - 1);
	}

	/**
	 * Places the first component alone on the top row, then the remaining
	 * components in centered pairs below it.
	 * 
	 * @param target the specified component being laid out.
	 * 
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	@Override
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {

			if (target.getComponentCount() < 1)
				return;

			Insets insets = target.getInsets();

			int curY = insets.top + vGap;
			Component firstComp = target.getComponent(0);
			firstComp.setLocation((target.getWidth() + hGap) / 2, curY);
			
			// Rows below the cover start after the cover's preferred height plus one gap.
			curY += firstComp.getPreferredSize().height + vGap;
			for (int i = 1; i < target.getComponentCount(); i += 2) {
				Component cmp2 = target.getComponent(i);
				Dimension cmp2D = cmp2.getPreferredSize();
				Dimension cmp3D = new Dimension(0, 0);

				if (i + 1 < target.getComponentCount() && i != 0) {
					Component cmp3 = target.getComponent(i + 1);
					cmp3D = cmp3.getPreferredSize();

					int totalWidth = cmp2D.width + hGap + cmp3D.width;
					int curXStart = Math.max(hGap + insets.left, target.getWidth() / 2 - totalWidth / 2);

					cmp2.setLocation(curXStart, curY);
					cmp3.setLocation(curXStart + hGap + cmp2D.width, curY);
				} else
					cmp2.setLocation(target.getWidth() / 2 - cmp2.getPreferredSize().width - hGap / 2, curY);

				curY += Math.max(cmp2D.height, cmp3D.height) + vGap;
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			int componentCount = target.getComponentCount();
			// The cover row is measured as two cover-wide pages plus a gap, so the container is
			// never narrower than that; each following row adds its height and one gap.
			Dimension dim = (componentCount < 1 ? new Dimension(0, 0) : getPreferredPairSize(target, 0));

			for (int i = 1; i < componentCount; i += 2) {
				Dimension dim2 = getPreferredPairSize(target, i);

				dim.height += dim2.height;
				dim.width = Math.max(dim.width, dim2.width);

				if (i > 0) {
					dim.height += vGap;
				}
			}

			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + hGap * 2;
			dim.height += insets.top + insets.bottom + vGap * 2;
			return dim;
		}
	}
}
