package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a page image as TIFF with the JDK's TIFF writer: the options give the resolution and
 * the compression (the CCITT ones on a black and white copy of the image).
 */
public class TiffWriter {

	private TiffWriter() {
	}

	public static void write(OutputStream out, BufferedImage image, TIFFOptions options) throws PDFException {
		String tiffClass = options.getTiffClass();
		String compression = null;
		BufferedImage written = image;
		if (TIFFOptions.TIFF_CCITT_T4.equals(tiffClass) || TIFFOptions.TIFF_CCITT_T6.equals(tiffClass)) {
			compression = TIFFOptions.TIFF_CCITT_T4.equals(tiffClass) ? "CCITT T.4" : "CCITT T.6";
			written = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			written.createGraphics().drawImage(image, 0, 0, java.awt.Color.white, null);
		} else if (TIFFOptions.TIFF_PACKBITS.equals(tiffClass)) {
			compression = "PackBits";
		} else if (TIFFOptions.TIFF_DEFLATE.equals(tiffClass)) {
			compression = "Deflate";
		} else if (TIFFOptions.TIFF_LZW.equals(tiffClass)) {
			compression = "LZW";
		}
		try {
			ImageWriting.write("tiff", out, written, options.getDPI(), options.getDPI(), compression, -1);
		} catch (IOException e) {
			throw new PDFException("Error writing image.", e);
		}
	}
}
