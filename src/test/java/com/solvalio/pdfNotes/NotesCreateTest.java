/*
 * Drives a notes bean through its annotation tools with synthetic mouse and key events on a
 * one-page 612 by 792 document, then saves and reopens the file to check where and how each
 * annotation was stored. Coordinates given to the helpers are PDF units from the page's top left,
 * so a saved unrotated y is 792 minus the given one (100 becomes 692). Every test gets a fresh
 * bean, loaded and fitted to width, and all windows are disposed after it. Tests that make tools
 * sticky or change static measurement settings set them back themselves. Several checks go through
 * rendered pixels, counting reds or dark lines, to see what actually shows.
 */
package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.viewer.DefaultSnapshotHandler;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfNotes.drawing.CalibrationDialog;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.settings.CloudTool;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfNotes.settings.PolygonTool;
import com.solvalio.pdfNotes.settings.RubberStampTool;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfNotes.textedit.AnnotationTextArea;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/**
 * Annotations drawn with the toolbar tools on a page, saved and read back, undone and redone (jobs
 * 19, 22), and the measuring kinds after a calibration (job 25).
 */
class NotesCreateTest {
	/**
	 * The page's /Contents and /Font refer to the fourth and fifth bodies, and its text is drawn
	 * at x 72, y 700 in 24-point Helvetica.
	 */
	static final String[] BODIES = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			ViewerKit.stream("", "BT /F1 24 Tf 72 700 Td (Hello World of text) Tj ET"),
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
	static final byte[] PDF = ViewerKit.pdf(BODIES);
	PDFNotesBean bean;

