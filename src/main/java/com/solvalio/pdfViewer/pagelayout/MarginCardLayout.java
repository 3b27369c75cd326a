package com.solvalio.pdfViewer.pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Shows one child at a time, inset by fixed horizontal and vertical margins. The margins are
 * reported as the gaps through SpacingProvider.
 */
public class MarginCardLayout implements LayoutManager, SpacingProvider {
	private Component visibleComponent;
	private int hMargin;
	private int vMargin;

	public MarginCardLayout(int hMargin, int vMargin) {
		this.hMargin = hMargin;
		this.vMargin = vMargin;
	}

	public int getHGap() {
		return hMargin;
	}

	public void setHMargin(int hGap) {
		this.hMargin = hGap;
	}

	public int getVGap() {
		return vMargin;
	}

	public void setVMargin(int vGap) {
		this.vMargin = vGap;
	}

	/**
	 * Adds the specified component to the layout. Only the first component
	 * added while none is shown becomes visible.
	 * 
	 * @param name
	 *            the name of the component
	 * @param comp
	 *            the component to be added
	 */
	public void addLayoutComponent(String name, Component comp) {
		showOnlyFirst(comp, name);
	}

	/**
	 * The first component added while none is shown becomes the shown one, and each later one is
	 * hidden. The constraints argument is not read.
	 */
	public void showOnlyFirst(Component comp, Object constraints) {
		if (visibleComponent == null) {
			visibleComponent = comp;
			comp.setVisible(true);
		} else {
			comp.setVisible(false);
		}
	}

	public void invalidateLayout(Container target) {
	}

	/**
	 * Removes the specified component from the layout. Clears the shown
	 * component if it is the one removed.
	 * 
	 * @param comp
	 *            the component to remove
	 * 
	 * @see java.awt.Container#remove(java.awt.Component)
	 * @see java.awt.Container#removeAll()
	 */
	public void removeLayoutComponent(Component comp) {
		// Only the reference is cleared. The next size or layout call adopts component 0 again
		// through findVisibleComponent.
		if (visibleComponent == comp)
			visibleComponent = null;
	}

	/**
	 * A temporary switch hides every child, while a normal switch hides only the one shown before.
	 * index must be below the component count, or getComponent throws.
	 */
	public void showPage(Container parent, int index, boolean temporary) {
		synchronized (parent.getTreeLock()) {
			if (temporary) {
				for (int i = 0; i < parent.getComponentCount(); i++) {
					parent.getComponent(i).setVisible(false);
				}
			} else {
				if (visibleComponent != null)
					visibleComponent.setVisible(false);
			}
			visibleComponent = parent.getComponent(index);
			visibleComponent.setVisible(true);
		}
	}

	/**
	 * Determines the preferred size of the <code>parent</code> argument: the
	 * preferred size of the shown component plus <i>hMargin*2</i> and
	 * <i>vMargin*2</i> plus the insets of the target container.
	 * 
	 * @param parent
	 *            the parent container in which to do the layout
	 * @return the preferred dimensions to lay out the subcomponents of the
	 *         specified container
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component visibleComponent = findVisibleComponent(parent);
			Dimension dim = new Dimension(0, 0);

			if (visibleComponent != null) {
				Dimension c = visibleComponent.getPreferredSize();
				dim.width = c.width;
				dim.height = c.height;
			}

			Insets insets = parent.getInsets();
			// Example: a preferred width of 600 with insets 5 and 5 and hMargin 10 gives 600 + 10
			// + 20 = 630.
			dim.width += insets.left + insets.right + hMargin * 2;
			dim.height += insets.top + insets.bottom + vMargin * 2;
			return dim;
		}
	}

	/**
	 * Calculates the minimum size for the <code>parent</code> container: the
	 * minimum size of the shown component plus <i>hMargin*2</i> and
	 * <i>vMargin*2</i> plus the insets of the target container.
	 * 
	 * @param parent
	 *            the parent container in which to do the layout
	 * @return the minimum dimensions needed to lay out the subcomponents of the
	 *         specified container
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component visibleComponent = findVisibleComponent(parent);
			Dimension dim = new Dimension(0, 0);

			if (visibleComponent != null) {
				Dimension c = visibleComponent.getMinimumSize();
				dim.height = c.height;
				dim.width = c.width;
			}

			Insets insets = parent.getInsets();
			dim.width += insets.left + insets.right + hMargin * 2;
			dim.height += insets.top + insets.bottom + vMargin * 2;
			return dim;
		}
	}

	/**
	 * Centers the shown component across the container, keeping at least the
	 * margin and inset from the left, and puts it at the top margin (the
	 * viewer takes the page's top near the view's top as the page shown).
	 * 
	 * @param parent
	 *            the specified component being laid out
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {

			Component visibleComponent = findVisibleComponent(parent);
			if (visibleComponent != null) {
				Insets insets = parent.getInsets();
				Dimension dim = visibleComponent.getPreferredSize();
				// The child is centered but never placed nearer the left than margin plus
				// inset. Example: a width of 500 and a child of 800 give 250 - 400 = -150, so x
				// falls back to hMargin + insets.left.
				visibleComponent.setLocation(Math.max(hMargin + insets.left, parent.getWidth() / 2 - dim.width / 2),
						vMargin + insets.top);
			}
		}
	}

	/**
	 * Returns null only for an empty container. When nothing is shown yet, this hides every child
	 * after the first and adopts component 0, so size queries can change visibility.
	 */
	private Component findVisibleComponent(Container parent) {
		if (parent.getComponentCount() == 0)
			return null;

		if (visibleComponent != null)
			return visibleComponent;

		// No component shown yet: hide the others and take the first one.
		for (int i = 1; i < parent.getComponentCount(); i++)
			parent.getComponent(i).setVisible(false);

		visibleComponent = parent.getComponent(0);
		return visibleComponent;
	}

	/**
	 * Reads each child's actual visibility rather than the stored field. Returns -1 when no child
	 * is visible.
	 */
	public int getVisibleIndex(Container parent) {
		for (int i = 0; i < parent.getComponentCount(); i++)
			if (parent.getComponent(i).isVisible())
				return i;

		return -1;
	}
}
