package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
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
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdfViewer.panels.bookmarks.AttachmentPane;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTreePanel;
import com.solvalio.pdfViewer.panels.bookmarks.LayerPane;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbnailPane;

/** The side panes on a document with an outline, a comment, a layer and an attachment. */
class ViewerPanesTest {
	static final byte[] PDF = ViewerKit.pdf(
			"<< /Type /Catalog /Pages 2 0 R /Outlines 7 0 R /OCProperties << /OCGs [8 0 R] /D << /ON [8 0 R] /Order [8 0 R] >> >>"
					+ " /Names << /EmbeddedFiles << /Names [(notes.txt) 9 0 R] >> >> >>",
			"<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Annots [11 0 R]"
					+ " /Resources << /Font << /F1 13 0 R >> /Properties << /L1 8 0 R >> >> >>",
			ViewerKit.stream("", "/OC /L1 BDC 1 0 0 rg 100 400 200 200 re f EMC BT /F1 24 Tf 72 700 Td (Hello viewer) Tj ET"),
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 6 0 R >>",
			ViewerKit.stream("", "0 0 1 rg 100 400 200 200 re f"),
			"<< /Type /Outlines /First 12 0 R /Last 12 0 R /Count 1 >>",
			"<< /Type /OCG /Name (Red layer) >>",
			"<< /Type /Filespec /F (notes.txt) /EF << /F 10 0 R >> >>",
			ViewerKit.stream("/Type /EmbeddedFile", "attached text"),
			"<< /Type /Annot /Subtype /Text /Rect [300 700 320 720] /Contents (First comment) /T (Tester) /P 3 0 R >>",
			"<< /Title (Second page) /Parent 7 0 R /Dest [5 0 R /Fit] >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

	private ViewerKit kit;
	private PDFViewerBean viewer;

	@BeforeEach
	void open() throws Exception {
		kit = new ViewerKit();
		viewer = kit.viewer;
		viewer.loadPDF(new ByteArrayInputStream(PDF));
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
			thumbs.getThumbList().setSelectedIndex(1);
			assertEquals(2, viewer.getPageNumber());
			viewer.setPage(1);
			assertEquals(0, thumbs.getThumbList().getSelectedIndex());
		});

		JTree bookmarks = ((BookmarkViewPanel) viewer.getBookmarkPanel()).getBookmarkTree();
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, bookmarks.getRowCount());
			assertEquals("Second page", bookmarks.getPathForRow(0).getLastPathComponent().toString());
			bookmarks.setSelectionRow(0);
		});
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
	void layersSwitchContentAndAttachmentsSave(@TempDir Path dir) throws Exception {
		JComponent page = viewer.getPageView(1);
		assertTrue(ViewerKit.has(ViewerKit.shot(page), Color.red));
		JCheckBox layer = (JCheckBox) ((LayerPane) viewer.getLayerPanel()).getLayerBox().getComponent(0);
		assertEquals("Red layer", layer.getText());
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
		assertEquals("attached text", new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1"));
	}
}
