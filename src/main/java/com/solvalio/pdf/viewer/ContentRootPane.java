package com.solvalio.pdf.viewer;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JRootPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import com.solvalio.pdf.gui.ContentPane;

/**
 * Root pane of the viewer's page area, the view of its scroll pane: the content pane holds the
 * page views, the glass pane the active tool. It scrolls by its content pane's preferred size and
 * fills the viewport where the pages are smaller.
 */
public class ContentRootPane extends JRootPane implements Scrollable {

	@Override
	protected Container createContentPane() {
		return new ContentPane();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
		return 20;
	}

	public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height - 20 : visibleRect.width - 20;
	}

	public boolean getScrollableTracksViewportWidth() {
		return getParent() != null && getParent().getWidth() > getPreferredSize().width;
	}

	public boolean getScrollableTracksViewportHeight() {
		return getParent() != null && getParent().getHeight() > getPreferredSize().height;
	}
}
