/*
 * Builds image XObject dictionaries in two ways. A Java image is re-encoded into 8-bit gray or RGB
 * rows and compressed with Deflate or JPEG. JPEG data is kept byte for byte, with its size, colour
 * space and resolution read from the JPEG itself. Both paths fill the same entries through
 * setImageEntries and then set Filter and the raw data. A resolution that is not positive becomes
 * 72.
 */
package com.solvalio.pdfprocess.content;

import com.solvalio.document.content.ImageSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.ImageOptions;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * An image XObject made from a Java image, or from JPEG data that is kept as it is (DCTDecode),
 * with the resolution it is placed at on a page.
 */
public class PdfImage extends ImageSource {

	public static final int ENCODE_FLATE = 0;
	public static final int ENCODE_JPEG = 1;

	/**
	 * Used by fromJpegData, which sets every entry itself.
	 */
	private PdfImage() {
	}

	/**
	 * Encodes the image, losslessly (ENCODE_FLATE) or as JPEG of the given quality (0 to 1).
	 * Transparent parts are laid on white.
	 */
	public PdfImage(BufferedImage image, int dpiX, int dpiY, int encoding, float quality) throws PDFException {
		setDpi(dpiX, dpiY);
		encode(image, encoding, quality);
	}

	public PdfImage(Image image, ImageOptions options) throws PDFException {
		// Without options, the image is stored losslessly; quality 0 then keeps the writer's
		// default.
		encode(toBufferedImage(image), options != null ? options.getEncoding() : ENCODE_FLATE, options != null ? options.getQuality() : 0f);
	}

	public static PdfImage fromJpeg(InputStream in) throws PDFException, IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies in 8 KB blocks until read reports the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return fromJpegData(buf.toByteArray());
	}

	public static PdfImage fromJpegFile(File file) throws PDFException, IOException {
		return fromJpegData(Files.readAllBytes(file.toPath()));
	}

	private static PdfImage fromJpegData(byte[] data) throws PDFException, IOException {
		Iterator it = ImageIO.getImageReadersByFormatName("jpeg");
		if (!it.hasNext()) {
			throw new PDFException("No reader for JPEG files.");
		}
		ImageReader reader = (ImageReader) it.next();
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		try {
			reader.setInput(iis);
			PdfImage img = new PdfImage();
			// 1 component is taken as gray, 4 as CMYK and anything else as RGB; 3 is assumed when
			// the reader cannot report the raw type.
			int components = reader.getRawImageType(0) != null ? reader.getRawImageType(0).getNumComponents() : 3;
			img.setImageEntries(reader.getWidth(0), reader.getHeight(0), components == 1 ? "DeviceGray" : components == 4 ? "DeviceCMYK"
					: "DeviceRGB");
			img.put("Filter", new PdfName("DCTDecode"));
			// The JPEG bytes are stored unchanged, so no quality is lost.
			img.setRawData(data);
			int[] dpi = TiffHelper.getResolution(reader.getImageMetadata(0));
			img.setDpi(dpi[0], dpi[1]);
			return img;
		} finally {
			reader.dispose();
			iis.close();
		}
	}

	private void setImageEntries(int width, int height, String colorSpace) {
		put("Type", new PdfName("XObject"));
		put("Subtype", new PdfName("Image"));
		put("Width", new PdfInteger(width));
		put("Height", new PdfInteger(height));
		put("ColorSpace", new PdfName(colorSpace));
		put("BitsPerComponent", new PdfInteger(8));
	}

	private void encode(BufferedImage image, int encoding, float quality) throws PDFException {
		int w = image.getWidth();
		int h = image.getHeight();
		// Only TYPE_BYTE_GRAY is written as gray; every other type, palette and alpha types
		// included, goes through toRgb.
		boolean gray = image.getType() == BufferedImage.TYPE_BYTE_GRAY;
		setImageEntries(w, h, gray ? "DeviceGray" : "DeviceRGB");
		try {
			if (encoding == ENCODE_JPEG) {
				BufferedImage rgb = gray ? image : toRgb(image);
				Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
				ImageWriter writer = (ImageWriter) it.next();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ImageOutputStream ios = ImageIO.createImageOutputStream(buf);
				writer.setOutput(ios);
				ImageWriteParam param = writer.getDefaultWriteParam();
				// A quality of 0 or below leaves the writer's default compression.
				if (quality > 0) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionQuality(quality);
				}
				writer.write(null, new IIOImage(rgb, null, null), param);
				writer.dispose();
				ios.close();
				put("Filter", new PdfName("DCTDecode"));
				setRawData(buf.toByteArray());
			} else {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DeflaterOutputStream out = new DeflaterOutputStream(buf, new Deflater(Deflater.BEST_COMPRESSION));
				int[] row = new int[w];
				// One byte per pixel for gray and three for RGB, so a 100-pixel row takes 300
				// bytes.
				byte[] line = new byte[gray ? w : w * 3];
				BufferedImage src = gray ? image : toRgb(image);
				for (int y = 0; y < h; y++) {
					// getRGB gives packed ARGB values; for a gray image, the lowest byte is taken
					// as the gray level.
					src.getRGB(0, y, w, 1, row, 0, w);
					for (int x = 0, p = 0; x < w; x++) {
						int rgb = row[x];
						if (gray) {
							line[p++] = (byte) (rgb & 0xFF);
						} else {
							// The shifts pick red, green and blue, and the byte cast drops the
							// higher bits.
							line[p++] = (byte) (rgb >> 16);
							line[p++] = (byte) (rgb >> 8);
							line[p++] = (byte) rgb;
						}
					}
					out.write(line);
				}
				// Closing finishes the Deflate stream; the bytes are incomplete until then.
				out.close();
				put("Filter", new PdfName("FlateDecode"));
				setRawData(buf.toByteArray());
			}
		} catch (IOException e) {
			throw new PDFException("Error encoding image: " + e.getMessage());
		}
	}

	private static BufferedImage toRgb(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_INT_RGB) {
			return image;
		}
		// Drawing onto a white-filled RGB image replaces transparency with white and drops the
		// alpha channel.
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}

	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// ImageIcon waits for the image to load so its size is known; Math.max keeps each side at
		// least 1 when the size is reported as -1.
		javax.swing.ImageIcon loaded = new javax.swing.ImageIcon(image);
		BufferedImage bi = new BufferedImage(Math.max(1, loaded.getIconWidth()), Math.max(1, loaded.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(loaded.getImage(), 0, 0, null);
		g.dispose();
		return bi;
	}

	public void setDpi(double dpiX, double dpiY) {
		setDpiValues(dpiX > 0 ? dpiX : 72, dpiY > 0 ? dpiY : 72);
	}

	public double getWidthInches() {
		// For example, 300 pixels at 150 dpi give 2 inches.
		return getImageWidth() / getDpiX();
	}

	public double getHeightInches() {
		return getImageHeight() / getDpiY();
	}
}
