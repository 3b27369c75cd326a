/*
 * Checks the viewer's side panes, namely thumbnails, bookmarks, comments, layers and attachments,
 * against one two-page document built from object bodies. Each test opens a fresh ViewerKit, loads
 * PDF and settles the event queue; close() disposes every window. Actions that open a modal dialog
 * run on their own thread through ViewerKit.later. The test thread meanwhile finds the dialog with
 * ViewerKit.dialog(), answers it, and waits on the task with a timeout. The helpers export() and
 * print() wrap that pattern for menu items; the tests compare the files they write with the
 * expected text.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.panels.bookmarks.AttachmentPane;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTreePanel;
import com.solvalio.pdfViewer.panels.bookmarks.ExportButton;
import com.solvalio.pdfViewer.panels.bookmarks.LayerPane;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbnailPane;

/** The side panes on a document with an outline, a comment, a layer and an attachment. */
class ViewerPanesTest {
	/**
	 * Object map: 1 catalog, 2 page tree, 3 and 4 page 1 and its content, 5 and 6 page 2 and its
	 * content, 7 outline root, 8 the layer, 9 and 10 the attachment's file spec and data. Then 11
	 * the comment, 12 and 14 the bookmark and its child, 13 the font, 15 a reply and 16 a
	 * review-state reply to 11. Bookmark 12 has /Count -1, which marks it closed in PDF, so the
	 * tree first shows one row. Page 1's red square is drawn inside the marked-content section
	 * tied to layer L1 (object 8).
	 */
	static final byte[] PDF = ViewerKit.pdf(
			"<< /Type /Catalog /Pages 2 0 R /Outlines 7 0 R /OCProperties << /OCGs [8 0 R] /D << /ON [8 0 R] /Order [8 0 R] >> >>"
					+ " /Names << /EmbeddedFiles << /Names [(notes.txt) 9 0 R] >> >> >>",
			"<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Annots [11 0 R 15 0 R 16 0 R]"
					+ " /Resources << /Font << /F1 13 0 R >> /Properties << /L1 8 0 R >> >> >>",
			ViewerKit.stream("", "/OC /L1 BDC 1 0 0 rg 100 400 200 200 re f EMC BT /F1 24 Tf 72 700 Td (Hello viewer) Tj ET"),
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 6 0 R >>",
			ViewerKit.stream("", "0 0 1 rg 100 400 200 200 re f"),
			"<< /Type /Outlines /First 12 0 R /Last 12 0 R /Count 1 >>",
			"<< /Type /OCG /Name (Red layer) >>",
			"<< /Type /Filespec /F (notes.txt) /EF << /F 10 0 R >> >>",
			ViewerKit.stream("/Type /EmbeddedFile", "attached text"),
			"<< /Type /Annot /Subtype /Text /Rect [300 700 320 720] /Contents (First comment) /T (Tester) /M (D:20240301120000) /P 3 0 R >>",
			"<< /Title (Second page) /Parent 7 0 R /Dest [5 0 R /Fit] /First 14 0 R /Last 14 0 R /Count -1 >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
			"<< /Title (Back to the first) /Parent 12 0 R /Dest [3 0 R /Fit] >>",
			"<< /Type /Annot /Subtype /Text /Rect [300 700 320 720] /Contents (A reply) /T (Replier) /IRT 11 0 R /P 3 0 R >>",
			"<< /Type /Annot /Subtype /Text /Rect [300 700 320 720] /Contents (Accepted) /T (Reviewer) /IRT 11 0 R"
					+ " /State (Accepted) /StateModel (Review) /P 3 0 R >>");

	private ViewerKit kit;
	private PDFViewerBean viewer;

	@BeforeEach
	void open() throws Exception {
		kit = new ViewerKit();
		viewer = kit.viewer;
		viewer.loadPDF(new ByteArrayInputStream(PDF));
		// Lets events queued by loading, such as pane updates, run before a test reads the panes.
		ViewerKit.settle();
	}

	@AfterEach
	void close() throws Exception {
		kit.close();
	}

