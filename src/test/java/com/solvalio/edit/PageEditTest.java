/*
 * Tests edits on a page read back from a saved file. Items are built from the page's operators
 * with ContentBuilder, edited, and written back with flushContent; the result is checked by
 * saving, reparsing and rendering the page. Undo and redo records are then replayed to show each
 * edit can be taken back and put in place again.
 */
package com.solvalio.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PageEditTest {

	private static PdfDocument reload(PdfDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		return new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	/**
	 * Renders page 0 of a freshly saved and reparsed copy at 72 dpi, where one pixel is one point,
	 * and returns that pixel's RGB without alpha.
	 */
	private static int colourAt(PdfDocument doc, int x, int y) throws Exception {
		return ((Page) reload(doc).getPageObject(0)).renderImage(72).getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void anItemOfASavedPageIsRecolouredAndTheUndoRecordsBringItBack() throws Exception {
		PdfDocument doc = new PdfDocument();
		Graphics2D g = doc.addBlankPage(200, 200).createGraphics();
		g.setColor(Color.red);
		g.fillRect(10, 10, 50, 50);
		g.dispose();
		PdfDocument read = reload(doc);
		PdfPage page = read.getPageObject(0);

		Vector items = new ContentBuilder(page, new EditSettings()).buildItems(page.getContents());
		PathItem square = (PathItem) items.get(0);
		// fillRect(10, 10, 50, 50) is measured from the top of the 200-high page; in page space
		// the square starts at y 200 - 10 - 50 = 140.
		assertEquals(new Rectangle2D.Double(10, 140, 50, 50), square.getBounds());
		assertEquals(Color.red, square.defaultFillColor());

		Vector edits = new Vector();
		square.setColor(Color.green, true, edits);
		// flushContent puts the edited operators into the page before colourAt saves it.
		page.flushContent();
		assertEquals(0x00FF00, colourAt(read, 35, 35));

		for (int i = edits.size() - 1; i >= 0; i--)
			((AbstractEdit) edits.get(i)).undo();
		page.flushContent();
		assertEquals(0xFF0000, colourAt(read, 35, 35));
	}

	/**
	 * Replays edits: to undo it goes from the last record to the first, and to redo from the first
	 * to the last, so each record meets the state it was made on.
	 */
	private static void undo(Vector edits, boolean undo) throws Exception {
		for (int i = 0; i < edits.size(); i++) {
			AbstractEdit edit = (AbstractEdit) edits.get(undo ? edits.size() - 1 - i : i);
			if (undo)
				edit.undo();
			else
				edit.redo();
		}
	}

	@Test
	void pathTextAndImageItemsAndTheLineWidthAndClipEditsUndoAndRedo() throws Exception {
		// The line is blue, 2 wide, from x 10 to 90 at y 180, under a clip 50 wide. The text sits
		// at 20,120, and a one-pixel grey image is scaled to 40 by 40 at 140,20.
		PdfDocument read = new PdfDocument(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >>"
						+ " /XObject << /Im1 6 0 R >> >> >>",
				ViewerKit.stream("", "q 0 0 50 200 re W n 0 0 1 RG 2 w 10 180 m 90 180 l S Q"
						+ " BT /F1 20 Tf 20 120 Td (Hi) Tj ET q 40 0 0 40 140 20 cm /Im1 Do Q"),
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				ViewerKit.stream("/Type /XObject /Subtype /Image /Width 1 /Height 1 /BitsPerComponent 8 /ColorSpace /DeviceGray", "\0"))),
				null);
		PdfPage page = read.getPageObject(0);
		// the page as the viewer shows it: painting lays the text out
		((Page) page).renderImage(72);
		Vector items = new ContentBuilder(page, new EditSettings()).buildItems(page.getContents());
		PathItem line = (PathItem) items.get(0);
		// A horizontal line has zero height in its operator bounds.
		assertEquals(new Rectangle2D.Double(10, 180, 80, 0), line.getOperator().getBounds());
		Rectangle2D text = ((TextItem) items.get(1)).getBounds();
		assertTrue(text.getX() == 20 && text.getY() < 120 && text.getMaxY() > 130 && text.getMaxX() > 35, text.toString());
		assertEquals(new Rectangle2D.Double(140, 20, 40, 40), ((ShapeItem) items.get(2)).getBounds());

		// 2 wide, the line covers y 19 to 21 of the image; 8 wide, 16 to 24
		assertEquals(2f, line.getScale());
		Vector width = new Vector();
		line.setScale(8, width);
		page.flushContent();
		// y 180 in page space is row 200 - 180 = 20 of the image, so row 23 is painted only at the
		// wider width.
		assertEquals(0x0000FF, colourAt(read, 30, 23));
		undo(width, true);
		page.flushContent();
		assertEquals(0xFFFFFF, colourAt(read, 30, 23));
		undo(width, false);
		page.flushContent();
		assertEquals(0x0000FF, colourAt(read, 30, 23));

		// the clip moves 40 to the right with its item
		Vector clip = new Vector();
		// Only the clip moves, to x 40 through 90; the line stays put, so x 70 of it shows and x
		// 30 is hidden.
		line.applyTransformToClip(AffineTransform.getTranslateInstance(40, 0), clip);
		page.flushContent();
		assertEquals(0xFFFFFF, colourAt(read, 30, 20));
		assertEquals(0x0000FF, colourAt(read, 70, 20));
		undo(clip, true);
		page.flushContent();
		assertEquals(0x0000FF, colourAt(read, 30, 20));
		assertEquals(0xFFFFFF, colourAt(read, 70, 20));
		undo(clip, false);
		page.flushContent();
		assertEquals(0xFFFFFF, colourAt(read, 30, 20));
	}
}
