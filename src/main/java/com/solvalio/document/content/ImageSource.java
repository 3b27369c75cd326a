/*
 * Makes image XObject streams from files. create reads the file with ImageIO to learn its size. It
 * then either embeds a JPEG file's bytes unchanged under DCTDecode or writes 8-bit RGB samples
 * that are then compressed. The resolution fields default to 72 dpi and subclasses may set them,
 * and width and height are read back from the dictionary.
 */
package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * An image XObject to place on a page, with the resolution it was made at (72 dpi unless
 * set).
 */
public class ImageSource extends PdfStreamObject {
	protected double dpiX = 72;
	protected double dpiY = 72;

	protected ImageSource() {
	}

	protected ImageSource(PdfDictionary dict, byte[] data) {
		super(dict, data);
	}

	/**
	 * Reads an image file: JPEG files are kept as they are (DCTDecode), other formats ImageIO
	 * reads are stored as RGB samples (compressed with Flate).
	 */
	public static ImageSource create(File file) throws PDFException {
		try {
			String name = file.getName().toLowerCase();
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read returns null when no reader takes the file, and that case becomes a
			// PDFException here.
			if (image == null)
				throw new PDFException("Unsupported image file: " + file);
			PdfDictionary dict = new PdfDictionary();
			dict.put("Type", new PdfName("XObject"));
			dict.put("Subtype", new PdfName("Image"));
			dict.put("Width", new PdfInteger(image.getWidth()));
			dict.put("Height", new PdfInteger(image.getHeight()));
			dict.put("BitsPerComponent", new PdfInteger(8));
			ImageSource src;
			// Only the file extension picks the JPEG path. The decoded image supplies just the
			// size and whether it has one band (gray) or more.
			if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				dict.put("ColorSpace", new PdfName(image.getRaster().getNumBands() == 1 ? "DeviceGray" : "DeviceRGB"));
				dict.put("Filter", new PdfName("DCTDecode"));
				src = new ImageSource(dict, Files.readAllBytes(file.toPath()));
			} else {
				dict.put("ColorSpace", new PdfName("DeviceRGB"));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						// getRGB gives packed ARGB, and OutputStream.write keeps only the low 8
						// bits. The three writes therefore emit red, green and blue and drop
						// alpha, so a 2x1 image yields 6 bytes.
						int rgb = image.getRGB(x, y);
						out.write(rgb >> 16);
						out.write(rgb >> 8);
						out.write(rgb);
					}
				}
				src = new ImageSource(dict, out.toByteArray());
				src.compress();
			}
			return src;
		} catch (IOException e) {
			throw new PDFException("Error reading image " + file, e);
		}
	}

	protected void setDpiValues(double dpiX, double dpiY) {
		this.dpiX = dpiX;
		this.dpiY = dpiY;
	}

	public double getDpiX() {
		return dpiX;
	}

	public double getDpiY() {
		return dpiY;
	}

	public int getImageWidth() {
		return intEntry("Width");
	}

	public int getImageHeight() {
		return intEntry("Height");
	}

	/**
	 * A missing entry, or one that fails to read, yields 0.
	 */
	private int intEntry(String key) {
		try {
			PdfObject o = get(key);
			return o != null ? o.intValue() : 0;
		} catch (PDFException e) {
			return 0;
		}
	}
}