	@Test
	void thumbnailsBookmarksAndCommentsFollowAndDriveThePages() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ThumbnailPane thumbs = (ThumbnailPane) viewer.getThumbnailPanel();
			assertEquals(2, thumbs.getThumbList().getModel().getSize());
			// Thumbnail selection drives the page (index 1 is page 2), and setPage drives the
			// selection back (page 1 is index 0).
			thumbs.getThumbList().setSelectedIndex(1);
			assertEquals(2, viewer.getPageNumber());
			viewer.setPage(1);
			assertEquals(0, thumbs.getThumbList().getSelectedIndex());
		});

		// Row 0 is the only row, since the closed bookmark hides its child.
		JTree bookmarks = ((BookmarkViewPanel) viewer.getBookmarkPanel()).getBookmarkTree();
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, bookmarks.getRowCount());
			assertEquals("Second page", bookmarks.getPathForRow(0).getLastPathComponent().toString());
			bookmarks.setSelectionRow(0);
		});
		// ViewerKit.key hands the key straight to the tree's key listeners, so Enter runs the
		// selected bookmark's destination, page 2.
		ViewerKit.key(bookmarks, KeyEvent.VK_ENTER, 0);
		assertEquals(2, viewer.getPageNumber());

		CommentTreePanel comments = (CommentTreePanel) viewer.getCommentPanel();
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(comments.isEmpty());
			JTree tree = comments.getCommentTree();
			comments.expandAll();
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < tree.getRowCount(); i++)
				rows.append(tree.getPathForRow(i).getLastPathComponent()).append('|');
			assertTrue(rows.toString().contains("Text"), rows.toString());
		});
	}

	@Test
	void bookmarkAndCommentPanesRunExportPrintAndSearch(@TempDir Path dir) throws Exception {
		BookmarkViewPanel pane = (BookmarkViewPanel) viewer.getBookmarkPanel();
		JTree bookmarks = pane.getBookmarkTree();
		SwingUtilities.invokeAndWait(() -> {
			// Expand All shows the child, giving 2 rows; Collapse All hides it again, leaving 1.
			pane.getExpandButton().doClick();
			assertEquals(2, bookmarks.getRowCount());
			pane.getCollapseButton().doClick();
			assertEquals(1, bookmarks.getRowCount());
			bookmarks.setSelectionRow(0);
			Rectangle r = bookmarks.getRowBounds(0);
			// The click lands 5 pixels inside the row's bounds, so it hits the bookmark text
			// rather than the expand handle.
			bookmarks.dispatchEvent(new MouseEvent(bookmarks, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(2, viewer.getPageNumber(), "a click runs the bookmark's go-to");
		ExportButton export = (ExportButton) pane.getExportButton();
		// The text export writes one line per bookmark, with a tab for each level of depth and
		// CRLF line ends.
		assertEquals("Second page\r\n\tBack to the first\r\n", export(export.getExportTextItem(), dir.resolve("b.txt")));
		assertTrue(export(export.getExportXmlItem(), dir.resolve("b.xml"))
				.contains("<bookmark title=\"Second page\"/>\r\n\t\t<bookmark title=\"Back to the first\"/>"));
		assertEquals(1, print(export.getPrintItem(), dir.resolve("bookmarks")));

		CommentTreePanel comments = (CommentTreePanel) viewer.getCommentPanel();
		JTree tree = comments.getCommentTree();
		SwingUtilities.invokeAndWait(() -> {
			comments.expandAll();
			// Rows are the page node, the comment and its reply; row 1 is the comment.
			assertEquals(3, tree.getRowCount(), "page, comment and its reply");
			tree.setSelectionRow(1);
			assertEquals(1, viewer.getAnnotationManager().getSelectedComponents().size(), "the tree selects on the page");
			tree.clearSelection();
			assertEquals(0, viewer.getAnnotationManager().getSelectedComponents().size(), "and deselects");
			// The path's user object is the Annotation itself, so selecting it on the page must
			// select the same tree row.
			viewer.selectAnnotation((Annotation) node(tree.getPathForRow(1)));
			assertEquals(node(tree.getPathForRow(1)), node(tree.getSelectionPath()), "the page selects in the tree");
			comments.getjtfSearchField().setText("reply");
			comments.getjtfSearchField().postActionEvent();
			assertEquals("A reply", ((Annotation) node(tree.getSelectionPath())).getContents());
			// A search that finds nothing opens a modal message. The search is therefore posted
			// from a worker thread, while the test thread answers OK.
			comments.getjtfSearchField().setText("absent");
		});
		FutureTask<Object> search = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(comments.getjtfSearchField()::postActionEvent);
			return null;
		});
		ViewerKit.click(ViewerKit.dialog(), "OK");
		search.get(20, TimeUnit.SECONDS);
		SwingUtilities.invokeAndWait(() -> {
			// The failed search also clears the tree selection.
			assertEquals(null, tree.getSelectionPath(), "nothing found, nothing selected");
			comments.getjbCollapseAll().doClick();
			assertEquals(1, tree.getRowCount());
		});
		export = (ExportButton) comments.getjbExport();
		String text = export(export.getTextItem(), dir.resolve("c.txt"));
		// The text export nests the page line, then the author line, then the note and the review
		// state, one tab deeper at each level.
		assertTrue(text.startsWith("Page 1\r\n\tTester Fri Mar 01 12:00:00 ") && text.contains("\t\tNote: First comment\r\n\t\tAccepted - Reviewer "), text);
		String xml = export(export.getXmlItem(), dir.resolve("c.xml"));
		assertTrue(xml.contains("contents=\"First comment\">\r\n\t\t\t<review author=\"Reviewer\"") && xml.contains("state=\"Accepted\"/>"), xml);
		assertEquals(1, print(export.getPrintItem(), dir.resolve("comments")));
	}

	private static Object node(TreePath path) {
		// The tree's nodes are DefaultMutableTreeNodes holding the panel's objects, such as an
		// Annotation for a comment row.
		return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	/** Prints through the print dialog to the printer stand-in; the number of pages printed. */
	private static int print(JMenuItem item, Path out) throws Exception {
		// Files.createDirectory throws if the directory exists, so each call needs its own path,
		// such as "bookmarks" and "comments". The property points printing output there.
		System.setProperty("printer.output.dir", Files.createDirectory(out).toString());
		FutureTask<Object> run = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(item::doClick);
			return null;
		});
		ViewerKit.click(ViewerKit.dialog(), "Print");
		run.get(20, TimeUnit.SECONDS);
		// Counts every file in the fresh directory, so it equals the number of pages written.
		return out.toFile().list().length;
	}

	private static String export(JMenuItem item, Path file) throws Exception {
		FutureTask<Object> run = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(item::doClick);
			return null;
		});
		// The click runs on the worker thread until the chooser returns. Here the chooser is
		// approved with the target file, after which the item writes the file and the task ends.
		JDialog chooser = ViewerKit.dialog();
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser fc = ViewerKit.find(chooser, JFileChooser.class);
			fc.setSelectedFile(file.toFile());
			fc.approveSelection();
		});
		run.get(20, TimeUnit.SECONDS);
		// Read back as ISO-8859-1 so each byte maps to one char, as the document was built.
		return new String(Files.readAllBytes(file), "ISO-8859-1");
	}

	@Test
	void layersSwitchContentAndAttachmentsSave(@TempDir Path dir) throws Exception {
		JComponent page = viewer.getPageView(1);
		// The red square draws only while layer L1 is on, and the catalog's /ON list starts it on.
		assertTrue(ViewerKit.has(ViewerKit.shot(page), Color.red));
		// The layer box's first child is the check box for the one layer, object 8.
		JCheckBox layer = (JCheckBox) ((LayerPane) viewer.getLayerPanel()).getLayerBox().getComponent(0);
		assertEquals("Red layer", layer.getText());
		// The click turns the layer off, which the document's layer 0 must reflect.
		SwingUtilities.invokeAndWait(layer::doClick);
		assertFalse(viewer.getDocument().getLayer(0).isVisible(), "the layer is hidden");

		AttachmentPane attachments = (AttachmentPane) viewer.getAttachmentPanel();
		JList<?> list = ViewerKit.find(attachments, JList.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(0).toString().contains("notes.txt"));
			list.setSelectedIndex(0);
		});
		File saved = dir.resolve("saved.txt").toFile();
		// ViewerKit.click waits on the event thread until Save's chooser closes, so it must run
		// off the test thread.
		FutureTask<Object> save = ViewerKit.later(() -> {
			ViewerKit.click(attachments, "Save");
			return null;
		});
		JDialog chooser = ViewerKit.dialog();
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser fc = ViewerKit.find(chooser, JFileChooser.class);
			fc.setSelectedFile(saved);
			fc.approveSelection();
		});
		save.get(20, TimeUnit.SECONDS);
		// The saved file must hold exactly the embedded stream's data, object 10.
		assertEquals("attached text", new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1"));
	}
}
