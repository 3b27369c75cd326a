/*
 * Checks that text shown out of order comes out top to bottom and can be searched. Parser
 * operators go through TextObjectCollector, which keeps only text inside the given rectangle.
 * TextContent then joins the lines with line separators and finds matches along with their shapes.
 */
package com.solvalio.pdf.render.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.text.TextUtils;

import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TextContentTest {

	@Test
	void textIsExtractedInReadingOrderAndFound() throws Exception {
		ContentParser parser = new ContentParser(new AppearanceContext(null), new ElementContext(), null);
		// the second line is shown first; a TJ gap stands for the space
		parser.parse(("BT /F1 10 Tf 1 0 0 1 20 100 Tm (World) Tj ET BT /F1 10 Tf 1 0 0 1 20 200 Tm [(Hello) -600 (there)] TJ ET "
				+ "BT /F1 10 Tf 1 0 0 1 20 900 Tm (outside) Tj ET").getBytes(StandardCharsets.ISO_8859_1));
		// The 600 x 800 area leaves out the line at y 900.
		Vector objects = new TextObjectCollector(new Rectangle2D.Double(0, 0, 600, 800)).collect(parser.getOperators());
		TextContent text = new TextContent(objects);
		assertEquals("Hello there" + TextUtils.LINE_SEPARATOR + "World" + TextUtils.LINE_SEPARATOR, text.getText());

		Vector hits = text.findText("WORLD", 0, false, false);
		assertEquals(1, hits.size());
		Rectangle2D box = ((TextPosition) hits.get(0)).getEnclosingShape().getBounds2D();
		// With a baseline of 100 and size 10, the box must reach below 101 and above 105.
		assertTrue(box.getMinX() >= 19 && box.getMinX() < 21 && box.getMinY() < 101 && box.getMaxY() > 105);
		// A true third argument makes the upper-case search miss, and a true fourth argument
		// rejects ell found inside Hello.
		assertEquals(0, text.findText("WORLD", 0, true, false).size());
		assertEquals(0, text.findText("ell", 0, false, true).size());
	}
}
