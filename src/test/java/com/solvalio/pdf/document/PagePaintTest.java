package com.solvalio.pdf.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PagePaintTest {

	private static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** Pixels in the box that are neither white nor the watermark's light grey. */
	private static int dark(BufferedImage image, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				n += (image.getRGB(x, y) & 0xFF) < 100 ? 1 : 0;
		return n;
	}

	@Test
	void pathsImagesAndTextOfASavedPageArePainted() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(200, 200);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.red);
		g.fillRect(10, 10, 50, 50);
		g.dispose();
		BufferedImage green = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 4; i++)
			green.setRGB(i % 2, i / 2, 0x00FF00);
		page.drawImage(green, 100, 100, 40, 40, null, null, null);
		page.drawText("Hi", new Font("Helvetica", Font.BOLD, 40), Color.black, 10, 190, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		PdfDocument read = new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
		BufferedImage image = ((Page) read.getPageObject(0)).renderImage(144);
		assertEquals(400, image.getWidth());
		assertEquals(0xFF0000, rgb(image, 70, 70));
		assertEquals(0x00FF00, rgb(image, 240, 240));
		assertTrue(dark(image, 20, 310, 140, 380) > 200);
		assertEquals(0xFFFFFF, rgb(image, 390, 390));
	}

	@Test
	void demoPagesCarryTheWatermark() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(200, 200);
		BufferedImage image = ((Page) doc.getPageObject(0)).renderImage(72);
		int grey = 0, blue = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int c = rgb(image, x, y);
				grey += c != 0xFFFFFF && (c >> 16) == (c & 0xFF) && Math.abs(x - 100) < 30 && Math.abs(y - 100) < 30 ? 1 : 0;
				blue += (c & 0xFF) > ((c >> 16) & 0xFF) + 60 ? 1 : 0;
			}
		}
		// the grey diagonal through the middle of the page and the blue notice line at its top
		assertTrue(grey > 100, "grey " + grey);
		assertTrue(blue > 20, "blue " + blue);
		assertEquals(0xFFFFFF, rgb(image, 190, 190));
	}
}
