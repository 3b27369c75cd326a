/*
 * Renders pages to images and checks single pixels or counts of pixels in chosen boxes. The first
 * two tests draw with the page's Graphics2D and drawing calls, and one round-trips through saving.
 * The third checks the watermark that a blank page carries. The last builds a raw PDF whose
 * content stream places a clip, a CMYK fill, five kinds of image XObject and an annotation
 * appearance, each at known coordinates. Every expected colour is derived from those coordinates
 * and the rendering resolution.
 */
package com.solvalio.pdf.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfViewer.ViewerKit;

class PagePaintTest {

	/**
	 * Masking off the top byte drops alpha, so results compare against plain 0xRRGGBB values.
	 */
	private static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** Pixels in the box that are neither white nor the watermark's light grey. */
	private static int dark(BufferedImage image, int x0, int y0, int x1, int y1) {
		// Only the blue byte is read, and a pixel counts when it is below 100; the box runs from
		// x0 and y0 inclusive to x1 and y1 exclusive.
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
		// At 144 dpi each point becomes two pixels, so the 200-point page is 400 pixels wide.
		assertEquals(400, image.getWidth());
		// The red square covers points 10 to 60 on both axes, that is pixels 20 to 120, so pixel
		// (70, 70) is inside it.
		assertEquals(0xFF0000, rgb(image, 70, 70));
		// The image is drawn at 100 with size 40, so it covers pixels 200 to 280; 240 lies in its
		// middle.
		assertEquals(0x00FF00, rgb(image, 240, 240));
		// The box spans points 10 to 70 across and 155 to 190 down, the part of the 40-point text
		// just above its baseline at 190.
		assertTrue(dark(image, 20, 310, 140, 380) > 200);
		// Pixel 390 is point 195, near the corner and past every mark drawn.
		assertEquals(0xFFFFFF, rgb(image, 390, 390));
	}

