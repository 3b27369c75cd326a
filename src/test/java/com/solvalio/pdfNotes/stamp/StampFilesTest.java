/*
 * Tests stamp files. A stamp page's size, units, background and transparency must survive
 * exportStamp and loadStamp, and a zip without the stamp entries must fail with an IOException. A
 * stamp drawn in StampNotesBean with the square and free text tools is exported, imported with
 * importFdf, placed on a page in a PDFNotesBean, saved, and read back in a separate viewer. The
 * helpers show, at and red are shared by these steps: at maps page units to glass pane points, and
 * red tests screenshot pixels there.
 */
package com.solvalio.pdfNotes.stamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StampFilesTest {
	@TempDir
	Path dir;

	@Test
	void aSavedStampLoadsWithItsSizeBackgroundAndTransparency() throws Exception {
		PdfDocument doc = new PdfDocument();
		StampPage page = new StampPage(doc, 200, 100);
		page.setUnits("Inches");
		page.setBackgroundColor(new Color(10, 20, 30));
		page.setTransparency(40);
		doc.appendPage(page);
		File file = dir.resolve("test.stamp").toFile();

		StampFiles.exportStamp(doc, page, file);
		PdfDocument loaded = StampFiles.loadStamp(file.getPath());

		StampPage back = (StampPage) loaded.getIPage(0);
		assertEquals(200, back.getDisplayWidth(), 0.001);
		assertEquals(100, back.getDisplayHeight(), 0.001);
		assertEquals("Inches", back.getUnits());
		assertEquals(new Color(10, 20, 30), back.getBackgroundColor());
		assertEquals(40, back.getTransparency());
	}

	@Test
	void aZipWithoutTheStampEntriesIsRejected() throws Exception {
		File file = dir.resolve("bad.stamp").toFile();
		// A well-formed zip whose only entry is named "other", so the failure comes from the
		// missing stamp entries and not from a broken archive.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("other"));
			out.write(1);
			out.closeEntry();
		}
		assertThrows(IOException.class, () -> StampFiles.loadStamp(file.getPath()));
	}

	/** The bean in a window, showing the document fitted to its width. */
	static <B extends PDFNotesBean> B show(B bean) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(bean);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
		return bean;
	}

	/** The point (x, y) of the page (PDF units from its top left, the page w wide) on the glass pane. */
	static Point at(PDFNotesBean bean, double w, double x, double y) {
		// s is the view's inner width over the page width: a 612-point page in an 800-pixel view
		// with no insets gives s ≈ 1.307, so (300, 300) maps to (392, 392) before the conversion
		// to the glass pane.
		JComponent page = bean.getPageView(1);
		Component glass = bean.getRootPane().getGlassPane();
		Insets in = page.getInsets();
		double s = (page.getWidth() - in.left - in.right) / w;
		return SwingUtilities.convertPoint(page, new Point((int) (in.left + x * s), (int) (in.top + y * s)), glass);
	}

	/** Whether the shot is red within 3 pixels left or right of p. */
	static boolean red(BufferedImage shot, Point p) {
		boolean red = false;
		for (int dx = -3; dx <= 3; dx++) {
			Color c = new Color(shot.getRGB(p.x + dx, p.y));
			red |= c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100;
		}
		return red;
	}

	@Test
	void aStampDrawnInTheDesignerIsSavedLoadedAndPlacedOnAPage() throws Exception {
		// The finally disposes every window both beans opened, even when an assertion fails.
		try {
			PdfDocument doc = new PdfDocument();
			StampPage page = new StampPage(doc, 200, 100);
			doc.appendPage(page);
			StampNotesBean designer = show(new StampNotesBean());
			SwingUtilities.invokeAndWait(() -> {
				designer.setDocument(doc);
				designer.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH);
			});
			ViewerKit.settle();
			SwingUtilities.invokeAndWait(designer.getAnnotToolbar().getjbSquare()::doClick);
			Component glass = designer.getRootPane().getGlassPane();
			// Square from (20, 10) to (180, 45) on the 200 by 100 stamp; the text box below goes
			// from (20, 55) to (180, 90).
			ViewerKit.drag(glass, at(designer, 200, 20, 10), at(designer, 200, 180, 45));
			ViewerKit.settle();
			SwingUtilities.invokeAndWait(designer.getAnnotToolbar().getjbFreeText()::doClick);
			ViewerKit.drag(glass, at(designer, 200, 20, 55), at(designer, 200, 180, 90));
			ViewerKit.settle();
			File file = dir.resolve("drawn.stamp").toFile();
			StampFiles.exportStamp((PdfDocument) designer.getDocument(), page, file);
			assertEquals(2, StampFiles.loadStamp(file.getPath()).getPageObject(0).getAnnotations().size(), "the square and the text box come back");

			PDFNotesBean notes = show(new PDFNotesBean());
			notes.loadPDF(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>")));
			SwingUtilities.invokeAndWait(() -> notes.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
			ViewerKit.settle();
			// importFdf builds the stamp with the notes document's resource manager; after
			// startEdit, the move and the zero-length drag at page (300, 300) place it there.
			StampAnnotation stamp = StampFiles.importFdf(file.getPath(), new Hashtable(), (ElementContext) notes.getDocument().getResourceManager());
			SwingUtilities.invokeAndWait(() -> notes.startEdit(stamp, false, false));
			Component glass2 = notes.getRootPane().getGlassPane();
			ViewerKit.move(glass2, at(notes, 612, 300, 300));
			ViewerKit.drag(glass2, at(notes, 612, 300, 300), at(notes, 612, 300, 300));
			ViewerKit.settle();
			// on screen before the save, the placed stamp shows the square's red side, not the red frame of a DRAFT stamp
			JComponent placedView = notes.getPageView(1);
			BufferedImage onScreen = ViewerKit.shot(placedView);
			// Centred at (300, 300), the stamp spans x 200 to 400 and y 250 to 350, so the square
			// lies at y 260 to 295 with its left side at x 220. The point (202, 300) falls between
			// the square and the text box, where a DRAFT frame would be red.
			Point side = SwingUtilities.convertPoint(glass2, at(notes, 612, 220, 277), placedView);
			Point frame = SwingUtilities.convertPoint(glass2, at(notes, 612, 202, 300), placedView);
			assertTrue(red(onScreen, side) && !red(onScreen, frame), "the placed stamp shows as drawn");
			File out = dir.resolve("stamped.pdf").toFile();
			notes.saveDocument(out.getPath());
			PdfArray annots = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
			PdfDictionary placed = (PdfDictionary) annots.get(0);
			assertEquals("/Stamp", String.valueOf(placed.get("Subtype")));
			PdfArray rect = (PdfArray) placed.get("Rect");
			// Rect's x2 minus x1 is the width in points, expected to be 200 within 2.
			assertEquals(200, Double.parseDouble(String.valueOf(rect.get(2))) - Double.parseDouble(String.valueOf(rect.get(0))), 2, "the stamp keeps its size");
			// read back, the stamp (page x 200 to 400, y 250 to 350) shows the square's and the text box's red left sides
			ViewerKit viewer = new ViewerKit();
			viewer.viewer.loadPDF(out.getPath());
			ViewerKit.settle();
			JComponent view = viewer.viewer.getPageView(1);
			BufferedImage shot = ViewerKit.shot(view);
			// Rows 277 and 322 cross the square (y 260 to 295) and the text box (y 305 to 340) at
			// their left side, x 220.
			for (double y : new double[] { 277, 322 }) {
				assertTrue(red(shot, viewer.onPage(1, 220, y, view)), "a red side at y " + y);
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					w.dispose();
			});
		}
	}
}
