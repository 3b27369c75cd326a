package com.solvalio.pdfViewer.panels;

import javax.swing.JToggleButton;

/**
 * What the viewer asks of each side pane: its toolbar and tab, whether it is shown, and whether
 * it is active (has something to show, as its active policy decides).
 */
public interface SidePanel {
	int POLICY_AUTOMATIC = 0;
	int POLICY_ALWAYS_ACTIVE = 1;
	int POLICY_NEVER_ACTIVE = 2;

	PanelToolbar getToolbar();

	JToggleButton getTabButton();

	boolean isPaneSelected();

	void setPaneVisible(boolean visible);

	boolean isActive();

	void setActive(boolean active);

	boolean resolveActive(boolean hasContent);

	int getActivePolicy();

	void setActivePolicy(int policy);

	boolean isEmpty();

	void clear();
}
