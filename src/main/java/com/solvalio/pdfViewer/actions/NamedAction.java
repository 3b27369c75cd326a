/*
 * Wraps a viewer command name without checking it against the known names. getNameList copies
 * those names into a new Vector each time, in the order first, previous, next, last, print, open.
 */
package com.solvalio.pdfViewer.actions;

import java.util.Vector;

/**
 * Runs one of the viewer's named commands (NextPage, PrevPage, FirstPage, LastPage, Print, Open).
 */
public class NamedAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Execute a menu item";

	private static final String[] NAMES = { "FirstPage", "PrevPage", "NextPage", "LastPage", "Print", "Open" };

	private String actionName;

	public NamedAction(String actionName) {
		this.actionName = actionName;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public String getActionName() {
		return actionName;
	}

	public static Vector getNameList() {
		Vector names = new Vector();
		for (int i = 0; i < NAMES.length; i++) {
			names.add(NAMES[i]);
		}
		return names;
	}
}
