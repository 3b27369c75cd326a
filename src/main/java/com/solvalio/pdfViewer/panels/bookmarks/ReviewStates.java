package com.solvalio.pdfViewer.panels.bookmarks;

/**
 * Names shown for the review states of comment replies (Accepted, Rejected, Cancelled,
 * Completed, Marked, Unmarked); a reply without a state shows None.
 */
public class ReviewStates {
	public static final String NONE = "None"; //$NON-NLS-1$

	private ReviewStates() {
	}

	public static String getName(String state) {
		return state == null || state.length() == 0 ? NONE : state;
	}
}
