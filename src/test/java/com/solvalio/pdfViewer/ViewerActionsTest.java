/*
 * Runs each kind of PDF action through a PDFViewerBean and checks its visible effect. pdf builds
 * the document from object bodies, with one bookmark per ACTIONS entry and the local
 * HttpReceiver's address as the submit target. run selects a bookmark row and presses Enter. The
 * single test steps through the bookmarks in order, and several checks depend on earlier steps:
 * NextPage starts from page 1, PrevPage from page 3, and the submitted value is the one ResetForm
 * restored.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.ui.LinkAnnotationView;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;

import hosts.http.HttpReceiver;

/**
 * Each action kind, run from a bookmark of a three-page document with a text field, a layer, a
 * link that runs a script and a page that runs one when it is opened.
 */
class ViewerActionsTest {
	/**
	 * Entry i becomes the action of bookmark i, and %URL% is replaced by pdf's argument.
	 */
	private static final String[] ACTIONS = { "/S /GoTo /D [7 0 R /Fit]", "/S /Named /N /FirstPage",
			"/S /Named /N /NextPage", "/S /Named /N /LastPage", "/S /Named /N /PrevPage", "/S /JavaScript /JS (getField\\('name'\\).value = 'scripted';)",
			"/S /ResetForm", "/S /Hide /T (name)", "/S /Hide /T (name) /H false", "/S /SetOCGState /State [/OFF 10 0 R]",
			"/S /SubmitForm /Flags 4 /F << /FS /URL /F (%URL%) >>", "/S /Launch /F (one.pdf)",
			"/S /GoToR /F (two.pdf) /D [1 /Fit]" };

	private static byte[] pdf(String url) {
		// Twelve fixed objects plus one bookmark per action makes 25 with thirteen actions;
		// bodies[k] is object k+1.
		String[] bodies = new String[12 + ACTIONS.length];
		StringBuilder items = new StringBuilder();
		bodies[0] = "<< /Type /Catalog /Pages 2 0 R /Outlines 11 0 R /AcroForm << /Fields [9 0 R] >>"
				+ " /OCProperties << /OCGs [10 0 R] /D << /ON [10 0 R] >> >> >>";
		bodies[1] = "<< /Type /Pages /Kids [3 0 R 5 0 R 7 0 R] /Count 3 >>";
		for (int p = 0; p < 3; p++) {
			// Page p is object 3+2p at index 2+2p, and its content stream, object 4+2p, follows
			// it, so the pages are 3, 5 and 7. Page 1 carries the widget, the link and the layer
			// resource; page 2 carries an open action that sets the field.
			bodies[2 + 2 * p] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (4 + 2 * p) + " 0 R"
					+ (p == 0 ? " /Annots [9 0 R 12 0 R] /Resources << /Properties << /L1 10 0 R >> >>" : "")
					+ (p == 1 ? " /AA << /O << /S /JavaScript /JS (getField\\('name'\\).value = 'page 2';) >> >>" : "") + " >>";
			// Only page 1 draws anything: a red square marked as content of layer L1, which the
			// resources map to object 10.
			bodies[3 + 2 * p] = ViewerKit.stream("", p == 0 ? "/OC /L1 BDC 1 0 0 rg 100 100 200 200 re f EMC" : "");
		}
		bodies[8] = "<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (Bob) /DV (Default) /Rect [100 600 300 630] /P 3 0 R >>";
		bodies[9] = "<< /Type /OCG /Name (Red) >>";
		for (int i = 0; i < ACTIONS.length; i++) {
			// Bookmark i is object 13+i, linked to its neighbours; bookmark 0 is 13 with Next 14
			// and no Prev, and the last is 25 with Prev 24 and no Next.
			int n = 13 + i;
			bodies[n - 1] = "<< /Title (" + i + ") /Parent 11 0 R" + (i > 0 ? " /Prev " + (n - 1) + " 0 R" : "")
					+ (i < ACTIONS.length - 1 ? " /Next " + (n + 1) + " 0 R" : "") + " /A << "
					+ ACTIONS[i].replace("%URL%", url) + " >> >>";
			items.append(n).append(" 0 R ");
		}
		// First 13, Last 12+13 = 25, Count 13.
		bodies[10] = "<< /Type /Outlines /First 13 0 R /Last " + (12 + ACTIONS.length) + " 0 R /Count " + ACTIONS.length + " >>";
		bodies[11] = "<< /Type /Annot /Subtype /Link /Rect [100 100 300 130] /A << /S /JavaScript /JS (getField\\('name'\\).value = 'linked';) >> >>";
		return ViewerKit.pdf(bodies);
	}

