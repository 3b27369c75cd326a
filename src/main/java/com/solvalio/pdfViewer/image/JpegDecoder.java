/*
 * Decodes a JPEG stream object, read through the named filter, with the JDK's com.sun JPEG codec,
 * either as a Raster without color conversion or as a BufferedImage.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;

public class JpegDecoder {
	public Raster decodeRaster(PdfStreamObject jpegStream, String filterName) throws PDFException {
		try {
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(jpegStream.getInputStream(filterName));
			return decoder.decodeAsRaster();

		} catch (IOException x) {
			// Any read or decode IOException is logged and reported to callers as a PDFException
			// with a fixed message.
			DebugLog.log(x);
			throw new PDFException("Error reading JPEG Image.");
		}
	}

	public BufferedImage decodeImage(PdfStreamObject jpegStream, String filterName) throws PDFException {
		try {
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(jpegStream.getInputStream(filterName));
			return decoder.decodeAsBufferedImage();

		} catch (IOException x) {
			DebugLog.log(x);
			throw new PDFException("Error reading JPEG Image.");
		}
	}
}
