/*
 * Each side has an open flag; changing one hides or shows both side components, removes the
 * divider while either side is closed, and keeps the divider location from before closing so it is
 * set again once both sides are open.
 */
package com.solvalio.pdf.viewer;

import javax.swing.JSplitPane;

/**
 * Split pane whose two sides can be closed: a closed side is hidden with the divider, and opens
 * again at the divider place it had.
 */
public class SplitPane extends JSplitPane {
	private boolean firstOpen = true;
	private boolean secondOpen = true;
	private int lastLocation = -1;

	public SplitPane(int orientation) {
		super(orientation);
		setContinuousLayout(true);
		setBorder(null);
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public void setFirstOpen(boolean open) {
		if (open == firstOpen)
			return;
		firstOpen = open;
		update(getLeftComponent());
	}

	public boolean isSecondOpen() {
		return secondOpen;
	}

	public void setSecondOpen(boolean open) {
		if (open == secondOpen)
			return;
		secondOpen = open;
		update(getRightComponent());
	}

	public void setPaneShown(boolean shown) {
		setSecondOpen(shown);
	}

	private void update(java.awt.Component side) {
		boolean bothOpen = firstOpen && secondOpen;
		// The location is saved only while a side is closed and only when positive, so the
		// starting -1 or a collapsed divider never replaces a useful place.
		if (!bothOpen && getDividerLocation() > 0)
			lastLocation = getDividerLocation();
		if (getLeftComponent() != null)
			getLeftComponent().setVisible(firstOpen);
		if (getRightComponent() != null)
			getRightComponent().setVisible(secondOpen);
		// A new JSplitPane supplies the look and feel's default divider size to restore.
		setDividerSize(bothOpen ? new JSplitPane().getDividerSize() : 0);
		if (bothOpen && lastLocation > 0)
			setDividerLocation(lastLocation);
		revalidate();
		repaint();
	}

	@Override
	public void setLeftComponent(java.awt.Component comp) {
		super.setLeftComponent(comp);
		// A component set while its side is closed starts hidden.
		if (comp != null)
			comp.setVisible(firstOpen);
	}

	@Override
	public void setRightComponent(java.awt.Component comp) {
		super.setRightComponent(comp);
		if (comp != null)
			comp.setVisible(secondOpen);
	}
}
