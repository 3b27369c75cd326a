/*
 * Lays out a container's components as centered rows of two, top to bottom, with fixed horizontal
 * and vertical gaps. It keeps no per-component state: every method reads the container's children
 * directly, with indices 0 and 1 as the first row, 2 and 3 as the next, and so on. Size queries
 * measure each row through the pair-size methods, which subclasses override to change the
 * grouping.
 */
package com.solvalio.pdfViewer.pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class PairedFlowLayout implements LayoutManager, SpacingProvider {
	protected int hGap;
	protected int vGap;

	public PairedFlowLayout(int hGap, int vGap) {
		this.hGap = hGap;
		this.vGap = vGap;
	}

	public int getHGap() {
		return hGap;
	}

	public void setHGap(int hGap) {
		this.hGap = hGap;
	}

	public int getVGap() {
		return vGap;
	}

	public void setVGap(int vGap) {
		this.vGap = vGap;
	}

	/**
	 * Nothing is recorded on add or remove, since layout always walks the container's current
	 * children.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {

	}

	@Override
	public void removeLayoutComponent(Component component) {

	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			
			int componentCount = target.getComponentCount();
			for (int i = 0; i < componentCount; i+=2) {
				Dimension dim2 = getPreferredPairSize(target, i);
				
				dim.height += dim2.height;
				dim.width = Math.max(dim.width, dim2.width);

				// Gaps go only between rows here; the gaps above the first row and below the last
				// come from the vGap * 2 added afterwards. Example: rows 100 and 120 high, a gap
				// of 10 and no insets give 100 + 10 + 120 + 20 = 250.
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

	@Override
	public Dimension minimumLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			
			int componentCount = target.getComponentCount();
			for (int i = 0; i < componentCount; i+=2) {
				Dimension dim2 = getMinimumPairSize(target, i);
				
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
	
	protected Dimension getMinimumPairSize(Container parent, int startIndex) {
		// Rounding down to the even left index means either index of a pair measures the same row.
		int pairStartIndex = (startIndex / 2) * 2;
		
		Dimension ps = new Dimension(parent.getComponent(pairStartIndex).getMinimumSize());
		
		if (pairStartIndex + 1 < parent.getComponentCount()) {
			Dimension ps2 = parent.getComponent(pairStartIndex + 1).getMinimumSize();
			ps.width = ps.width + hGap + ps2.width;
			ps.height = Math.max(ps.height, ps2.height);
		} else
			ps.width += hGap;
		
		return ps;
	}
	
	protected Dimension getPreferredPairSize(Container parent, int startIndex) {
		int pairStartIndex = (startIndex / 2) * 2;
		
		Dimension ps = new Dimension(parent.getComponent(pairStartIndex).getPreferredSize());
		
		// A lone last page is counted twice plus a gap, the same width a pair of equal pages would
		// need.
		if (pairStartIndex + 1 < parent.getComponentCount()) {
			Dimension ps2 = parent.getComponent(pairStartIndex + 1).getPreferredSize();
			ps.width = ps.width + hGap + ps2.width;
			ps.height = Math.max(ps.height, ps2.height);
		} else
			ps.width = ps.width + hGap + ps.width;
		
		return ps;
	}

	@Override
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			
			int curY = insets.top + vGap;
			for (int i = 0; i < target.getComponentCount(); i += 2) {
				Component cmp = target.getComponent(i);
				Dimension cmpD = cmp.getPreferredSize();
				Dimension cmp2D = new Dimension(0, 0);
				// A lone page takes the left slot of a centered pair. Example: width 1000, page
				// 300 and gap 10 give x = 500 - 300 - 5 = 195, the same x at which a 300 + 10 +
				// 300 pair starts.
				if (i + 1 < target.getComponentCount()) {
					Component cmp2 = target.getComponent(i + 1);
					cmp2D = cmp2.getPreferredSize();
					
					int totalWidth = cmpD.width + hGap + cmp2D.width;
					// The pair is centered but never starts closer to the left than one gap plus
					// the left inset.
					int curXStart = Math.max(hGap + insets.left, target.getWidth() / 2 - totalWidth / 2);
					
					cmp.setLocation(curXStart, curY);
					cmp2.setLocation(curXStart + hGap + cmpD.width, curY);
				}
				else
					cmp.setLocation(Math.max(hGap + insets.left, target.getWidth() / 2 - cmp.getPreferredSize().width - hGap / 2), curY);
				
				// Each row advances by its taller page plus one gap.
				curY += Math.max(cmpD.height, cmp2D.height) + vGap;
			}
		}
	}
}
