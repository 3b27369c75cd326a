/*
 * Tests content editing at the operator level. Content-stream text is parsed into a Vector of
 * operators, single operators are wrapped as PathItem or TextItem, and colour, line-width and clip
 * edits are checked by the operators they insert or remove. Edits record AbstractEdit entries in a
 * Vector the caller passes in, and undoing them from last to first must bring the list back to its
 * original size. The clip tests run ClipPathUpdater over items, and one of them saves, reloads and
 * renders the page to see the clip take effect.
 */
package com.solvalio.edit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SetLineWidth;
import com.solvalio.pdf.content.operators.SetRgbColor;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ContentEditTest {

	/**
	 * ISO-8859-1 maps each character to one byte, so the operator text reaches the parser
	 * unchanged.
	 */
	private static Vector parse(String content) throws Exception {
		ContentParser parser = new ContentParser(new AppearanceContext(null), new ElementContext(), null);
		parser.parse(content.getBytes(StandardCharsets.ISO_8859_1));
		return parser.getOperators();
	}

	/**
	 * Wraps the paint operator at the given index in a PathItem with fixed 100 by 100 bounds and a
	 * stub context. The stub has no resources and returns a label name unchanged, so the item can
	 * be edited without a page.
	 */
	private static PathItem item(Vector ops, int index) {
		ContentContext page = new ContentContext() {
			public AppearanceContext getResources() {
				return null;
			}

			public String createLabel(String name) {
				return name;
			}

			public void removeLabel(String label) {
			}
		};
		return new PathItem((PathPaint) ops.get(index), new Rectangle2D.Double(0, 0, 100, 100), page, ops, new Vector(),
				new EditSettings());
	}

	@Test
	void recolourAndLineWidthInsertOperatorsThatUndoRemoves() throws Exception {
		// Path construction is folded into its paint operator, so after q, cm, rg and w the B
		// painting the rectangle sits at index 4.
		Vector ops = parse("q 2 0 0 2 0 0 cm 1 0 0 rg 3 w 0 0 10 10 re B Q 0 0 1 1 re f");
		int size = ops.size();
		PathItem path = item(ops, 4);
		// The mask drops the alpha byte, leaving the red set by 1 0 0 rg.
		assertEquals(0xFF0000, path.defaultFillColor().getRGB() & 0xFFFFFF);

		Vector edits = new Vector();
		path.setColor(Color.blue, true, edits);
		// The operator is looked up again because the inserted colour operator shifted it from
		// index 4.
		int at = ops.indexOf(path.getOperator());
		assertTrue(ops.get(at - 1) instanceof SetRgbColor);
		assertArrayEquals(new float[] { 0, 0, 1 }, ((SetRgbColor) ops.get(at - 1)).getRgb());
		// the Q right after the item brings the old colour back, so no reset is written
		assertTrue(ops.get(at + 1) instanceof RestoreState);
		assertEquals(0x0000FF, path.defaultFillColor().getRGB() & 0xFFFFFF);

		// a width of 3 under a scale of 2 shows as 6; setting 10 writes 5
		assertEquals(6f, path.getScale());
		path.setScale(10f, edits);
		assertEquals(5f, ((SetLineWidth) ops.get(ops.indexOf(path.getOperator()) - 1)).getWidth());
		assertEquals(10f, path.getScale());

		// Undoing from the last edit to the first lets each undo find the list as its own edit
		// left it.
		for (int i = edits.size() - 1; i >= 0; i--)
			((AbstractEdit) edits.get(i)).undo();
		assertEquals(size, ops.size());
	}

	@Test
	void resettingAnAppliedPatternColourTakesItsOperatorOutAgain() throws Exception {
		Vector ops = parse("/Pattern cs /P1 scn 0 0 10 10 re f");
		int size = ops.size();
		// The last operator is the f. Applying the pattern colour state writes one operator, and
		// resetting it takes that same one out.
		PathItem path = item(ops, size - 1);
		Vector edits = new Vector();
		path.applyColorState(false, edits);
		assertEquals(size + 1, ops.size());
		path.resetColorState(false, edits);
		assertEquals(size, ops.size());
	}

	@Test
	void itemsOutsideTheirClipGetTheirOwnClip() throws Exception {
		Vector ops = parse("q 0 0 5 5 re W n 0 0 10 10 re f Q");
		// The clip rectangle is its own operator at index 1, between q and the path's paint at
		// index 2; the path's 100 by 100 bounds reach past the 5 by 5 clip.
		PathItem path = item(ops, 2);
		Vector items = new Vector();
		items.add(path);
		ClipPathUpdater.updateClipPaths(ops, items);
		int at = ops.indexOf(path.getOperator());
		assertTrue(ops.get(at - 2) instanceof BeginText);
		assertTrue(ops.get(at - 1) instanceof ClipRect);
		assertTrue(ops.get(at + 1) instanceof RestoreState);
		// The inserted ClipRect carries the original 0,0,5,5 rectangle, so the path is still cut
		// where it was before.
		assertEquals(new Rectangle2D.Double(0, 0, 5, 5), ((ClipRect) ops.get(at - 1)).getPath().getBounds2D());
	}

	@Test
	void textInsideItsClipGetsNoClipOfItsOwn() throws Exception {
		Vector ops = parse("q 0 0 300 300 re W n BT /F1 12 Tf 1 0 0 1 20 20 Tm (Hello) Tj ET Q");
		Vector items = new Vector();
		// The text item's bounds equal the 300 by 300 clip, so it lies wholly inside it.
		items.add(new TextItem((TextOperator) ops.get(5), new Rectangle2D.Double(0, 0, 300, 300), null, ops, items, new EditSettings()));
		ClipPathUpdater.updateClipPaths(ops, items);
		// only the clip is stripped: no q/clip/Q lands inside the BT..ET
		assertEquals(7, ops.size());
	}

	@Test
	void textCrossingItsClipIsClippedAroundItsTextObject() throws Exception {
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				ViewerKit.stream("", "q 0 0 60 200 re W n BT /F1 20 Tf 20 120 Td (Hello) Tj ET Q"),
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")), null);
		PdfPage page = doc.getPageObject(0);
		Vector ops = page.getContents();
		// ContentBuilder makes the items straight from the page, and flushContent writes the
		// changed operator list back into the page before the save.
		ClipPathUpdater.updateClipPaths(ops, new ContentBuilder(page, new EditSettings()).buildItems(ops));
		page.flushContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		Page read = (Page) new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null).getPageObject(0);
		// q, the clip, then the whole BT..ET, then Q
		Vector again = read.getContents();
		int bt = 0;
		// Scans to the first ClipPath; the operators around it are then checked by their offset
		// from it.
		while (!(again.get(bt) instanceof ClipPath))
			bt++;
		assertTrue(again.get(bt - 1) instanceof ClipRect && again.get(bt - 2) instanceof BeginText);
		assertTrue(again.get(bt + 4) instanceof EndText && again.get(bt + 5) instanceof RestoreState);
		// the text draws up to the clip's edge and no further
		BufferedImage image = read.renderImage(72);
		// At 72 dpi one pixel is one point and image rows run down from the top, so the baseline
		// at y 120 of the 200-high page is row 80. Rows 60 to 79 hold the glyphs; columns 20 to 59
		// lie inside the 60-wide clip, and 61 to 119 lie outside it.
		assertTrue(dark(image, 20, 60, 60, 80) && !dark(image, 61, 60, 120, 80));
	}

	/**
	 * Looks only at the low byte, the blue channel, which is under 128 for dark pixels; the end
	 * coordinates are excluded, and it returns at the first hit.
	 */
	private static boolean dark(BufferedImage image, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((image.getRGB(x, y) & 0xFF) < 128)
					return true;
		return false;
	}

	@Test
	void aLineWidthSetOnOneItemEndsWithIt() throws Exception {
		Vector ops = parse("0 0 10 10 re S 20 20 m 30 30 l S");
		// The next path's operator is kept as an object because setScale inserts a width operator
		// and shifts the indices after it.
		Object next = ops.get(1);
		PathItem first = item(ops, 0);
		first.setScale(4f, new Vector());
		assertEquals(4f, first.getScale());
		// the next path keeps the default width
		assertEquals(1f, item(ops, ops.indexOf(next)).getScale());
	}
}
