package com.solvalio.pdfViewer.history;

/**
 * The viewer's history of view positions, walked back and forth by the previous/next view
 * commands.
 */
public interface LocationHistory {
	boolean hasPrevious();

	boolean hasNext();
}