	@Test
	void shapesAndTextDrawnWithAnAlphaCompositeAreTranslucent() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(200, 200);
		Graphics2D g = page.createGraphics();
		// With SRC_OVER at 0.5, every later fill and string is painted at half opacity over the
		// white page.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.setColor(Color.red);
		g.fillRect(10, 10, 50, 50);
		g.setColor(Color.black);
		g.setFont(new Font("Helvetica", Font.BOLD, 40));
		g.drawString("Hi", 10, 190);
		g.dispose();
		BufferedImage image = ((Page) doc.getPageObject(0)).renderImage(144);
		// half red over white, and the text grey, not black
		assertEquals(0xFF, rgb(image, 70, 70) >> 16);
		// Half red over white keeps red at 0xFF and lifts blue to about the middle, so a blue byte
		// above 100 shows the white coming through.
		assertTrue((rgb(image, 70, 70) & 0xFF) > 100, Integer.toHexString(rgb(image, 70, 70)));
		// Half black over white is about 0x80 in blue, not below 100, so no pixel in the text box
		// counts as dark.
		assertEquals(0, dark(image, 20, 310, 140, 380));
		int grey = 0;
		for (int y = 310; y < 380; y++)
			for (int x = 20; x < 140; x++)
				grey += (image.getRGB(x, y) & 0xFF) < 200 ? 1 : 0;
		assertTrue(grey > 200, "grey " + grey);
	}

	@Test
	void demoPagesCarryTheWatermark() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(200, 200);
		// At 72 dpi one pixel is one point, so pixel coordinates match page coordinates.
		BufferedImage image = ((Page) doc.getPageObject(0)).renderImage(72);
		int grey = 0, blue = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int c = rgb(image, x, y);
				// A pixel counts as grey when it is not white, its red byte equals its blue byte,
				// and it lies within 30 pixels of the page centre (100, 100).
				grey += c != 0xFFFFFF && (c >> 16) == (c & 0xFF) && Math.abs(x - 100) < 30 && Math.abs(y - 100) < 30 ? 1 : 0;
				// Blue counts where the blue byte exceeds the red byte by more than 60.
				blue += (c & 0xFF) > ((c >> 16) & 0xFF) + 60 ? 1 : 0;
			}
		}
		// the grey diagonal through the middle of the page and the blue notice line at its top
		assertTrue(grey > 100, "grey " + grey);
		assertTrue(blue > 20, "blue " + blue);
		// The bottom-right corner stays white, so the watermark does not fill the whole page.
		assertEquals(0xFFFFFF, rgb(image, 190, 190));
	}

	/** An 8 x 8 image of one colour in the format (ImageIO's writers). */
	private static String encoded(String format, int colour) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR);
		// i % 8 and i / 8 walk all 64 pixels row by row.
		for (int i = 0; i < 64; i++)
			image.setRGB(i % 8, i / 8, colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		// ISO-8859-1 maps each byte to exactly one char, so the encoded image bytes pass through
		// the String unchanged.
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void clipsMaskedIndexedJpegAndJpxImagesAndAnAnnotationOverTheContentArePainted() throws Exception {
		String image = "/Type /XObject /Subtype /Image /Width 2 /Height 1 /Filter /ASCIIHexDecode /BitsPerComponent ";
		String jpeg = "/Type /XObject /Subtype /Image /Width 8 /Height 8 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Filter ";
		// References inside these strings count the arguments from 1: the page uses 4 as content
		// and 5 as its annotation, 7 and 9 to 13 are the images, and 8 and 11 are the soft mask
		// and stencil mask.
		byte[] pdf = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Annots [5 0 R]"
						+ " /Resources << /XObject << /Im1 7 0 R /Im2 9 0 R /Im3 10 0 R /Im4 12 0 R /Im5 13 0 R >> >> >>",
				ViewerKit.stream("", "q 0 0 100 200 re W n 1 0 0 rg 0 0 200 50 re f Q 0 1 1 0 k 0 140 60 60 re f"
						+ " q 40 0 0 40 110 60 cm /Im1 Do Q q 40 0 0 40 60 60 cm /Im2 Do Q q 40 0 0 40 10 60 cm /Im3 Do Q"
						+ " q 40 0 0 40 70 150 cm /Im4 Do Q q 40 0 0 40 120 150 cm /Im5 Do Q"),
				"<< /Type /Annot /Subtype /Square /Rect [10 150 50 190] /AP << /N 6 0 R >> >>",
				ViewerKit.stream("/Type /XObject /Subtype /Form /BBox [0 0 40 40]", "0 1 0 rg 0 0 40 20 re f 0 0 1 rg 0 20 40 20 re f"),
				ViewerKit.stream(image + "8 /ColorSpace /DeviceRGB /SMask 8 0 R", "0000FF0000FF>"),
				ViewerKit.stream(image + "8 /ColorSpace /DeviceGray", "FF00>"),
				ViewerKit.stream(image + "1 /ColorSpace [/Indexed /DeviceRGB 1 <00FF00FFFF00>]", "40>"),
				ViewerKit.stream(image + "8 /ColorSpace /DeviceRGB /Mask 11 0 R", "FF0000FF0000>"),
				ViewerKit.stream(image + "1 /ImageMask true", "40>"),
				ViewerKit.stream(jpeg + "/DCTDecode", encoded("jpeg", 0xFF0000)),
				ViewerKit.stream(jpeg + "/JPXDecode", encoded("jpeg2000", 0x00FF00)));
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf), null);
		// Pixel y is measured down from the top, so PDF y = 200 - pixel y; for example pixel row
		// 180 is PDF y 20, inside the band from 0 to 50.
		BufferedImage image72 = ((Page) doc.getPageObject(0)).renderImage(72);
		// the clip to the left half hides the right half of the red band
		assertEquals(0xFF0000, rgb(image72, 20, 180));
		assertEquals(0xFFFFFF, rgb(image72, 150, 180));
		// the soft mask shows the left pixel only, the stencil /Mask the one it marks with 0
		assertEquals(0x0000FF, rgb(image72, 115, 120));
		// Im1 covers x 110 to 150, one image pixel per 20 points, so 115 falls on the left pixel
		// and 145 on the right.
		assertEquals(0xFFFFFF, rgb(image72, 145, 120));
		assertEquals(0xFF0000, rgb(image72, 15, 120));
		assertEquals(0xFFFFFF, rgb(image72, 45, 120));
		// index 0 and 1 of the palette
		assertEquals(0x00FF00, rgb(image72, 65, 120));
		assertEquals(0xFFFF00, rgb(image72, 95, 120));
		// the JPEG (lossy) and JPEG 2000 images
		assertEquals(0xF00000, rgb(image72, 80, 30) & 0xF0F0F0);
		assertEquals(0x00FF00, rgb(image72, 130, 30));
		// the appearance, upright, over the CMYK red square
		assertEquals(0x0000FF, rgb(image72, 30, 20));
		assertEquals(0x00FF00, rgb(image72, 30, 40));
		// Pixel (55, 55) is inside the CMYK square, which runs from 0 to 60, but outside the
		// annotation, so the fill shows red there.
		assertEquals(0xFF0000, rgb(image72, 55, 55));
	}
}