	@BeforeEach
	void open() throws Exception {
		bean = (PDFNotesBean) new ViewerKit(NoDialogNotesBean::new).viewer;
		bean.loadPDF(new ByteArrayInputStream(PDF));
		// Fit-width zoom fixes the scale that at() reads, and settle lets the layout finish before
		// any point is converted.
		SwingUtilities.invokeAndWait(() -> bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
	}

	@AfterEach
	void close() throws Exception {
		// Closing every window, dialogs included, keeps one test's frames and modal leftovers from
		// taking the next test's events.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Scales the PDF point by the page view's scale, adds its insets, then converts to c's
	 * coordinates; at scale 1.5 with a left inset of 10, x 100 becomes 160 pixels in the page
	 * view.
	 */
	Point at(double x, double y, Component c) {
		JComponent page = bean.getPageView(1);
		Insets in = page.getInsets();
		double s = ((LayoutConstants) page).getScale();
		return SwingUtilities.convertPoint(page, new Point((int) (in.left + x * s), (int) (in.top + y * s)), c);
	}

	void draw(JToggleButton tool, double x0, double y0, double x1, double y1) throws Exception {
		SwingUtilities.invokeAndWait(tool::doClick);
		drag(x0, y0, x1, y1);
	}

	/** Drags on the page off the event thread, answering OK to each modal dialog it opens. */
	void drag(double x0, double y0, double x1, double y1) throws Exception {
		// Mouse events go to the glass pane, where the placement tools listen.
		Component glass = bean.getRootPane().getGlassPane();
		// The drag runs off the event thread, so this thread stays free to answer any modal dialog
		// that blocks it.
		FutureTask<Object> drag = ViewerKit.later(() -> {
			ViewerKit.drag(glass, at(x0, y0, glass), at(x1, y1, glass));
			return null;
		});
		while (!drag.isDone()) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					ViewerKit.click((JDialog) w, "OK");
			Thread.sleep(50);
		}
		// get rethrows any failure raised inside the drag.
		drag.get();
		ViewerKit.settle();
	}

	PdfArray savedAnnots(Path dir) throws Exception {
		File out = dir.resolve("a.pdf").toFile();
		bean.saveDocument(out.getPath());
		// Reopening the saved file checks what was written, not the in-memory annotations.
		return (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
	}

	static double[] numbers(Object array) throws Exception {
		return ((PdfArray) array).toDoubleArray();
	}

	/**
	 * Each kind's tool (toolbar command), a drag or click on the page (PDF units from the top left;
	 * the text runs from x 72 at y 700 up), and what the saved annotation holds: its subtype, its
	 * Rect (x0 y0 x1 y1, '-' for a side not checked) and the kind's own key.
	 */
	@ParameterizedTest
	@CsvSource({ "Note, 200, 150, 200, 150, Text, 200 - - 642, C",
			"FreeText, 100, 100, 200, 150, FreeText, 100 642 200 692, DA",
			"TypeWriter, 100, 100, 100, 100, FreeText, 100 - - 704, IT=/FreeTextTypewriter",
			"Callout, 100, 100, 200, 150, FreeText, 94 - - 698, IT=/FreeTextCallout",
			"Highlight, 80, 70, 250, 100, Highlight, 72 - - -, QuadPoints",
			"Underline, 80, 70, 250, 100, Underline, 72 - - -, QuadPoints",
			"StrikeOut, 80, 70, 250, 100, StrikeOut, 72 - - -, QuadPoints",
			"Squiggly, 80, 70, 250, 100, Squiggly, 72 - - -, QuadPoints",
			"StrikeOutTextEdit, 80, 70, 250, 100, StrikeOut, 72 - - -, IRT",
			"Caret, 80, 70, 250, 100, Caret, 253 706 263 716, C",
			"StampApproved, 300, 400, 300, 400, Stamp, - - - -, Name=/Approved",
			"Image, 300, 400, 300, 400, Stamp, - - - -, AP",
			"Link, 80, 70, 250, 100, Link, 80 692 250 722, BS",
			"AttachFileAnnot, 300, 400, 300, 400, FileAttachment, 300 - - 392, Name=/PushPin",
			"Sound, 300, 400, 300, 400, Sound, 300 - - 392, Name=/Speaker",
			"Signature, 80, 70, 250, 100, Widget, 80 692 250 722, FT=/Sig" })
	void eachKindDrawnWithItsToolIsSavedWhereDrawn(String command, double x0, double y0, double x1, double y1, String subtype,
			String rect, String key, @TempDir Path dir) throws Exception {
		// A command missing from the toolbar tree gives null and is sent to the bean as an action
		// command instead.
		AbstractButton tool = button(bean.getAnnotToolbar(), command);
		// invokeLater rather than invokeAndWait: the image and attachment tools open a modal file
		// chooser that would block this thread.
		SwingUtilities.invokeLater(() -> {
			if (tool != null)
				tool.doClick();
			else
				bean.actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, command.intern()));
		});
		// the image stamp and the file attachment ask for their file first
		File attached = dir.resolve(command.equals("Image") ? "stamp.png" : "attached.txt").toFile();
		// A new RGB image is all black, and its 5:1 sides give the stamp height asserted below.
		if (command.equals("Image"))
			ImageIO.write(new BufferedImage(1500, 300, BufferedImage.TYPE_INT_RGB), "png", attached);
		if (command.equals("AttachFileAnnot"))
			Files.write(attached.toPath(), "attached bytes".getBytes(StandardCharsets.ISO_8859_1));
		// The file exists only for the two commands that wrote one, so every other command skips
		// the chooser.
		if (attached.exists()) {
			JFileChooser chooser = ViewerKit.find(ViewerKit.dialog(), JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(attached);
				chooser.approveSelection();
			});
		}
		// A drag that starts and ends at the same point acts as a click.
		drag(x0, y0, x1, y1);
		PdfArray annots = savedAnnots(dir);
		PdfDictionary a = null;
		// If several annotations share the subtype, the last one in /Annots is checked.
		for (int i = 0; i < annots.size(); i++)
			if (("/" + subtype).equals(String.valueOf(((PdfDictionary) annots.get(i)).get("Subtype"))))
				a = (PdfDictionary) annots.get(i);
		assertNotNull(a, command + " saves a " + subtype + ": " + annots);
		double[] r = numbers(a.get("Rect"));
		String[] want = rect.split(" ");
		// Each side is compared within 2.5 units; for the Note row "200 - - 642", x0 is 200 and y1
		// is 792 - 150.
		for (int i = 0; i < 4; i++)
			if (!want[i].equals("-"))
				assertEquals(Double.parseDouble(want[i]), r[i], 2.5, command + " Rect " + a.get("Rect"));
		if (subtype.equals("Stamp")) {
			// centred on the click at its natural size: a named stamp 40 high, an image too wide for
			// the page shrunk to 90% of its width
			assertEquals(300, (r[0] + r[2]) / 2, 1, "the stamp's centre x: " + a.get("Rect"));
			// The click at y 400 from the top is 792 - 400 = 392 in page units.
			assertEquals(392, (r[1] + r[3]) / 2, 1, "the stamp's centre y: " + a.get("Rect"));
			boolean image = command.equals("Image");
			// The image is shrunk to 612 × 0.9 = 550.8 wide, so its 5:1 shape makes it 110.16
			// high.
			assertEquals(image ? 612 * 0.9 : new StampAnnotation("Approved", null).getRectangle().getWidth(), r[2] - r[0], 1, "its width");
			assertEquals(image ? 612 * 0.9 / 5 : 40, r[3] - r[1], 1, "its height");
		}
		if (command.equals("Image")) {
			PdfStreamObject form = (PdfStreamObject) ((PdfDictionary) a.get("AP")).get("N");
			PdfDictionary im = (PdfDictionary) ((PdfDictionary) ((PdfDictionary) form.get("Resources")).get("XObject")).get("Im0");
			assertEquals("/Image", String.valueOf(im.get("Subtype")), "the appearance draws the image");
			assertEquals(1500, im.get("Width").intValue());
			// The stamp is the only annotation on the page, so index 0 finds it; its pixel must be
			// opaque black like the source image.
			StampAnnotation back = (StampAnnotation) new PdfDocument(dir.resolve("a.pdf").toString(), null).getIPage(0).getAnnotations().get(0);
			assertEquals(0xff000000, ((BufferedImage) back.createImage(1, 0, 0)).getRGB(30, 15), "read back, it paints its (black) image");
		}
		if (command.equals("AttachFileAnnot")) {
			PdfDictionary fs = (PdfDictionary) a.get("FS");
			assertEquals("attached.txt", fs.get("F").getText());
			PdfStreamObject file = (PdfStreamObject) ((PdfDictionary) fs.get("EF")).get("F");
			assertEquals("attached bytes", new String(file.getDecodedData(), StandardCharsets.ISO_8859_1), "the file is embedded");
		}
		// "IT=/FreeTextTypewriter" yields the key and the value it must print as; a bare key like
		// "DA" is only checked for presence.
		String[] kv = key.split("=");
		assertNotNull(a.get(kv[0]), command + " saves /" + kv[0]);
		if (kv.length > 1)
			assertEquals(kv[1], String.valueOf(a.get(kv[0])));
		if (command.equals("Callout")) {
			double[] cl = numbers(a.get("CL"));
			assertEquals(100, cl[0], 2.5, "the callout's arrow starts where the drag did: " + a.get("CL"));
			// The drag started at y 100, which is 692 in page units.
			assertEquals(692, cl[1], 2.5, "the callout's arrow starts where the drag did: " + a.get("CL"));
		}
	}

	/**
	 * The keys typed after a text box, callout or typewriter is placed go into it, not to the
	 * toolbar's page field; a typewriter grows along its line as typed.
	 */
	@ParameterizedTest
	@CsvSource({ "FreeText, 250", "Callout, 250", "TypeWriter, 100" })
	void keysTypedAfterATextIsPlacedGoIntoIt(String command, double x1) throws Exception {
		SwingUtilities.invokeAndWait(button(bean.getAnnotToolbar(), command)::doClick);
		// For x1 250 this drags from (100, 300) to (250, 350); for the typewriter at 100 it is a
		// click at (100, 300).
		drag(100, 300, x1, 300 + (x1 - 100) / 3);
		Component editor = null;
		// Polls up to 50 times, 100 ms apart, until the focus owner is a text component inside the
		// page view, the sign that typing reaches the new annotation.
		for (int i = 0; i < 50 && !(editor instanceof JTextComponent && SwingUtilities.isDescendingFrom(editor, bean.getPageView(1))); i++, Thread.sleep(100))
			editor = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		assertTrue(editor instanceof JTextComponent && SwingUtilities.isDescendingFrom(editor, bean.getPageView(1)), "the keys go to " + editor);
		String typed = "Typed along its line";
		for (char ch : typed.toCharArray()) {
			Component to = editor;
			// KEY_TYPED events are dispatched straight to the editor on the event thread, one per
			// character.
			SwingUtilities.invokeAndWait(() -> to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch)));
		}
		// Choosing the select tool ends editing, so the typed text is stored in the annotation
		// before it is read.
		SwingUtilities.invokeAndWait(bean.getSelectToolbarNotes().getjbObjectSelect()::doClick);
		List<?> all = bean.getDocument().getIPage(0).getAnnotations();
		// The newest annotation is the last in the page's list.
		FreeTextAnnotation ft = (FreeTextAnnotation) all.get(all.size() - 1);
		assertEquals(typed, ft.getContents());
		FontRenderContext frc = new FontRenderContext(null, true, true);
		if (command.equals("TypeWriter")) {
			assertEquals(1, ft.wrapText(typed, frc, false, null).size(), "the text on one line");
			// The box must be at least as wide as the text and less than two lines high, so it
			// grew along its line rather than wrapping.
			assertTrue(ft.getRectangle().getWidth() >= ft.getFont().getStringBounds(typed, frc).getWidth() && ft.getRectangle().getHeight() < 2 * ft.getLineHeight(), "the box along the line: " + ft.getRectangle());
		}
	}

	/** A tool made sticky stays selected after use: two clicks place two notes, three stamps of one size. */
	@Test
	void aStickyToolPlacesOneAnnotationPerClick(@TempDir Path dir) throws Exception {
		// Stickiness is static and outlives the test, hence the reset in finally.
		StickyNoteTool.setToolSticky(true);
		RubberStampTool.setToolSticky(true);
		try {
			SwingUtilities.invokeAndWait(bean.getAnnotToolbar().getjbNote()::doClick);
			drag(100, 100, 100, 100);
			drag(300, 300, 300, 300);
			SwingUtilities.invokeAndWait(bean.getAnnotToolbar().getJmiAddStampApproved()::doClick);
			for (int i = 0; i < 3; i++)
				drag(100 + 150 * i, 500, 100 + 150 * i, 500);
			PdfArray annots = savedAnnots(dir);
			// Two notes and three stamps; the stamps follow the notes at indexes 2 to 4.
			assertEquals(5, annots.size());
			for (int i = 2; i < 5; i++) {
				double[] r = numbers(((PdfDictionary) annots.get(i)).get("Rect"));
				assertEquals(new StampAnnotation("Approved", null).getRectangle().getWidth(), r[2] - r[0], 1, "each stamp is as wide as one placed alone");
				assertEquals(40, r[3] - r[1], 1, "and as high");
			}
		} finally {
			StickyNoteTool.setToolSticky(false);
			RubberStampTool.setToolSticky(false);
		}
	}

	/** The component as it shows on its page. */
	static BufferedImage picture(Component c) throws Exception {
		// The shot is of the parent and is cropped to the component's bounds, which are in the
		// parent's coordinates.
		return ViewerKit.shot((JComponent) c.getParent()).getSubimage(c.getX(), c.getY(), c.getWidth(), c.getHeight());
	}

	/** The box of the picture's pixels of the colour (masked), inset pixels in from its edges. */
	static Rectangle pixels(BufferedImage img, int inset, int mask, int rgb) {
		// x of -1 marks that nothing matched yet; if no pixel matches, this empty box is returned.
		Rectangle box = new Rectangle(-1, -1, 0, 0);
		for (int y = inset; y < img.getHeight() - inset; y++)
			for (int x = inset; x < img.getWidth() - inset; x++)
				if ((img.getRGB(x, y) & mask) == rgb)
					box = box.x < 0 ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
		return box;
	}

	static Rectangle red(Component c, int inset) throws Exception {
		// The mask keeps the top two bits of each channel, so a match needs red of 192 or more and
		// green and blue below 64.
		return pixels(picture(c), inset, 0xc0c0c0, 0xc00000);
	}

	/** How many rows (or columns) of the component's picture are more than half dark. */
	static int darkLines(Component c, boolean rows) throws Exception {
		BufferedImage img = picture(c);
		int lines = 0, n = rows ? img.getHeight() : img.getWidth(), length = rows ? img.getWidth() : img.getHeight();
		for (int i = 0; i < n; i++) {
			int dark = 0;
			for (int j = 0; j < length; j++)
				dark += (img.getRGB(rows ? j : i, rows ? i : j) & 0x808080) == 0 ? 1 : 0;
			// Integer division: for a length of 21 a line needs at least 11 dark pixels.
			lines += dark > length / 2 ? 1 : 0;
		}
		return lines;
	}

	/** The component of the annotation of the subtype on the first page, once the page shows it. */
	static WidgetComponent shown(PDFViewerBean viewer, String subtype) throws Exception {
		// Polls up to 50 times, sleeping and settling after each pass over the page's components,
		// and fails with the subtype if none shows.
		for (int i = 0; i < 50; i++, Thread.sleep(100), ViewerKit.settle())
			for (Component c : viewer.getPageView(1).getComponents())
				if (c instanceof WidgetComponent && ((WidgetComponent) c).getAnnotation().getSubtype().equals(subtype))
					return (WidgetComponent) c;
		throw new AssertionError(subtype);
	}

	/**
	 * On a /Rotate 90 page (x, y from the top left as shown: the page point (y, x)) each kind is
	 * drawn where the mouse went, upright, live and read back in the viewer.
	 */
	@Test
	void onATurnedPageEachKindIsDrawnUprightWhereTheMouseWent(@TempDir Path dir) throws Exception {
		// The same document with /Rotate 90 on its page.
		bean.loadPDF(new ByteArrayInputStream(ViewerKit.pdf(BODIES[0], BODIES[1], BODIES[2].replace("/Parent", "/Rotate 90 /Parent"), BODIES[3], BODIES[4])));
		SwingUtilities.invokeAndWait(() -> bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
		AnnotToolbar t = bean.getAnnotToolbar();
		SwingUtilities.invokeAndWait(t.getJmiAddStampApproved()::doClick);
		// Shown (300, 200) is the page point (200, 300), which the stamp's Rect centre is checked
		// against below.
		drag(300, 200, 300, 200);
		draw(t.getjbNote(), 100, 100, 100, 100);
		draw(t.getjbFreeText(), 200, 400, 350, 450);
		// The box is clicked at (275, 425), the middle of its drag, and its shown top left is
		// (200, 400).
		typeInPlace(shown(bean, "FreeText"), 275, 425, 200, 400);
		// the text runs down from y 72 at x 700, its top to the right
		draw(t.getjbTextHighlight(), 722, 80, 692, 250);
		Map<String, PdfDictionary> a = save(dir);
		assertEquals(90, a.get("Stamp").get("Rotate").intValue(), "the stamp turned against the page");
		double[] r = numbers(a.get("Stamp").get("Rect"));
		assertEquals(200, (r[0] + r[2]) / 2, 2);
		assertEquals(300, (r[1] + r[3]) / 2, 2);
		// The drag from (200, 400) to (350, 450) as shown gives a page Rect of x 400 to 450 and y
		// 200 to 350.
		near("free text", a.get("FreeText"), "Rect", 400, 200, 450, 350);
		assertEquals("Typed words", a.get("FreeText").get("Contents").getString(), "typed where the text was clicked");
		// one quad, its top left along the text first
		near("highlight", a.get("Highlight"), "QuadPoints", 72, 717, 258, 717, 72, 695, 258, 695);

		// A plain viewer reading the saved file must show the same things as the live bean, so
		// both run through the loop.
		PDFViewerBean viewer = new ViewerKit().viewer;
		viewer.loadPDF(dir.resolve("drawn.pdf").toString());
		ViewerKit.settle();
		for (PDFViewerBean v : new PDFViewerBean[] { bean, viewer }) {
			Component stamp = shown(v, "Stamp");
			double s = ((LayoutConstants) v.getPageView(1)).getScale();
			assertEquals(300, stamp.getBounds().getCenterX() / s, 3, "the stamp where clicked");
			assertEquals(200, stamp.getBounds().getCenterY() / s, 3, "the stamp where clicked");
			// The free text is inset 4 pixels so that its border is not counted.
			Rectangle red = red(stamp, 0), text = red(shown(v, "FreeText"), 4);
			// Red pixels more than three times wider than high mean the label reads across the
			// screen, not up it.
			assertTrue(red.width > 3 * red.height, "the stamp upright: " + red);
			assertTrue(text.width > 3 * text.height, "the free text upright: " + text);
			// More dark rows than dark columns means the note icon's lines run horizontally.
			assertTrue(darkLines(shown(v, "Text"), true) > darkLines(shown(v, "Text"), false), "the note's lines run across");
		}
		// find marks the word where it shows
		SwingUtilities.invokeAndWait(() -> viewer.startTextSearch("text"));
		// The found word's mark is detected by its colour, compared under the mask 0xf0f0f0.
		Rectangle mark = pixels(ViewerKit.shot(viewer.getPageView(1)), 0, 0xf0f0f0, 0xf0d090);
		double s = ((LayoutConstants) viewer.getPageView(1)).getScale();
		assertEquals(706, mark.getCenterX() / s, 4, "the word found: " + mark);
		assertEquals(278, mark.getCenterY() / s, 6, "the word found: " + mark);
		// a text field turned against the page (/MK /R 90) shows its value upright
		viewer.loadPDF(new ByteArrayInputStream(ViewerKit.pdf(BODIES[0].replace(" >>", " /AcroForm << /Fields [4 0 R] /DR << /Font << /Helv 5 0 R >> >> >> >>"), BODIES[1],
				"<< /Type /Page /Parent 2 0 R /Rotate 90 /MediaBox [0 0 612 792] /Annots [4 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (f) /V (Field value) /DA (/Helv 18 Tf 1 0 0 rg) /Rect [100 300 140 500] /MK << /R 90 >> >>", BODIES[4])));
		Rectangle value = red(shown(viewer, "Widget"), 0);
		assertTrue(value.width > 3 * value.height, "the field's value upright: " + value);
		// an image pasted turns against the page, keeping its sides as shown
		new DefaultSnapshotHandler().snapshotTaken(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		SwingUtilities.invokeAndWait(bean::paste);
		List<?> all = bean.getDocument().getIPage(0).getAnnotations();
		Rectangle2D pasted = ((Annotation2) all.get(all.size() - 1)).getRectangle();
		// Shown twice as wide as high, it is stored in page space twice as high as wide.
		assertEquals(2, pasted.getHeight() / pasted.getWidth(), 0.05, "the pasted image: " + pasted);
		// saved, its Rect lies where it shows (shown x, y are the page's y, x)
		Rectangle at = ((Annotation2) all.get(all.size() - 1)).getComponent().getBounds();
		double k = ((LayoutConstants) bean.getPageView(1)).getScale();
		r = numbers(save(dir).get("Stamp").get("Rect"));
		// On this page the shown y maps to the page's x and the shown x to its y.
		assertEquals(at.getCenterY() / k, (r[0] + r[2]) / 2, 2, "the pasted image's Rect x");
		assertEquals(at.getCenterX() / k, (r[1] + r[3]) / 2, 2, "the pasted image's Rect y");
		// a callout's text box turns with the page, and its editor too
		draw(t.getjbCallOut(), 200, 400, 350, 450);
		all = bean.getDocument().getIPage(0).getAnnotations();
		CalloutAnnotation co = (CalloutAnnotation) all.get(all.size() - 1);
		// The left and top arguments are taken from the rectangle's y and x, swapped for the
		// turned page.
		typeInPlace((WidgetComponent) co.getComponent(), 400, 440, co.getRectangle().getY() + co.getInnerRect().getY(), co.getRectangle().getX() + co.getInnerRect().getX());
	}

	/** Double-clicks the box at x, y, clicks before the o of "Typed ords" (its text box's top left at left, top) and types w. */
	void typeInPlace(WidgetComponent box, double x, double y, double left, double top) throws Exception {
		// With the select tool active, a double-click opens the box's editor.
		SwingUtilities.invokeAndWait(bean.getSelectToolbarNotes().getjbObjectSelect()::doClick);
		mouse(box, MouseEvent.MOUSE_CLICKED, at(x, y, box), 2);
		AnnotationTextArea editor = ViewerKit.find(box, AnnotationTextArea.class);
		SwingUtilities.invokeAndWait(() -> editor.setText("Typed ords"));
		FreeTextAnnotation ft = (FreeTextAnnotation) box.getAnnotation();
		Point p = at(left + ft.getTextX(0) + ft.getFont().getStringBounds("Typed ", new FontRenderContext(null, true, true)).getWidth(), top + ft.getLineY(0) + ft.getLineHeight() / 2, editor);
		mouse(editor, MouseEvent.MOUSE_PRESSED, p, 1);
		mouse(editor, MouseEvent.MOUSE_RELEASED, p, 1);
		Rectangle caret = editor.modelToView(editor.getCaretPosition());
		// The caret must be within 5 pixels of the click, and its height must span the click's y.
		assertTrue(Math.abs(caret.x - p.x) < 5 && caret.y < p.y && p.y < caret.getMaxY(), "the caret shows on the clicked character: " + caret + p);
		SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'w')));
		// Typing 'w' at the caret turns "Typed ords" into "Typed words" only if the click set the
		// caret between them.
		assertEquals("Typed words", ft.getContents(), "typed where the text was clicked");
	}

	static AbstractButton button(Container c, String command) {
		// Stamp entries sit in the stamps menu and are searched there first.
		if (c instanceof AnnotToolbar)
			for (Component item : ((AnnotToolbar) c).getJmAddStamps().getComponents())
				if (item instanceof AbstractButton && command.equals(((AbstractButton) item).getActionCommand()))
					return (AbstractButton) item;
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand()))
				return (AbstractButton) child;
			// Depth-first; a child's subtree that holds the command is searched a second time to
			// return the button.
			if (child instanceof Container && button((Container) child, command) != null)
				return button((Container) child, command);
		}
		return null;
	}

	@Test
	void aSquareDrawnWithTheToolIsSavedWhereDrawnAndUndoes(@TempDir Path dir) throws Exception {
		AnnotToolbar t = bean.getAnnotToolbar();
		draw(t.getjbSquare(), 100, 100, 200, 150);
		File out = dir.resolve("a.pdf").toFile();
		bean.saveDocument(out.getPath());
		PdfDocument doc = new PdfDocument(out.getPath(), null);
		PdfArray annots = (PdfArray) doc.getPageObject(0).getPageDictionary().get("Annots");
		assertEquals(1, annots.size());
		PdfDictionary square = (PdfDictionary) annots.get(0);
		assertEquals("Square", String.valueOf(square.get("Subtype")).replace("/", ""));
		PdfArray rect = (PdfArray) square.get("Rect");
		// The drag (100, 100) to (200, 150) gives x 100 to 200 and y 792 - 150 = 642 to 792 - 100
		// = 692.
		double[] drag = { 100, 642, 200, 692 };
		for (int i = 0; i < 4; i++)
			assertEquals(drag[i], Double.parseDouble(String.valueOf(rect.get(i))), 2, "the Rect covers the drag: " + rect);

		// The page is fetched once, before undo, and the same object is checked after undo and
		// redo.
		com.solvalio.pdf.dom.IPDFPage page = bean.getDocument().getIPage(0);
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		assertEquals(0, ((com.solvalio.pdf.document.Page) page).getAnnotations().size(), "undo takes the square away");
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().redo());
		assertEquals(1, ((com.solvalio.pdf.document.Page) page).getAnnotations().size(), "redo puts it back");
	}

	void mouse(Component c, int id, Point p, int count) throws Exception {
		// The button-down mask is set only for press and drag events.
		int mods = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		// Move and drag events report no button, as the real ones do.
		int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, count, false, button)));
	}

	/** Clicks the points one by one (PDF units from the top left), double-clicking the last. */
	void clicks(JToggleButton tool, double... xy) throws Exception {
		SwingUtilities.invokeAndWait(tool::doClick);
		Component glass = bean.getRootPane().getGlassPane();
		// xy holds x, y pairs; each point is moved to and then clicked.
		for (int i = 0; i < xy.length; i += 2) {
			Point p = at(xy[i], xy[i + 1], glass);
			mouse(glass, MouseEvent.MOUSE_MOVED, p, 0);
			// The last point gets a second press, release and click with a count of 2, a
			// double-click.
			for (int n = 1; n <= (i == xy.length - 2 ? 2 : 1); n++) {
				mouse(glass, MouseEvent.MOUSE_PRESSED, p, n);
				mouse(glass, MouseEvent.MOUSE_RELEASED, p, n);
				mouse(glass, MouseEvent.MOUSE_CLICKED, p, n);
			}
		}
		ViewerKit.settle();
	}

	/** The annotations of the saved file, by /Subtype and /IT (when it has one). */
	Map<String, PdfDictionary> save(Path dir) throws Exception {
		// Each call overwrites drawn.pdf in the directory.
		File out = dir.resolve("drawn.pdf").toFile();
		bean.saveDocument(out.getPath());
		PdfArray annots = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		Map<String, PdfDictionary> byKind = new HashMap<String, PdfDictionary>();
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary a = (PdfDictionary) annots.get(i);
			Object it = a.get("IT");
			// Keys look like "Line LineArrow" or "Circle"; two annotations of one kind share a
			// key, and the later one is kept.
			byKind.put(name(a.get("Subtype")) + (it != null ? " " + name(it) : ""), a);
		}
		return byKind;
	}

	static String name(Object o) {
		// Removes slashes and brackets, so "[/None /ClosedArrow]" becomes "None ClosedArrow".
		return String.valueOf(o).replaceAll("[/\\[\\]]", "").trim();
	}

	static void near(String what, PdfDictionary a, String key, double... expected) throws Exception {
		// Brackets become spaces before the split, so an array's numbers line up with expected;
		// the count must match and each number be within 2.
		String v = String.valueOf(a.get(key)).replaceAll("[\\[\\]]", " ").trim();
		String[] got = v.split("\\s+");
		assertEquals(expected.length, got.length, what + " /" + key + " " + v);
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], Double.parseDouble(got[i]), 2, what + " /" + key + " " + v);
	}

	@Test
	void eachDrawnKindIsSavedWithItsGeometry(@TempDir Path dir) throws Exception {
		AnnotToolbar t = bean.getAnnotToolbar();
		// The line from (50, 50) to (150, 100) is stored as L 50 742 150 692.
		draw(t.getjbLine(), 50, 50, 150, 100);
		draw(t.getjbArrow(), 50, 150, 150, 200);
		draw(t.getjbCircle(), 300, 50, 400, 100);
		clicks(t.getjbPolygon(), 300, 150, 400, 150, 350, 220);
		clicks(t.getjbCloud(), 450, 150, 550, 150, 500, 220);
		clicks(t.getjbPolyline(), 300, 300, 400, 300, 350, 370);
		draw(t.getjbPencil(), 450, 300, 550, 350);
		// The pencil commits its stroke after its timer fires, so the wait covers that delay.
		Thread.sleep(300 + PencilTool.getTimerDelay());
		ViewerKit.settle();

		Map<String, PdfDictionary> a = save(dir);
		// Seven different keys, one for each tool used.
		assertEquals(7, a.size(), a.keySet().toString());
		near("line", a.get("Line"), "L", 50, 742, 150, 692);
		assertEquals("None None", name(a.get("Line").get("LE")));
		near("arrow", a.get("Line LineArrow"), "L", 50, 642, 150, 592);
		assertEquals("None ClosedArrow", name(a.get("Line LineArrow").get("LE")).replaceAll("[\\[\\]]", "").trim());
		near("circle", a.get("Circle"), "Rect", 300, 692, 400, 742);
		// a double-click ends the shape on its last point; a polygon repeats its first point
		near("polygon", a.get("Polygon"), "Vertices", 300, 642, 400, 642, 350, 572, 350, 572, 300, 642);
		near("polyline", a.get("PolyLine"), "Vertices", 300, 492, 400, 492, 350, 422, 350, 422);
		PdfDictionary cloud = a.get("Polygon PolygonCloud");
		near("cloud", cloud, "Vertices", 450, 642, 550, 642, 500, 572, 500, 572, 450, 642);
		assertEquals("C", name(((PdfDictionary) cloud.get("BE")).get("S")));
		// the stroke is drawn in page space, one unit inside the box the pencil covered
		near("pencil", a.get("Ink"), "InkList", 451, 493, 501, 468, 551, 443);
	}

	@Test
	void aPlacementToolPaintsTheShapeWhileItIsDrawn() throws Exception {
		SwingUtilities.invokeAndWait(bean.getAnnotToolbar().getjbPencil()::doClick);
		Component glass = bean.getRootPane().getGlassPane();
		// The press and drag have no release, so the stroke is still in progress when the shot is
		// taken.
		mouse(glass, MouseEvent.MOUSE_PRESSED, at(100, 300, glass), 1);
		mouse(glass, MouseEvent.MOUSE_DRAGGED, at(200, 350, glass), 0);
		ViewerKit.settle();
		java.awt.image.BufferedImage img = ViewerKit.shot(bean.getRootPane());
		int reddish = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (new java.awt.Color(img.getRGB(x, y)).getRed() > 200 && new java.awt.Color(img.getRGB(x, y)).getGreen() < 100)
					reddish++;
		assertTrue(reddish > 50, "the red stroke shows before it is committed: " + reddish);
	}

	@Test
	void aStickyToolStartsEachShapeAfresh(@TempDir Path dir) throws Exception {
		PolygonTool.setToolSticky(true);
		CloudTool.setToolSticky(true);
		PencilTool.setToolSticky(true);
		try {
			AnnotToolbar t = bean.getAnnotToolbar();
			clicks(t.getjbPolygon(), 300, 250, 400, 250, 350, 320);
			// The new button has no listeners, so clicking it leaves the sticky tool active and
			// the points start a second shape.
			clicks(new JToggleButton(), 300, 350, 400, 350, 350, 420);
			clicks(t.getjbCloud(), 50, 450, 150, 450, 100, 520);
			clicks(new JToggleButton(), 50, 550, 150, 550, 100, 620);
			draw(t.getjbPencil(), 450, 300, 550, 350);
			Thread.sleep(300 + PencilTool.getTimerDelay());
			Component glass = bean.getRootPane().getGlassPane();
			// A second pencil stroke with no tool selected again.
			ViewerKit.drag(glass, at(450, 400, glass), at(550, 450, glass));
			Thread.sleep(300 + PencilTool.getTimerDelay());
			ViewerKit.settle();
		} finally {
			PolygonTool.setToolSticky(false);
			CloudTool.setToolSticky(false);
			PencilTool.setToolSticky(false);
		}
		File out = dir.resolve("sticky.pdf").toFile();
		bean.saveDocument(out.getPath());
		PdfArray annots = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		// Two each of polygon, cloud and stroke; the second ones at indexes 1, 3 and 5 must hold
		// only their own points.
		assertEquals(6, annots.size());
		// The second polygon's points (300, 350) and (350, 420) become y 442 and 372.
		near("second polygon", (PdfDictionary) annots.get(1), "Vertices", 300, 442, 400, 442, 350, 372, 350, 372, 300, 442);
		near("second cloud", (PdfDictionary) annots.get(3), "Vertices", 50, 242, 150, 242, 100, 172, 100, 172, 50, 242);
		near("second stroke", (PdfDictionary) annots.get(5), "InkList", 451, 393, 501, 368, 551, 343);
	}

	/** The reddish pixels from a to b. */
	static int reds(java.awt.image.BufferedImage img, Point a, Point b) {
		int n = 0;
		// Both corners are included; a pixel counts when its red is above 150 and its green and
		// blue are below 110.
		for (int y = a.y; y <= b.y; y++)
			for (int x = a.x; x <= b.x; x++) {
				java.awt.Color c = new java.awt.Color(img.getRGB(x, y));
				n += c.getRed() > 150 && c.getGreen() < 110 && c.getBlue() < 110 ? 1 : 0;
			}
		return n;
	}

	static boolean red(java.awt.image.BufferedImage img, Point p) {
		// Looks in the 5 by 5 pixels centred on p.
		return reds(img, new Point(p.x - 2, p.y - 2), new Point(p.x + 2, p.y + 2)) > 0;
	}

	/**
	 * A callout shows the arrow along CL and the box at RD's inner rectangle, not at the Rect's
	 * edge, a cloud shows and a stamp's label fills its box: as drawn, read back, and flattened
	 * into the page (drawn from their appearances).
	 */
	@Test
	void aCalloutCloudAndStampLookReadBackAndFlattenedAsDrawn(@TempDir Path dir) throws Exception {
		clicks(bean.getAnnotToolbar().getjbCloud(), 300, 300, 400, 300, 350, 370);
		draw(bean.getAnnotToolbar().getjbCallOut(), 100, 100, 200, 150);
		SwingUtilities.invokeAndWait(button(bean.getAnnotToolbar(), "StampApproved")::doClick);
		drag(450, 100, 450, 100);
		Map<String, PdfDictionary> saved = save(dir);
		PdfDictionary a = saved.get("FreeText FreeTextCallout");
		double[] stamp = numbers(saved.get("Stamp").get("Rect"));
		double[] rect = numbers(a.get("Rect")), rd = numbers(a.get("RD")), cl = numbers(a.get("CL"));
		// Halfway between the Rect's bottom and top, shifted by RD's second and fourth entries,
		// then turned into top-left units by 792 minus.
		double midY = 792 - (rect[1] + rect[3] + rd[1] - rd[3]) / 2;
		// The probes are the middle of CL's second segment, the inner box's right edge, one unit
		// inside the Rect's right edge, the cloud's bounding corners and a band inside the stamp.
		double[][] xy = { { (cl[2] + cl[4]) / 2, 792 - (cl[3] + cl[5]) / 2 }, { rect[2] - rd[2], midY }, { rect[2] - 1, midY }, { 300, 300 }, { 400, 370 },
				{ stamp[0] * 0.18 + stamp[2] * 0.82, 792 - stamp[3] * 0.7 - stamp[1] * 0.3 }, { stamp[2] - 8, 792 - stamp[3] * 0.3 - stamp[1] * 0.7 } };
		// The first pass saves flat.pdf at its end, so the order of the names matters: flat.pdf
		// exists only once the live pass is done.
		for (String file : new String[] { "notes view", "drawn.pdf", "flat.pdf" }) {
			ViewerKit kit = file.endsWith(".pdf") ? new ViewerKit() : null;
			PDFViewerBean v = kit != null ? kit.viewer : bean;
			if (kit != null)
				kit.viewer.loadPDF(dir.resolve(file).toString());
			ViewerKit.settle();
			java.awt.image.BufferedImage img = ViewerKit.shot(v);
			Point[] p = new Point[7];
			for (int i = 0; i < 7; i++)
				p[i] = kit != null ? kit.onPage(1, xy[i][0], xy[i][1], v) : at(xy[i][0], xy[i][1], v);
			assertTrue(reds(img, p[3], p[4]) > 100, file + ": the cloud shows");
			assertTrue(red(img, p[0]), file + ": the arrow runs along CL");
			assertTrue(red(img, p[1]), file + ": the box's edge is at RD's inner rectangle");
			assertFalse(red(img, p[2]), file + ": no box at the Rect's edge");
			assertTrue(reds(img, p[5], p[6]) > 10, file + ": the stamp's label fills its box, centred");
			// Only the live pass goes on to flatten; the others close their viewer.
			if (kit != null) {
				kit.close();
				continue;
			}
			java.util.List<?> all = ((com.solvalio.pdf.document.Page) bean.getDocument().getIPage(0)).getAnnotations();
			com.solvalio.pdf.annotations.AnnotationComponent[] views = new com.solvalio.pdf.annotations.AnnotationComponent[all.size()];
			for (int i = 0; i < views.length; i++)
				views[i] = (com.solvalio.pdf.annotations.AnnotationComponent) ((com.solvalio.pdf.annotations.widgets.Annotation2) all.get(i)).getComponent();
			// All annotation components are selected and flattened into the page, then saved for
			// the last pass.
			SwingUtilities.invokeAndWait(() -> {
				bean.getAnnotationManager().selectAnnotationComponents(views);
				((com.solvalio.pdfNotes.callout.SelectionActions) bean.getAnnotationManager()).flattenAnnotations();
			});
			bean.saveDocument(dir.resolve("flat.pdf").toString());
		}
	}

	@Test
	void theMeasurementOptionsMenuIsBuiltBeforeTheDialogShows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			com.solvalio.pdfNotes.drawing.MeasurementDialog m = com.solvalio.pdfNotes.drawing.MeasurementDialog.create(null);
			assertEquals(3, m.getOptionsMenu().getComponentCount(), "snap, separator, shift");
			assertFalse(m.getOptionsMenu().isVisible());
		});
	}

	@Test
	void aCalibratedScaleMeasuresDistancePerimeterAndArea(@TempDir Path dir) throws Exception {
		// The setting is static and stays off for later tests in this JVM.
		DistanceTool.setShowCalibrateMessage(false);
		SwingUtilities.invokeAndWait(bean::startMeasurementCalibration);
		Component glass = bean.getRootPane().getGlassPane();
		// a line of 144 points is said to be 10 cm
		ViewerKit.later(() -> {
			ViewerKit.drag(glass, at(100, 400, glass), at(244, 400, glass));
			return null;
		});
		JDialog d = ViewerKit.dialog();
		assertTrue(d instanceof CalibrationDialog);
		SwingUtilities.invokeAndWait(() -> {
			((CalibrationDialog) d).getUnitField().setText("10");
			((CalibrationDialog) d).getUnitCombo().setSelectedItem("cm");
			((CalibrationDialog) d).getOkButton().doClick();
		});
		ViewerKit.settle();
		// 10 cm over 144 points gives a ratio of about 0.0694 cm per point.
		assertEquals(10 / 144.0, MeasurementController.getScaleRatio(), 0.002);

		AnnotToolbar t = bean.getAnnotToolbar();
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(bean).setSize(1000, 800)); // the window of the README's start
		ViewerKit.settle();
		SwingUtilities.invokeAndWait(t.getjbDistance()::doClick);
		ViewerKit.settle();
		MeasurementController readOut = (MeasurementController) bean.getClientProperty("DimensionController");
		java.awt.Rectangle r = readOut.getDialog().getBounds();
		int grey = readOut.getDialog().getContentPane().getBackground().getRGB(), shown = 0;
		// Captures the read-out's screen area every 100 ms for up to 5 seconds, until at least
		// half its pixels have the dialog's background colour.
		for (long end = System.currentTimeMillis() + 5000; shown < r.width * r.height / 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
			java.awt.image.BufferedImage screen = new java.awt.Robot().createScreenCapture(r);
			shown = 0;
			for (int i = 0; i < r.width * r.height; i++)
				shown += screen.getRGB(i % r.width, i / r.width) == grey ? 1 : 0;
		}
		assertTrue(shown >= r.width * r.height / 2, "the read-out shows above the window: " + shown);
		com.solvalio.pdfNotes.drawing.MeasurementDialog m = readOut.getDialog();
		String scale = m.getScaleInputField().getText() + " " + m.getScaleUnitsCombo().getSelectedItem() + " = " + m.getPrecisionInputField().getText() + " " + m.getPrecisionCombo().getSelectedItem();
		// One inch is 72 points, and 72 × 10 / 144 gives the 5 cm expected.
		assertTrue(scale.matches("1 in = 5(\\.\\d{1,4})? cm") && scale.equals(m.getResultLabel().getText()), "the read-out shows the scale as set: " + scale + ", " + m.getResultLabel().getText());
		JComponent view = bean.getPageView(1);
		Rectangle page = view.getVisibleRect();
		page.setLocation(view.getLocationOnScreen().x + page.x, view.getLocationOnScreen().y + page.y);
		// The read-out's screen bounds must not overlap the visible part of the page.
		assertFalse(r.intersects(page), "the read-out " + r + " leaves the page " + page + " free");
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(bean).setSize(900, 700)); // the page at the zoom the sizes below are drawn at
		ViewerKit.settle();
		// 72 points at 10/144 cm each measure 5 cm.
		drag(100, 100, 172, 100);
		String distance = readOut.getDialog().getDistanceValueLabel().getText();
		assertEquals(5, Double.parseDouble(distance.replace(" cm", "")), 0.05, "the read-out shows the distance: " + distance);
		Dimension fit = readOut.getDialog().getPreferredSize(), size = readOut.getDialog().getSize();
		assertTrue(size.width >= fit.width && size.height >= fit.height, "the read-out window is big enough to read: " + size);
		// Two legs of 72 points, 144 in all, make 10 cm; the path is not closed back to its start.
		clicks(t.getjbPerimeter(), 100, 200, 172, 200, 172, 272);
		assertEquals("10.00 cm", readOut.getDialog().getPerimeterValueLabel().getText(), "the read-out shows the perimeter");
		// The right triangle with 72-point legs covers 2592 square points, and 2592 × (10/144)² =
		// 12.5 cm².
		clicks(t.getjbArea(), 300, 200, 372, 200, 372, 272);
		assertEquals("12.50 cm\u00b2", readOut.getDialog().getAreaValueLabel().getText(), "the read-out shows the area");

		Map<String, PdfDictionary> a = save(dir);
		for (String kind : new String[] { "Line LineDimension", "PolyLine PolyLineDimension", "Polygon PolygonDimension" }) {
			// Each measured kind stores its conversion factor /C and units /U in the first /X
			// entry of its /Measure dictionary.
			PdfDictionary x = (PdfDictionary) ((PdfArray) ((PdfDictionary) a.get(kind).get("Measure")).get("X")).get(0);
			assertEquals(10 / 144.0, Double.parseDouble(String.valueOf(x.get("C"))), 0.002, kind);
			assertTrue(String.valueOf(x.get("U")).contains("cm"), kind + " " + x);
		}
		near("distance", a.get("Line LineDimension"), "L", 100, 692, 172, 692);
		// Sets the static scale display to 1 in, as the read-out showed it above, so later tests
		// don't inherit the calibration.
		DistanceTool.setDefaultScaleDisplayValue("1");
		DistanceTool.setDefaultScaleDisplayUnits("in");
	}
}
