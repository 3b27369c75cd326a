/*
 * Builds a fixed, borderless rollover toolbar in the order separator, hand, select text,
 * separator, snapshot. Each button and the second separator are created lazily by their getter on
 * first call, so the constructor and later callers get the same instance. The hand tool starts
 * selected. No ButtonGroup ties the toggle buttons together in this class.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdf.gui.ToolbarToggleButton;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The viewer's mouse tools: hand (drag the view), text selection and snapshot. Separator 2 sits
 * between the selection tools and the snapshot, where subclasses add their own tools.
 */
public class SelectToolbar extends JToolBar {
	private JToggleButton jbHand;
	private JToggleButton jbSelect;
	private JToggleButton jbSnapShot;
	private ToolbarSeparator tsSeparator1;
	private ToolbarSeparator tsSeparator2;

	public SelectToolbar() {
		setFloatable(false);
		setRollover(true);
		setBorderPainted(false);
		tsSeparator1 = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		add(tsSeparator1);
		add(getjbHand());
		add(getjbSelect());
		// Taken through its getter so the separator placed here is the same object gettsSeparator2
		// returns later.
		add(gettsSeparator2());
		add(getJbSnapShot());
	}

	/**
	 * Icons load from /images on the class path. A missing icon leaves the button without one
	 * instead of failing. The text is used as both the component name and the tooltip.
	 */
	private static JToggleButton init(JToggleButton button, String icon, String text) {
		java.net.URL url = SelectToolbar.class.getResource("/images/" + icon); //$NON-NLS-1$
		if (url != null)
			button.setIcon(new ImageIcon(url));
		button.setName(text);
		button.setToolTipText(text);
		return button;
	}

	public JToggleButton getjbHand() {
		if (jbHand == null) {
			jbHand = init(new ToolbarToggleButton(), "hand24.png", "Hand Tool"); //$NON-NLS-1$
			jbHand.setSelected(true);
		}
		return jbHand;
	}

	public JToggleButton getjbSelect() {
		if (jbSelect == null)
			jbSelect = init(new ToolbarToggleButton(), "textselect24.png", "Select Text"); //$NON-NLS-1$
		return jbSelect;
	}

	public JToggleButton getJbSnapShot() {
		if (jbSnapShot == null)
			jbSnapShot = init(new ToolbarToggleButton(), "snapshot24.png", "Snapshot"); //$NON-NLS-1$
		return jbSnapShot;
	}

	public ToolbarSeparator gettsSeparator2() {
		if (tsSeparator2 == null)
			tsSeparator2 = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		return tsSeparator2;
	}
}
