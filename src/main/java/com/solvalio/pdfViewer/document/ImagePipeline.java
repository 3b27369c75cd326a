package com.solvalio.pdfViewer.document;

/**
 * The state of an image that is decoded in steps: complete once all of its data has arrived.
 */
public class ImagePipeline {

	private volatile boolean complete;

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
