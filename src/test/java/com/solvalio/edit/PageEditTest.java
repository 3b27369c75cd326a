package com.solvalio.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.Color;
import java.awt.Graphics2D;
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
		assertEquals(new Rectangle2D.Double(10, 140, 50, 50), square.getBounds());
		assertEquals(Color.red, square.defaultFillColor());

		Vector edits = new Vector();
		square.setColor(Color.green, true, edits);
		page.flushContent();
		assertEquals(0x00FF00, colourAt(read, 35, 35));

		for (int i = edits.size() - 1; i >= 0; i--)
			((AbstractEdit) edits.get(i)).undo();
		page.flushContent();
		assertEquals(0xFF0000, colourAt(read, 35, 35));
	}
}
