/*
 * Writes annotations to their PDF dictionaries and reads them back through Annotation2.create,
 * checking the class chosen and the properties kept. One test passes through an XFDF element
 * instead of a dictionary. The last test adds fifteen annotation kinds to a blank page, saves the
 * whole document and parses it again. Every create call passes 792, the same height the blank page
 * is given in that last test.
 */
package com.solvalio.pdf.annotations.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AnnotationDictionaryTest {

	@Test
	void squareIsWrittenToItsDictionaryAndReadBack() throws Exception {
		SquareAnnotation sq = new SquareAnnotation("a note", null);
		sq.setBounds(100, 200, 50, 30);
		sq.setColor(Color.blue);
		sq.setInternalColor(Color.yellow);
		sq.setBorderWidth(2);
		sq.setCreator("me");
		sq.setAreaHighlight(true);
		// The appearance stream is built before the dictionary is taken, and its content is
		// checked at the end.
		PdfStreamObject ap = sq.updateAppearanceStream();
		PdfDictionary d = sq.getDictionary();

		Annotation2 back = Annotation2.create(d, null, null, 792);
		assertTrue(back instanceof SquareAnnotation);
		SquareAnnotation s2 = (SquareAnnotation) back;
		assertEquals(sq.getRectangle(), s2.getRectangle());
		assertEquals(Color.blue, s2.getColor());
		assertEquals(Color.yellow, s2.getInternalColor());
		assertEquals(2, s2.getBorderWidth(), 1e-9);
		assertEquals("me", s2.getCreator());
		assertEquals("a note", s2.getContents());
		assertTrue(s2.isAreaHighlight());
		// the appearance strokes and fills the frame inside the border
		String content = new String(ap.getData());
		// Blue (0 0 1) is the stroke colour (RG) and yellow (1 1 0) the fill colour (rg), and the
		// B operator fills and strokes the path.
		assertTrue(content.contains("0.0 0.0 1.0 RG"), content);
		assertTrue(content.contains("1.0 1.0 0.0 rg"), content);
		assertTrue(content.contains("B\n"), content);
	}

	@Test
	void aNoteReadBackHasTheStateModelItWasGiven() throws Exception {
		TextAnnotation reply = new TextAnnotation("ok", true, "Comment", null); //$NON-NLS-1$ //$NON-NLS-2$
		// A new reply has no state model; only after setStateModel must the note read back report
		// one.
		assertFalse(reply.hasStateModel());
		reply.setStateModel("Review"); //$NON-NLS-1$
		assertTrue(((TextAnnotation) Annotation2.create(reply.getDictionary(), null, null, 792)).hasStateModel());
	}

	@Test
	void markupLineAndPolygonKeepTheirGeometry() throws Exception {
		Vector quads = new Vector();
		// Each quad holds four corner points, and index 3 is the last one, (90, 30).
		quads.add(new Point2D[] { new Point2D.Double(10, 40), new Point2D.Double(90, 40), new Point2D.Double(10, 30), new Point2D.Double(90, 30) });
		TextAnnotation2 hl = new TextAnnotation2(null, quads, TextAnnotation2.STRIKE_OUT, TextAnnotation2.STRIKE_OUT_TEXT_EDIT, null);
		TextAnnotation2 hl2 = (TextAnnotation2) Annotation2.create(hl.getDictionary(), null, null, 792);
		// The STRIKE_OUT constant given to the constructor is read back as TYPE_STRIKE_OUT.
		assertEquals(TextAnnotation2.TYPE_STRIKE_OUT, hl2.getMarkupType());
		assertEquals(TextAnnotation2.STRIKE_OUT_TEXT_EDIT, hl2.getIntent());
		assertEquals(new Point2D.Double(90, 30), hl2.getQuads().get(0)[3]);

		LineAnnotation line = new LineAnnotation(null, 0, 0, 72, 0, LineAnnotation.INTENT_DIMENSION, null);
		line.setLineEndStyle("ClosedArrow");
		LineAnnotation l2 = (LineAnnotation) Annotation2.create(line.getDictionary(), null, null, 792);
		assertEquals(72, l2.getX2(), 1e-9);
		// The end style set by the name ClosedArrow comes back as the number 5.
		assertEquals(5, l2.getLineEndStyle());
		assertTrue(l2.isIntentDimension());
		// A line from x 0 to x 72 measures 72 points, which at 72 points per inch is 1.00 in.
		assertEquals("1.00 in", l2.getMeasurement());

		PolygonAnnotation poly = new PolygonAnnotation(null, PolygonAnnotation.INTENT_AREA, null);
		poly.getVertices().addVertex(0, 0);
		poly.getVertices().addVertex(72, 0);
		poly.getVertices().addVertex(72, 72);
		// The rectangle is recomputed from the vertices before the dictionary is written.
		poly.revalidateRectangle();
		PolygonAnnotation p2 = (PolygonAnnotation) Annotation2.create(poly.getDictionary(), null, null, 792);
		assertEquals(3, p2.getVertices().getVertexCount());
		// The triangle (0,0), (72,0), (72,72) has area 72 * 72 / 2 = 2592 square points.
		assertEquals(2592, p2.getArea(), 1e-9);
		// a cloud is a polygon by subtype but keeps its own model
		CloudAnnotation cloud = new CloudAnnotation(null, null, null);
		// Even as a polygon by subtype, a cloud read back must not be a PolygonAnnotation.
		assertFalse(Annotation2.create(cloud.getDictionary(), null, null, 792) instanceof PolygonAnnotation);
	}

	@Test
	void xfdfElementRoundTrip() throws Exception {
		FreeTextAnnotation ft = new FreeTextAnnotation("hello", null);
		ft.setBounds(10, 20, 100, 40);
		ft.setColor(Color.red);
		ft.setName("n1");
		com.solvalio.xml.AnnotationType annots = new com.solvalio.xml.AnnotationType("annots");
		ft.prepareExport(annots, Integer.valueOf(0));
		// The first child that prepareExport added under annots is turned back into a dictionary.
		PdfDictionary d = Annotation2.createDictionary(annots.getChildren().get(0));
		Annotation2 back = Annotation2.create(d, null, null, 792);
		assertTrue(back instanceof FreeTextAnnotation);
		assertEquals("hello", back.getContents());
		assertEquals("n1", back.getName());
		assertEquals(Color.red, back.getColor());
		assertEquals(ft.getRectangle(), back.getRectangle());
		// An element named unknown yields a null dictionary rather than an exception.
		assertNull(Annotation2.createDictionary(new com.solvalio.xml.AnnotationType("unknown")));
	}
	@Test
	void everyKindIsSavedWithItsPageAndReadBack() throws Exception {
		Vector quads = new Vector();
		quads.add(new Point2D[] { new Point2D.Double(10, 40), new Point2D.Double(90, 40), new Point2D.Double(10, 30), new Point2D.Double(90, 30) });
		PolygonAnnotation polygon = new PolygonAnnotation(null, null, null);
		PolylineAnnotation polyline = new PolylineAnnotation(null, null, null);
		InkAnnotation ink = new InkAnnotation(null, null);
		for (VertexShapeAnnotation v : new VertexShapeAnnotation[] { polygon, polyline }) {
			v.getVertices().addVertex(100, 100);
			v.getVertices().addVertex(150, 120);
			v.getVertices().addVertex(120, 160);
			v.revalidateRectangle();
		}
		ink.addGesture().addVertex(200, 200);
		ink.getGestures().getGesture(0).addVertex(240, 230);
		ink.revalidateRectangle();
		// Fifteen kinds, one of each class, in the order the saved page is expected to return
		// them.
		Annotation2[] kinds = { new TextAnnotation("note", true, "Comment", null), new FreeTextAnnotation(null, null), new CalloutAnnotation(null, null), //$NON-NLS-1$ //$NON-NLS-2$
				new LineAnnotation(null, 10, 10, 100, 10, null, null), new SquareAnnotation(null, null), new CircleAnnotation(null, null), polygon, polyline, ink,
				new TextAnnotation2(null, quads, TextAnnotation2.HIGHLIGHT, null, null), new CaretAnnotation(null, null, 10, null), new StampAnnotation("Approved", null), //$NON-NLS-1$
				new FileAttachmentAnnotation(0, null), new SoundAnnotation(0, null), new LinkAnnotation(0, null) };
		com.solvalio.pdf.document.PdfDocument doc = new com.solvalio.pdf.document.PdfDocument();
		doc.addBlankPage(612, 792);
		for (int i = 0; i < kinds.length; i++) {
			// Only kinds whose rectangle is still empty get bounds here, each at its own x offset
			// (20 per index); the vertex-based kinds keep the rectangle revalidateRectangle
			// computed.
			if (kinds[i].getRectangle().isEmpty()) {
				kinds[i].setBounds(20 * i, 300, 40, 30);
			}
			// Distinct names and contents tie each read-back annotation to its index.
			kinds[i].setName("k" + i); //$NON-NLS-1$
			kinds[i].setContents("contents " + i); //$NON-NLS-1$
			doc.getPageObject(0).addAnnotation(kinds[i]);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		doc.saveToStream(out);
		// The saved bytes are parsed into a new document; its one page is reached here as page 1,
		// while getPageObject above used index 0.
		Vector back = new com.solvalio.pdf.document.PdfDocument(new java.io.ByteArrayInputStream(out.toByteArray()), null).getAnnotationsOnPage(1);
		assertEquals(kinds.length, back.size());
		for (int i = 0; i < kinds.length; i++) {
			Annotation2 a = (Annotation2) back.get(i);
			// Each annotation must come back in the same position and as the same class.
			assertEquals(kinds[i].getClass(), a.getClass());
			assertEquals("k" + i, a.getName()); //$NON-NLS-1$
			assertEquals("contents " + i, a.getContents(), a.getSubtype()); //$NON-NLS-1$
			if (!(a instanceof CaretAnnotation)) { // a caret without appearance takes its icon's size
				java.awt.geom.Rectangle2D r = kinds[i].getRectangle(), r2 = a.getRectangle();
				// The absolute differences of x, y, width and height summed must stay within 1e-3,
				// and the subtype names the failing kind.
				assertEquals(0, Math.abs(r.getX() - r2.getX()) + Math.abs(r.getY() - r2.getY()) + Math.abs(r.getWidth() - r2.getWidth()) + Math.abs(r.getHeight() - r2.getHeight()), 1e-3, a.getSubtype());
			}
		}
	}
}
