/*
 * Exercises the viewer's mouse and keyboard tools, text search and printing on a two-page
 * document. Page 1 holds a blue square and the text "Hello viewer"; page 2 holds only "Second
 * viewer page". Each test opens a ViewerKit, loads PDF at fit-width zoom and settles the queue.
 * Tool input is sent as built mouse and key events to the root pane's glass pane, at points placed
 * with kit.onPage in PDF units from the page's top left. Results are read back from the system
 * clipboard, the scroll bars, paintings of components into images, or PNG files written to the
 * directory named by the printer.output.dir property.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.io.EncryptionSettings;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.viewer.LoupeTool;
import com.solvalio.pdf.viewer.SnapshotTool;
import com.solvalio.pdf.viewer.TextSearcher;

/** The tools, find and print on a two-page document with a line of text on each page. */
class ViewerToolsTest {
	/**
	 * Both pages use font object 7. The square spans x 100 to 300 and y 300 to 500 in PDF units
	 * measured upward; from the top of the 792-unit page that is y 292 to 492, which the drag
	 * points below rely on.
	 */
	private static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
			ViewerKit.stream("", "0 0 1 rg 100 300 200 200 re f BT /F1 24 Tf 72 700 Td (Hello viewer) Tj ET"),
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 6 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
			ViewerKit.stream("", "BT /F1 24 Tf 72 700 Td (Second viewer page) Tj ET"),
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

	private ViewerKit kit;
	private PDFViewerBean viewer;

