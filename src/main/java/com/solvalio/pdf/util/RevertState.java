/*
 * Marks a bean whose document is being reloaded from its file, so that the prompt before the
 * document is discarded offers "revert" instead of "save".
 */
package com.solvalio.pdf.util;

import javax.swing.JComponent;

public class RevertState {
	/** Client-property key under which the bean holds its revert state. */
	public static final String KEY = "RevertStateKey"; //$NON-NLS-1$

	private final long time = System.currentTimeMillis();

	/**
	 * The bean's revert state: the one it holds, or a new one taken now.
	 */
	public static RevertState get(JComponent bean) {
		Object state = bean.getClientProperty(KEY);
		return state instanceof RevertState ? (RevertState) state : new RevertState();
	}

	/** When the revert was asked for. */
	public long getTime() {
		return time;
	}
}
