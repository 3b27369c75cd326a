/*
 * Paints PDF shading dictionaries into a 100 by 100 RGB image through ElementContext.createShading
 * and ShadingPaint, then samples pixels. The cases are a radial gray shading, a function shading
 * driven by a PostScript program, an axial shading over a 32-bit sampled function, and triangle
 * and lattice meshes. Both transforms are identity, so shading coordinates are pixel coordinates,
 * and the image starts black, so a pixel left unpainted reads 0.
 */
package com.solvalio.pdfViewer.shading;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ShadingPaint;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ShadingTest {

	/**
	 * The clip is the whole image, so every pixel the shading covers gets painted.
	 */
	private static BufferedImage paint(PdfDictionary shading) throws Exception {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		ContentStreamWriter csw = new ContentStreamWriter(image);
		ShadingPaint paint = new ElementContext().createShading(shading, null, new AffineTransform());
		paint.paint(csw, new Rectangle(0, 0, 100, 100), new AffineTransform());
		return image;
	}

	/**
	 * For DeviceGray shadings the red channel equals the gray level, which is why red() is enough
	 * there.
	 */
	private static int[] rgb(BufferedImage img, int x, int y) {
		int c = img.getRGB(x, y);
		return new int[] { (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF };
	}

	private static int red(BufferedImage img, int x, int y) {
		return (img.getRGB(x, y) >> 16) & 0xFF;
	}

	@Test
	void radialShadingIsGrayByDistanceFromTheCentre() throws Exception {
		// Maps t linearly from 0 (black) to 1 (white).
		PdfDictionary f = new PdfDictionary();
		f.put("FunctionType", new PdfInteger(2));
		f.put("Domain", new PdfArray(new double[] { 0, 1 }));
		f.put("C0", new PdfArray(new double[] { 0 }));
		f.put("C1", new PdfArray(new double[] { 1 }));
		f.put("N", new PdfInteger(1));
		PdfDictionary d = new PdfDictionary();
		d.put("ShadingType", new PdfInteger(3));
		d.put("ColorSpace", new PdfName("DeviceGray"));
		// Both circles are centred at 50,50, with radius 0 growing to 40, so t is the distance
		// from the centre over 40.
		d.put("Coords", new PdfArray(new double[] { 50, 50, 0, 50, 50, 40 }));
		d.put("Function", f);
		d.put("Extend", new PdfArray(new PdfObject[] { new PdfBoolean(false), new PdfBoolean(false) }));
		BufferedImage img = paint(d);
		assertEquals(0, red(img, 50, 50), 8);
		// The points 70,50 and 50,30 are 20 from the centre, so t is 0.5 and the gray is about
		// 128.
		assertEquals(128, red(img, 70, 50), 10);
		assertEquals(128, red(img, 50, 30), 10);
		// outside the end circle, without Extend, nothing is painted
		assertEquals(0, red(img, 98, 98));
	}

	@Test
	void functionShadingColoursEachPointByTheFunction() throws Exception {
		PdfDictionary f = new PdfDictionary();
		f.put("FunctionType", new PdfInteger(4));
		f.put("Domain", new PdfArray(new double[] { 0, 100, 0, 100 }));
		f.put("Range", new PdfArray(new double[] { 0, 1 }));
		// gray = x / 100 (y is dropped)
		PdfStreamObject program = new PdfStreamObject(f, "{ pop 100 div }".getBytes(StandardCharsets.ISO_8859_1));
		PdfDictionary d = new PdfDictionary();
		d.put("ShadingType", new PdfInteger(1));
		d.put("ColorSpace", new PdfName("DeviceGray"));
		d.put("Function", program);
		BufferedImage img = paint(d);
		// x 10 gives 0.1, about 25, and x 90 gives 0.9, about 230; y has no effect.
		assertEquals(25, red(img, 10, 25), 3);
		assertEquals(230, red(img, 90, 75), 3);
	}

	@Test
	void axialShadingOfA32BitSampledFunctionRunsFromBlackToWhite() throws Exception {
		PdfDictionary f = new PdfDictionary();
		f.put("FunctionType", new PdfInteger(0));
		f.put("Domain", new PdfArray(new double[] { 0, 1 }));
		f.put("Range", new PdfArray(new double[] { 0, 1 }));
		// Size [2] at 32 bits gives two 4-byte samples, 0 and 0xFFFFFFFF, which map to the ends of
		// the Range, 0 and 1.
		f.put("Size", new PdfArray(new double[] { 2 }));
		f.put("BitsPerSample", new PdfInteger(32));
		byte[] samples = { 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		PdfDictionary d = new PdfDictionary();
		d.put("ShadingType", new PdfInteger(2));
		d.put("ColorSpace", new PdfName("DeviceGray"));
		// The axis runs from 0,0 to 100,0, so t is x / 100: x 50 gives about 128 and x 90 about
		// 230.
		d.put("Coords", new PdfArray(new double[] { 0, 0, 100, 0 }));
		d.put("Function", new PdfStreamObject(f, samples));
		BufferedImage img = paint(d);
		assertEquals(128, red(img, 50, 50), 8);
		assertEquals(230, red(img, 90, 50), 8);
	}

	@Test
	void triangleAndLatticeMeshesInterpolateTheVertexColours() throws Exception {
		// corners (10,10) red, (90,10) green, (10,90) blue, (90,90) red; 8 bits per value
		int[][] v = { { 0, 0, 255, 0, 0 }, { 255, 0, 0, 255, 0 }, { 0, 255, 0, 0, 255 }, { 255, 255, 255, 0, 0 } };
		for (int type = 4; type <= 5; type++) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int i = 0; i < 4; i++) {
				if (type == 4) // the fourth vertex makes a triangle with the last two (flag 1)
					data.write(i == 3 ? 1 : 0);
				for (int b : v[i])
					data.write(b);
			}
			PdfDictionary d = new PdfDictionary();
			d.put("ShadingType", new PdfInteger(type));
			d.put("ColorSpace", new PdfName("DeviceRGB"));
			d.put("BitsPerCoordinate", new PdfInteger(8));
			d.put("BitsPerComponent", new PdfInteger(8));
			// Type 4 reads an 8-bit flag before each vertex; type 5 takes two vertices per row,
			// giving rows 10,10 to 90,10 and 10,90 to 90,90.
			d.put(type == 4 ? "BitsPerFlag" : "VerticesPerRow", new PdfInteger(type == 4 ? 8 : 2));
			d.put("Decode", new PdfArray(new double[] { 10, 90, 10, 90, 0, 1, 0, 1, 0, 1 }));
			BufferedImage img = paint(new PdfStreamObject(d, data.toByteArray()));
			// The samples sit a few pixels inside each corner, where colours already blend, so 230
			// with a tolerance of 30 is expected rather than exactly 255.
			int[][] expected = { { 230, 0, 0 }, { 0, 230, 0 }, { 0, 0, 230 }, { 230, 0, 0 } };
			int[][] at = { { 12, 12 }, { 87, 12 }, { 12, 87 }, { 87, 87 } };
			for (int i = 0; i < 4; i++)
				for (int k = 0; k < 3; k++)
					assertEquals(expected[i][k], rgb(img, at[i][0], at[i][1])[k], 30, "type " + type + " corner " + i);
			// the middle of the diagonal mixes green and blue; outside the mesh nothing is painted
			assertEquals(128, rgb(img, 50, 50)[1], 20);
			assertEquals(128, rgb(img, 50, 50)[2], 20);
			// 5,5 is above and left of the mesh, which starts at 10, and 95,50 is right of its
			// edge at 90.
			assertEquals(0, img.getRGB(5, 5) & 0xFFFFFF);
			assertEquals(0, img.getRGB(95, 50) & 0xFFFFFF);
		}
	}
}
