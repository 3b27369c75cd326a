/*
 * Set by a host as the viewer's "ToolChestSplitKey" client property: the split pane of the host's
 * tool chest and whether its first side is to be open. The viewer applies it once the next
 * document is shown and then drops it.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.viewer.SplitPane;

public class ToolChestSplit {
	private final SplitPane splitPane;
	private final boolean openState;

	public ToolChestSplit(SplitPane splitPane, boolean openState) {
		this.splitPane = splitPane;
		this.openState = openState;
	}

	public SplitPane getSplitPane() {
		return splitPane;
	}

	public boolean getOpenState() {
		return openState;
	}
}