	@BeforeEach
	void open() throws Exception {
		kit = new ViewerKit();
		viewer = kit.viewer;
		viewer.loadPDF(new ByteArrayInputStream(PDF));
		// Fit width fixes the scale from the frame width, so kit.onPage maps to the same pixels on
		// each run.
		SwingUtilities.invokeAndWait(() -> viewer.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
	}

	@AfterEach
	void close() throws Exception {
		kit.close();
	}

	@Test
	void selectCopySnapshotLoupePanZoomAndHand() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Component glass = viewer.getRootPane().getGlassPane();
		SwingUtilities.invokeAndWait(() -> viewer.getSelectToolbar().getjbSelect().doClick());
		// The text's baseline is at 700 from the bottom, 92 from the top, so a drag over y 60 to
		// 100 covers "Hello viewer".
		ViewerKit.drag(glass, kit.onPage(1, 60, 60, glass), kit.onPage(1, 400, 100, glass));
		// Ctrl+C goes to the glass pane's key listeners, which copy the selected text to the
		// system clipboard.
		ViewerKit.key(glass, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		assertTrue(String.valueOf(clipboard.getData(DataFlavor.stringFlavor)).contains("Hello viewer"));

		SwingUtilities.invokeAndWait(() -> viewer.getSelectToolbar().getJbSnapShot().doClick());
		// The rectangle (90, 280) to (320, 510) holds the square (100 to 300 across, 292 to 492
		// down) with a white margin, so the image must have both colours.
		ViewerKit.drag(glass, kit.onPage(1, 90, 280, glass), kit.onPage(1, 320, 510, glass));
		BufferedImage snapshot = (BufferedImage) clipboard.getData(DataFlavor.imageFlavor);
		assertTrue(ViewerKit.has(snapshot, Color.blue) && ViewerKit.has(snapshot, Color.white));

		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().getjbLoupe().doClick());
		// The point (200, 400) lies inside the square, so the loupe's lens must paint blue.
		ViewerKit.move(glass, kit.onPage(1, 200, 400, glass));
		assertTrue(((GlassPane) glass).getTool() instanceof LoupeTool);
		assertTrue(ViewerKit.has(ViewerKit.shot((JComponent) glass), Color.blue), "the lens shows the square");

		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().getjbPanAndZoom().doClick());
		JDialog panZoom = null;
		// The pan and zoom window is found by its title among the showing dialogs.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Pan and Zoom".equals(((JDialog) w).getTitle()))
				panZoom = (JDialog) w;
		assertTrue(panZoom != null && ViewerKit.has(ViewerKit.shot(panZoom.getRootPane()), Color.blue));
		Component preview = panZoom.getContentPane().getComponent(0);
		int top = viewer.getScrollPane().getVerticalScrollBar().getValue();
		// A press 5 pixels above the preview's bottom moves the view frame near the page's end, so
		// the main view must scroll down by more than 200.
		SwingUtilities.invokeAndWait(() -> preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON1_DOWN_MASK, preview.getWidth() / 2, preview.getHeight() - 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(viewer.getScrollPane().getVerticalScrollBar().getValue() > top + 200, "the frame moved down scrolls the pages");

		SwingUtilities.invokeAndWait(() -> {
			viewer.getSelectToolbar().getjbHand().doClick();
			viewer.setZoomMode(PDFViewerBean.ZOOMMODE_NORMAL);
			// At 400% the page is far taller than the view, so a 200-pixel drag can scroll by
			// exactly 200.
			viewer.setScale2D(400);
		});
		int before = viewer.getScrollPane().getVerticalScrollBar().getValue();
		Component pages = viewer.getRootPane().getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			int down = InputEvent.BUTTON1_DOWN_MASK;
			pages.dispatchEvent(new MouseEvent(pages, MouseEvent.MOUSE_PRESSED, 0, down, 300, 400, 1, false, MouseEvent.BUTTON1));
			pages.dispatchEvent(new MouseEvent(pages, MouseEvent.MOUSE_DRAGGED, 0, down, 300, 200, 0, false, MouseEvent.NOBUTTON));
		});
		// Dragging up from y 400 to 200 with the hand moves the scroll bar down by the same 200
		// pixels.
		assertEquals(before + 200, viewer.getScrollPane().getVerticalScrollBar().getValue(), "the hand drags the pages");
	}

	@Test
	void keysWheelAndZoomToolsInAPagedMode() throws Exception {
		Component pages = viewer.getRootPane().getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			viewer.setPageMode(PDFViewerBean.PAGEMODE_SINGLEPAGE);
			viewer.setZoomMode(PDFViewerBean.ZOOMMODE_FITPAGE);
		});
		// Each pair is a key and the page expected after it: Page Down to 2, Home to 1, End to 2,
		// Page Up to 1.
		int[][] keys = { { KeyEvent.VK_PAGE_DOWN, 2 }, { KeyEvent.VK_HOME, 1 }, { KeyEvent.VK_END, 2 }, { KeyEvent.VK_PAGE_UP, 1 } };
		for (int[] key : keys) {
			SwingUtilities.invokeAndWait(() -> pages.dispatchEvent(new KeyEvent(pages, KeyEvent.KEY_PRESSED, 0, 0, key[0], KeyEvent.CHAR_UNDEFINED)));
			assertEquals(key[1], viewer.getPageNumber(), KeyEvent.getKeyText(key[0]));
		}
		// In a paged mode one wheel notch down on page 1 turns to page 2, and one notch up on page
		// 2 turns back.
		wheel(1, 0, 1);
		assertEquals(2, viewer.getPageNumber(), "the wheel turns the page");
		Thread.sleep(400);
		wheel(2, 0, -1);
		assertEquals(1, viewer.getPageNumber());

		SwingUtilities.invokeAndWait(() -> viewer.setScale2D(100));
		// Ctrl with a negative rotation zooms in one step, from 100 to 125.
		wheel(1, InputEvent.CTRL_DOWN_MASK, -1);
		assertEquals(125, viewer.getScale2D(), 0.01, "ctrl+wheel zooms in a step");

		Component glass = viewer.getRootPane().getGlassPane();
		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().getJbMagRect().doClick());
		// The dragged 100 by 100 unit rectangle lies inside the square, so zooming to it leaves
		// blue at the view's centre at over 400%.
		ViewerKit.drag(glass, kit.onPage(1, 150, 350, glass), kit.onPage(1, 250, 450, glass));
		BufferedImage view = ViewerKit.shot((JComponent) viewer.getScrollPane().getViewport());
		assertTrue(viewer.getScale2D() > 400 && view.getRGB(view.getWidth() / 2, view.getHeight() / 2) == Color.blue.getRGB(),
				"the dragged rectangle fills the view");
	}

	/**
	 * Dispatches a wheel event at (100, 100) on the given page view: unit scrolling, 3 units per
	 * notch, the sign of rotation giving the direction.
	 */
	private void wheel(int page, int modifiers, int rotation) throws Exception {
		JComponent view = viewer.getPageView(page);
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseWheelEvent(view, java.awt.event.MouseEvent.MOUSE_WHEEL, 0,
				modifiers, 100, 100, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
	}

	@Test
	void findGoesThroughTheHits() throws Exception {
		// "viewer" occurs once on each page, giving one hit on page 1 and one on page 2.
		SwingUtilities.invokeAndWait(() -> viewer.startTextSearch("viewer"));
		TextSearcher find = ViewerKit.find(viewer.getRootPane(), TextSearcher.class);
		// The searcher is looked for inside the root pane first, then among the showing windows.
		find = find != null ? find : (TextSearcher) findWindow(TextSearcher.class);
		assertEquals("Page 1: hit 1 of 1", find.getStatus().getText());
		// The expected pixel is made by drawing the translucent orange over white in a 1 by 1
		// image, so it matches the blend Java2D gives the marked hit.
		BufferedImage mark = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = mark.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 1, 1);
		g.setColor(new Color(255, 160, 0, 110));
		g.fillRect(0, 0, 1, 1);
		assertTrue(ViewerKit.has(ViewerKit.shot(viewer.getPageView(1)), new Color(mark.getRGB(0, 0))), "the hit is marked");
		TextSearcher f = find;
		SwingUtilities.invokeAndWait(() -> f.findNext());
		assertEquals("Page 2: hit 1 of 1", find.getStatus().getText());
		assertEquals(2, viewer.getPageNumber());
		SwingUtilities.invokeAndWait(() -> f.findPrevious());
		assertEquals(1, viewer.getPageNumber());
		SwingUtilities.invokeAndWait(() -> f.findPrevious());
		// From page 1, Find Previous wraps round to the last hit, on page 2.
		assertEquals("Page 2: hit 1 of 1", find.getStatus().getText(), "the search wraps round");
		SwingUtilities.invokeAndWait(() -> f.search("absent"));
		assertEquals("Text not found.", find.getStatus().getText());
	}

	/**
	 * Returns the first showing window of the type, or null if none shows.
	 */
	private static Window findWindow(Class<?> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	@Test
	void printsEachPageToThePrinterAndKeepsThePermission(@TempDir Path dir) throws Exception {
		// print(null) opens two dialogs in turn, each answered with Print, and writes one PNG per
		// page to dir.
		System.setProperty("printer.output.dir", dir.toString());
		FutureTask<Object> print = ViewerKit.later(() -> {
			viewer.print((PrintSettings) null);
			return null;
		});
		ViewerKit.click(ViewerKit.dialog(), "Print");
		ViewerKit.click(ViewerKit.dialog(), "Print");
		print.get(30, TimeUnit.SECONDS);
		File[] pages = dir.toFile().listFiles((d, name) -> name.endsWith(".png"));
		assertEquals(2, pages.length);
		for (File page : pages)
			assertEquals(page.getName().endsWith("-1.png"), ViewerKit.has(ImageIO.read(page), Color.blue), page.getName());

		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(300, 400);
		// Permission flags 0 with an owner password give a document whose rights the test expects
		// to forbid printing and copying.
		doc.setEncryption(new EncryptionSettings("", "owner", 0, EncryptionSettings.AES_128));
		ByteArrayOutputStream noPrint = new ByteArrayOutputStream();
		doc.saveToStream(noPrint);
		viewer.loadPDF(new ByteArrayInputStream(noPrint.toByteArray()));
		// The refused print throws PDFPermissionException but leaves the loaded document in place.
		assertThrows(PDFPermissionException.class, () -> viewer.print((PrintSettings) null));
		assertNotEquals(null, viewer.getDocument());
		// The snapshot button shows a modal message instead of switching tools, so it is clicked
		// from a worker thread and answered OK.
		FutureTask<Object> snapshot = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(() -> viewer.getSelectToolbar().getJbSnapShot().doClick());
			return null;
		});
		ViewerKit.click(ViewerKit.dialog(), "OK");
		snapshot.get(20, TimeUnit.SECONDS);
		assertFalse(((GlassPane) viewer.getRootPane().getGlassPane()).getTool() instanceof SnapshotTool, "no snapshot without copy rights");
	}

	@Test
	void theDocumentPrintsItsPagesAsTheSettingsSay(@TempDir Path dir) throws Exception {
		// One 306 by 396 page filled blue, so the blue span shows where and at what size the page
		// printed.
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 306 396] /Contents 4 0 R >>",
				ViewerKit.stream("", "0 0 1 rg 0 0 306 396 re f"))), null);
		int[] expanded = printedBlue(doc, new PrintSettings(false, false, true, false), dir.resolve("expanded"));
		int[] centred = printedBlue(doc, new PrintSettings(false, false, false, true), dir.resolve("centred"));
		// The printed image is 612 pixels wide, so at actual size 306 units stay 306 pixels.
		assertEquals(612, expanded[2]);
		assertTrue(expanded[1] - expanded[0] > 450, "enlarged to the margins");
		// last - first + 1 counts the columns inclusively: first 153 and last 458 give 306.
		assertEquals(306, centred[1] - centred[0] + 1, "actual size");
		// Centred means equal margins to within 1 pixel: first 153 and last 458 leave 612 - 1 -
		// 458 = 153 on the right.
		assertEquals(centred[0], 612 - 1 - centred[1], 1, "in the middle of the paper");
	}

	/** The first and last blue column of the printed page, and the paper's width. */
	private static int[] printedBlue(PdfDocument doc, PrintSettings settings, Path out) throws Exception {
		// A new directory per call, so listFiles()[0] is the one page this call printed.
		System.setProperty("printer.output.dir", Files.createDirectory(out).toString());
		doc.printTo(null, settings, null);
		BufferedImage page = ImageIO.read(out.toFile().listFiles()[0]);
		// Scans the middle row; first and last stay -1 if no pixel is exactly blue.
		int y = page.getHeight() / 2, first = -1, last = -1;
		for (int x = 0; x < page.getWidth(); x++)
			if (page.getRGB(x, y) == Color.blue.getRGB()) {
				first = first < 0 ? x : first;
				last = x;
			}
		return new int[] { first, last, page.getWidth() };
	}
}
