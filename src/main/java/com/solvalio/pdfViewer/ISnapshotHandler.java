package com.solvalio.pdfViewer;

import java.awt.image.BufferedImage;

/**
 * Receives the image of the area the snapshot tool took.
 */
public interface ISnapshotHandler {
	void snapshotTaken(BufferedImage image);
}
