/*
 * Keeps, in static state shared by all threads, up to ten ImageIO JPEG readers that can read
 * rasters, so they can be reused. acquireReader hands out a pooled reader or looks up a new one,
 * and releaseReader resets a reader and returns it to the pool.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;

import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * <b>Title:</b><br>
 * 		ImageReaderPool is a pool of reusable JPEG image readers that can read rasters. 
 * </p>
 */
public class ImageReaderPool {
	private static final int MAX_POOL_SIZE = 10;
	private static Vector readerPool = new Vector();

	public static ImageReader acquireReader() throws PDFException {
		synchronized (readerPool) {
			int numReaders = readerPool.size();
			// Takes the most recently released reader; a new reader is looked up outside the lock.
			if (numReaders > 0) {
				return (ImageReader)readerPool.remove(numReaders - 1);
			}
		}

		ImageReader reader = null;
		Iterator it = ImageIO.getImageReadersByFormatName("jpeg"); //$NON-NLS-1$
		while (it.hasNext()) {
			reader = (ImageReader) it.next();
			// Only readers that can read rasters are accepted; the first match is used.
			if (reader.canReadRaster()) {
				return reader;
			}
		}
		throw new PDFException("No JPEG Readers"); //$NON-NLS-1$
	}

	public static void releaseReader(ImageReader reader) {
		synchronized (readerPool) {
			// Once ten readers are pooled, further released readers are not kept.
			if (readerPool.size() < MAX_POOL_SIZE) {
				reader.reset();
				readerPool.add(reader);
			} else {
				reader.dispose();
			}
		}
	}

}
