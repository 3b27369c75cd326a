/*
 * Checks that edits made in the notes bean's bookmark tree change the document's outline and
 * survive a save. Each test opens a PDF in a PDFNotesBean through ViewerKit and drives
 * BookmarkTreeNotes on the Swing event thread. It then saves into a JUnit temp folder, reopens the
 * file with PdfDocument and compares outlines flattened by outline(). After each test, close
 * disposes every window, so dialogs and frames do not carry over into the next test.
 */
package com.solvalio.pdfNotes.textedit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;

/** Bookmarks added, renamed, moved and deleted in the notes bean's bookmarks pane (job 9). */
class BookmarkTreeNotesTest {
	/**
	 * Two pages (objects 3 and 4) and an outline root (object 5) holding the top-level bookmarks
	 * One and Two, which point at page 1 and page 2; as the catalog's reference to 2 0 R shows,
	 * the bodies are numbered from 1 in the order given.
	 */
	static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /Outlines 5 0 R >>",
			"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>",
			"<< /Type /Outlines /First 6 0 R /Last 7 0 R /Count 2 >>",
			"<< /Title (One) /Parent 5 0 R /Next 7 0 R /Dest [3 0 R /Fit] >>",
			"<< /Title (Two) /Parent 5 0 R /Prev 6 0 R /Dest [4 0 R /Fit] >>");

	@AfterEach
	void close() throws Exception {
		// Disposal runs on the event thread, and invokeAndWait blocks until it is done.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** The outline as "title[children]" strings. */
	static String outline(Bookmark b) {
		StringBuilder sb = new StringBuilder();
		// Each child gives its title, then its own children in brackets when it has any, then a
		// space; a root with children Two (holding One) and Three yields "Two[One] Three". The
		// casts assume every bookmark is a BookmarkNode.
		for (Object child : ((BookmarkNode) b).getChildren())
			sb.append(((BookmarkNode) child).getTitle()).append(((BookmarkNode) child).getChildCount() > 0 ? "[" + outline((Bookmark) child) + "]" : "").append(' ');
		// trim drops the space after the last title; a bookmark with no children gives an empty
		// string.
		return sb.toString().trim();
	}

	static PDFNotesBean open(byte[] pdf) throws Exception {
		// Builds the viewer with the PDFNotesBean constructor as factory, then loads the bytes and
		// calls ViewerKit.settle before the tests touch the bean.
		PDFNotesBean bean = (PDFNotesBean) new ViewerKit(PDFNotesBean::new).viewer;
		bean.loadPDF(new ByteArrayInputStream(pdf));
		ViewerKit.settle();
		return bean;
	}

	@Test
	void aDocumentWithoutBookmarksGetsItsOutlineWithTheFirstOne(@TempDir Path dir) throws Exception {
		// This catalog has no /Outlines entry, so addBookmark has no outline root to start from.
		PDFNotesBean bean = open(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"));
		SwingUtilities.invokeAndWait(() -> ((BookmarkTreeNotes) bean.getBookmarkPanel().getBookmarkTree()).addBookmark("First"));
		File out = dir.resolve("out.pdf").toFile();
		bean.saveDocument(out.getPath());
		assertEquals("First", outline(new PdfDocument(out.getPath(), null).getRootBookmark()));
	}

	@Test
	void bookmarksAreAddedRenamedMovedAndDeletedWithUndo(@TempDir Path dir) throws Exception {
		PDFNotesBean bean = open(PDF);
		BookmarkTreeNotes tree = (BookmarkTreeNotes) bean.getBookmarkPanel().getBookmarkTree();
		SwingUtilities.invokeAndWait(() -> {
			// Page 2 is made current before the add and row 1 (bookmark Two) is selected, so the
			// new bookmark comes after Two at the top level.
			bean.setPage(2);
			tree.setSelectionRow(1);
		});
		// Context menu item 0 adds a bookmark, and the rows go from two (One, Two) to three.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JMenuItem) tree.getContextMenu().getComponent(0)).doClick());
		ViewerKit.settle();
		assertEquals(3, tree.getRowCount(), "the new bookmark shows");

		// Item 1 opens a modal properties dialog, and its doClick does not return until the dialog
		// closes. The click therefore runs through ViewerKit.later while this thread fills in the
		// dialog, and get then waits up to 20 seconds for the click to finish.
		FutureTask<Object> rename = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(() -> {
				tree.setSelectionRow(2);
				((javax.swing.JMenuItem) tree.getContextMenu().getComponent(1)).doClick();
			});
			return null;
		});
		BookmarkPropertiesDialog properties = (BookmarkPropertiesDialog) ViewerKit.dialog();
		SwingUtilities.invokeAndWait(() -> {
			properties.getTitleField().setText("Three");
			properties.getOkButton().doClick();
		});
		rename.get(20, TimeUnit.SECONDS);

		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		// Ctrl+X on row 0 cuts One, leaving Two and Three; Ctrl+V with Two selected then pastes
		// One as Two's child.
		ViewerKit.key(tree, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		ViewerKit.key(tree, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		// The last row is Three whether or not Two is shown expanded, so Delete removes Three.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(tree.getRowCount() - 1));
		ViewerKit.key(tree, KeyEvent.VK_DELETE, 0);
		assertEquals("Two[One]", outline(bean.getDocument().getRootBookmark()));
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		assertEquals("Two[One] Three", outline(bean.getDocument().getRootBookmark()), "undo brings the deleted bookmark back");

		File out = dir.resolve("out.pdf").toFile();
		bean.saveDocument(out.getPath());
		PdfDocument back = new PdfDocument(out.getPath(), null);
		assertEquals("Two[One] Three", outline(back.getRootBookmark()));
		// Index 1 is Three, the bookmark added while page 2 was current.
		BookmarkNode three = (BookmarkNode) ((BookmarkNode) back.getRootBookmark()).getChildBookmarkAt(1);
		assertEquals("GotoPageAction", three.getActions().get(0).getClass().getSimpleName(), "the new bookmark leads to its page");
	}
}