	private static void run(ViewerKit kit, int bookmark) throws Exception {
		JTree tree = ((BookmarkViewPanel) kit.viewer.getBookmarkPanel()).getBookmarkTree();
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(bookmark));
		// The bookmarks form a flat list, so the row index equals the index into ACTIONS.
		ViewerKit.key(tree, KeyEvent.VK_ENTER, 0);
		ViewerKit.settle();
	}

	@Test
	void bookmarksRunEveryActionKind(@TempDir Path dir) throws Exception {
		HttpReceiver server = new HttpReceiver();
		Files.write(dir.resolve("doc.pdf"), pdf(server.getURL() + "submit"));
		// As the later page-count checks show, ViewerNavigationTest.pdf(n) gives a file of n
		// pages.
		Files.write(dir.resolve("one.pdf"), ViewerNavigationTest.pdf(1));
		Files.write(dir.resolve("two.pdf"), ViewerNavigationTest.pdf(2));
		ViewerKit kit = new ViewerKit();
		PDFViewerBean viewer = kit.viewer;
		viewer.setIncrementalLoad(false);
		try {
			viewer.loadPDF(dir.resolve("doc.pdf").toString());
			FormField2 field = (FormField2) viewer.getAcroForm().getField("name");
			LinkAnnotationView link = ViewerKit.find(viewer.getPageView(1), LinkAnnotationView.class);
			// A button-1 release inside the link view triggers the link's JavaScript action.
			SwingUtilities.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
			assertEquals("linked", field.getValue(), "a link's JavaScript");
			run(kit, 0);
			assertEquals(3, viewer.getPageNumber(), "GoTo");
			run(kit, 1);
			assertEquals(1, viewer.getPageNumber(), "FirstPage");
			run(kit, 2);
			assertEquals(2, viewer.getPageNumber(), "NextPage");
			// Moving from page 1 to page 2 runs page 2's open action.
			assertEquals("page 2", field.getValue(), "page open action");
			run(kit, 3);
			assertEquals(3, viewer.getPageNumber(), "LastPage");
			run(kit, 4);
			assertEquals(2, viewer.getPageNumber(), "PrevPage");
			run(kit, 5);
			assertEquals("scripted", field.getValue(), "JavaScript");
			run(kit, 6);
			// ResetForm restores the field's default value, DV.
			assertEquals("Default", field.getValue(), "ResetForm");
			Widget widget = (Widget) field.getWidgets().get(0);
			run(kit, 7);
			assertTrue(widget.isHidden(), "Hide");
			run(kit, 8);
			assertFalse(widget.isHidden(), "Show");
			run(kit, 9);
			assertFalse(viewer.getDocument().getLayer(0).isVisible(), "SetOCGState");
			run(kit, 10);
			assertEquals(1, server.getRequests().size(), "SubmitForm");
			// The submission carries the reset value, Default, because ResetForm ran earlier.
			assertTrue(new String(server.getRequests().get(0).body, "ISO-8859-1").contains("name=Default"));
			run(kit, 11);
			// one.pdf was written beside doc.pdf and has one page, so the viewer now shows it.
			assertEquals(1, viewer.getPageCount(), "Launch opens the PDF file");
			// Reloaded so that bookmark 12 is available again.
			viewer.loadPDF(dir.resolve("doc.pdf").toString());
			run(kit, 12);
			assertEquals(2, viewer.getPageCount(), "GoToR");
			// Destination [1 /Fit] is page index 1, shown as page number 2.
			assertEquals(2, viewer.getPageNumber());
		} finally {
			// finally closes the kit and the receiver even when an assertion fails.
			kit.close();
			server.stop();
		}
	}
}
