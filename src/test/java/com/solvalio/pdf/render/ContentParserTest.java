/*
 * Checks that content streams are parsed into operators, written back and painted. The parse
 * helper runs ContentParser against fixed resources, the write helper serializes each operator
 * with writeTo, and the paint helper draws the operators with ContentStreamWriter onto a 50 x 50
 * image. Pixel checks look up a PDF point (x, y) at image row 50 - y.
 */
package com.solvalio.pdf.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.content.ops.CharDataOperator;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ContentParserTest {

	/**
	 * FirstChar 65 makes 600 the width of A and 700 the width of B. The 2 x 1 image Im1 has one
	 * red pixel followed by one blue pixel.
	 */
	private static AppearanceContext resources() {
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("Type1"));
		font.put("BaseFont", new PdfName("Helvetica"));
		font.put("FirstChar", new PdfInteger(65));
		font.put("Widths", new PdfArray(new int[] { 600, 700 }));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("F1", font);
		PdfDictionary image = new PdfDictionary();
		image.put("Subtype", new PdfName("Image"));
		image.put("Width", new PdfInteger(2));
		image.put("Height", new PdfInteger(1));
		image.put("BitsPerComponent", new PdfInteger(8));
		image.put("ColorSpace", new PdfName("DeviceRGB"));
		PdfDictionary xobjects = new PdfDictionary();
		xobjects.put("Im1", new PdfStreamObject(image, new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255 }));
		PdfDictionary res = new PdfDictionary();
		res.put("Font", fonts);
		res.put("XObject", xobjects);
		return new AppearanceContext(res);
	}

	private static Vector parse(String content) throws Exception {
		ContentParser parser = new ContentParser(resources(), new ElementContext(), null);
		parser.parse(content.getBytes(StandardCharsets.ISO_8859_1));
		return parser.getOperators();
	}

	/**
	 * Every parsed operator is expected to be a DrawOperator.
	 */
	private static String write(Vector ops) throws Exception {
		PdfContentStream out = new PdfContentStream();
		for (Object op : ops)
			((DrawOperator) op).writeTo(out);
		return new String(out.toBytes(), StandardCharsets.ISO_8859_1);
	}

	/** A 50 x 50 page painted into an image of the same size (PDF y up). */
	private static BufferedImage paint(String content) throws Exception {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		ContentStreamWriter csw = new ContentStreamWriter(image);
		csw.graphics.setColor(Color.white);
		csw.graphics.fillRect(0, 0, 50, 50);
		// The white fill happens first, in image coordinates. The flip then maps (x, y) to (x, 50
		// - y) for everything that is drawn afterwards.
		csw.graphics.transform(new AffineTransform(1, 0, 0, -1, 0, 50));
		csw.initGraphicsState();
		for (Object op : parse(content))
			((DrawOperator) op).draw(csw);
		return image;
	}

	@Test
	void writtenOperatorsReadBackTheSame() throws Exception {
		// The stream covers line style, dashes, marked content, an escaped parenthesis, a TJ array
		// with a kerning gap, and a clip.
		String content = "q 1 0 0 RG 2 w [3 1] 0 d 10 10 m 20 20 l S Q /Tx BMC BT /F1 12 Tf 1 0 0 1 5 5 Tm (A\\)B) Tj [(A) -250 (B)] TJ ET EMC 0 0 10 10 re W n";
		Vector first = parse(content);
		String written = write(first);
		Vector second = parse(written);
		assertEquals(first.size(), second.size());
		for (int i = 0; i < first.size(); i++)
			assertEquals(first.get(i).getClass(), second.get(i).getClass());
		// Writing the reparsed operators must give the same text again, so one round trip is
		// stable.
		assertEquals(written, write(second));
	}

	@Test
	void pathsAreFilledInsideTheirClip() throws Exception {
		BufferedImage image = paint("0 0 1 rg 10 10 30 20 re f q 0 0 5 5 re W n 1 0 0 rg 0 0 50 50 re f Q");
		// Blue covers x 10 to 40 and y 10 to 30, so (20, 20) is blue. (45, 45) lies outside every
		// shape and stays white, and (2, 2) lies inside the 5 x 5 clip, where the red fill lands.
		assertEquals(0x0000FF, image.getRGB(20, 50 - 20) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(45, 50 - 45) & 0xFFFFFF);
		assertEquals(0xFF0000, image.getRGB(2, 50 - 2) & 0xFFFFFF);
		// the clip ended with Q: the red rectangle painted nothing outside it
		assertEquals(0xFFFFFF, image.getRGB(8, 50 - 8) & 0xFFFFFF);
	}

	@Test
	void imageXObjectFillsTheUnitSquare() throws Exception {
		// The matrix maps the unit square to x 10 to 30 and y 30 to 40. Each of the two image
		// pixels spans 10 units, so at y 35 the check expects red at x 15, blue at x 25 and white
		// at x 35.
		BufferedImage image = paint("q 20 0 0 10 10 30 cm /Im1 Do Q");
		assertEquals(0xFF0000, image.getRGB(15, 50 - 35) & 0xFFFFFF);
		assertEquals(0x0000FF, image.getRGB(25, 50 - 35) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(35, 50 - 35) & 0xFFFFFF);
	}

	@Test
	void glyphRunAdvancesByTheFontWidths() throws Exception {
		// The text starts at x 100, outside this 10 x 10 image, so only the text matrix is
		// checked, not pixels.
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		ContentStreamWriter csw = new ContentStreamWriter(image);
		for (Object op : parse("BT /F1 10 Tf 2 Tc 1 0 0 1 100 0 Tm (AB) Tj ET"))
			((DrawOperator) op).draw(csw);
		// widths 600 and 700 at size 10, plus 2 character spacing after each glyph
		assertEquals(100 + 6 + 2 + 7 + 2, csw.getGraphicsState().textState.textMatrix.getTranslateX(), 1e-9);
	}

	@Test
	void nextLineTextIsBoundedOnItsOwnLine() throws Exception {
		// Operator 5 is the ' that shows B, and operator 6 is the " that sets spacing 1 and 2
		// before showing A. Each moves down one 20-unit leading first.
		Vector ops = parse("BT /F1 10 Tf 20 TL 1 0 0 1 0 100 Tm (A) Tj (B) ' 1 2 (A) \" ET");
		ContentStreamWriter csw = new ContentStreamWriter(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		for (Object op : ops)
			((DrawOperator) op).draw(csw);
		// the lines sit at y 80 and 60, each less than a line high
		assertTrue(((TextOperator) ops.get(5)).getBounds().getMaxY() < 95);
		assertTrue(((TextOperator) ops.get(6)).getBounds().getMaxY() < 75);
	}

	@Test
	void textWithItsOwnRenderModeLeavesTheModeAsItWasInTheWrittenStream() throws Exception {
		Vector ops = parse("BT /F1 10 Tf 1 Tr (A) Tj ET");
		// Index 3 places the inserted operator between 1 Tr and (A) Tj, so B is drawn before A.
		ops.insertElementAt(new CharDataOperator("B".toCharArray()), 3);
		ContentStreamWriter csw = new ContentStreamWriter(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		for (Object op : ops)
			((DrawOperator) op).draw(csw);
		// A fresh writer makes the final render mode depend only on the written and reparsed
		// stream.
		csw = new ContentStreamWriter(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		for (Object op : parse(write(ops)))
			((DrawOperator) op).draw(csw);
		// the (A) Tj after the filled (B) is stroked, as drawn
		assertEquals(1, csw.getGraphicsState().textState.renderMode);
	}
}
