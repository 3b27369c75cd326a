/*
 * Wraps each snapshot image in a Transferable that offers only the image flavor and sets it as the
 * system clipboard contents, with no clipboard owner to tell when it is replaced.
 */
package com.solvalio.pdf.viewer;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import com.solvalio.pdfViewer.ISnapshotHandler;

/**
 * Puts the snapshot on the system clipboard as an image.
 */
public class DefaultSnapshotHandler implements ISnapshotHandler {

	public void snapshotTaken(final BufferedImage image) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			// Any flavor other than the image flavor is refused with UnsupportedFlavorException,
			// so the image is the only thing a paste can get.
			public Image getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return image;
			}
		}, null);
	}
}
