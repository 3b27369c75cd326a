/*
 * Tests raw sample unpacking and full image decoding. decodeSamples turns packed bytes into one
 * int array per row and component, holding one value per pixel. Full decoding runs through
 * ImageFactory for a Flate-compressed RGB image, a 1-bit Indexed image and a 1-bit image with no
 * colour space and an inverting Decode array. image() writes the minimal image XObject dictionary,
 * and decode() uses a new ElementContext each time.
 */
package com.solvalio.pdfViewer.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.images.ImageFactory;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class ImageDecoderTest {
	/**
	 * Only decodeSamples is called on this decoder.
	 */
	private final ImageDecoder decoder = new BufferedImageDecoder(null);

	/**
	 * Narrows ints to bytes so that values above 127 can be written as plain numbers such as 255.
	 */
	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	@Test
	void samplesAreUnpackedPixelByPixel() throws Exception {
		// 2 x 1 RGB, 8 bits: component c of row y is row y * 3 + c
		int[][] s8 = decoder.decodeSamples(b(1, 2, 3, 4, 5, 6), 3, 1, 2, 8);
		assertArrayEquals(new int[] { 1, 4 }, s8[0]);
		assertArrayEquals(new int[] { 3, 6 }, s8[2]);
		// 16 bits, 2 components, 1 pixel
		int[][] s16 = decoder.decodeSamples(b(0x12, 0x34, 0xFF, 0xFE), 2, 1, 1, 16);
		assertArrayEquals(new int[] { 0x1234 }, s16[0]);
		assertArrayEquals(new int[] { 0xFFFE }, s16[1]);
		// 1 bit, 2 components, 3 pixels per row, rows padded to a byte: 10 01 11 | 01 00 00
		int[][] s1 = decoder.decodeSamples(b(0b10011100, 0b01000000), 2, 2, 3, 1);
		assertArrayEquals(new int[] { 1, 0, 1 }, s1[0]);
		assertArrayEquals(new int[] { 0, 1, 1 }, s1[1]);
		assertArrayEquals(new int[] { 0, 0, 0 }, s1[2]);
		assertArrayEquals(new int[] { 1, 0, 0 }, s1[3]);
		// Two pixels of three 8-bit components need six bytes; with only two, decodeSamples throws
		// PDFException.
		assertThrows(PDFException.class, () -> decoder.decodeSamples(b(1, 2), 3, 1, 2, 8));
	}

	private static PdfStreamObject image(int w, int h, int bpc, PdfObject colorSpace, byte[] data) {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("XObject"));
		d.put("Subtype", new PdfName("Image"));
		d.put("Width", new PdfInteger(w));
		d.put("Height", new PdfInteger(h));
		d.put("BitsPerComponent", new PdfInteger(bpc));
		if (colorSpace != null)
			d.put("ColorSpace", colorSpace);
		return new PdfStreamObject(d, data);
	}

	/**
	 * getImage gives the decoded image object, and its getImage() gives the BufferedImage that is
	 * sampled.
	 */
	private static BufferedImage decode(PdfStreamObject stream) throws Exception {
		return new ImageFactory(new ElementContext()).getImage(stream, new AppearanceContext(null)).getImage();
	}

	@Test
	void flateEncodedRgbImageIsDecoded() throws Exception {
		// DeflaterOutputStream writes zlib data, as FlateDecode expects; closing it in
		// try-with-resources finishes the stream before toByteArray is read.
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
			out.write(b(255, 0, 0, 0, 0, 255));
		}
		PdfStreamObject stream = image(2, 1, 8, new PdfName("DeviceRGB"), z.toByteArray());
		stream.put("Filter", new PdfName("FlateDecode"));
		BufferedImage img = decode(stream);
		assertEquals(0xFF0000, img.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x0000FF, img.getRGB(1, 0) & 0xFFFFFF);
	}

	@Test
	void indexedAndOneBitImagesUseTheirPalettes() throws Exception {
		// High value 1 gives two entries: index 0 is 00 FF 00 and index 1 is FF FF 00; the bits 01
		// pick index 0 for pixel 0 and index 1 for pixel 1.
		PdfArray indexed = new PdfArray(new PdfObject[] { new PdfName("Indexed"), new PdfName("DeviceRGB"), new PdfInteger(1),
				new PdfEncoding(b(0, 255, 0, 255, 255, 0)) });
		BufferedImage img = decode(image(2, 1, 1, indexed, b(0b01000000)));
		assertEquals(0x00FF00, img.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0xFFFF00, img.getRGB(1, 0) & 0xFFFFFF);

		// No ColorSpace is set; the bits 101 cover three pixels and the last five bits are
		// padding.
		PdfStreamObject bw = image(3, 1, 1, null, b(0b10100000));
		bw.put("Decode", new PdfArray(new int[] { 1, 0 }));
		BufferedImage mono = decode(bw);
		// Decode [1 0]: a set bit is black
		assertEquals(0x000000, mono.getRGB(0, 0) & 0xFFFFFF);
		// Pixel 1 has a clear bit, which Decode [1 0] turns into white.
		assertEquals(0xFFFFFF, mono.getRGB(1, 0) & 0xFFFFFF);
		// With a null appearance context, this 1-bit image comes back as a MonochromeImage.
		assertTrue(new ImageFactory(new ElementContext()).getImage(bw, null) instanceof MonochromeImage);
	}
}
