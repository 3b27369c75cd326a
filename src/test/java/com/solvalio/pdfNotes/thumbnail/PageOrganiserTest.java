/*
 * Tests the thumbnail context menu of a NoDialogNotesBean on a three-page document whose pages are
 * 200, 300 and 400 wide, so each page can be told apart by width. Before each test, open loads the
 * document and keeps the thumbnail list and context menu. run selects one thumbnail, clicks a menu
 * item on the event thread and waits with ViewerKit.settle, and pages reads the result from the
 * open document or a saved file. Items that open a modal dialog are clicked inside ViewerKit.later
 * while the test thread answers the dialog.
 */
package com.solvalio.pdfNotes.thumbnail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfNotes.contextmenus.ThumbnailContextMenu;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbList;

/** The page organiser of the notes bean's thumbnails pane (job 11): its menu items, paste and extract. */
class PageOrganiserTest {
	static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 100] >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 100] >>");
	PDFNotesBean bean;
	ThumbList list;
	ThumbnailContextMenu menu;

	@BeforeEach
	void open() throws Exception {
		bean = (PDFNotesBean) new ViewerKit(NoDialogNotesBean::new).viewer;
		bean.loadPDF(new ByteArrayInputStream(PDF));
		ViewerKit.settle();
		list = (ThumbList) bean.getThumbnailPanelNotes().getThumbList();
		menu = bean.getThumbnailPanelNotes().getController().getContextMenu();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Selects exactly one thumbnail at index before the click, so the item acts on that page only.
	 */
	void run(int index, JMenuItem item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(index);
			item.doClick();
		});
		ViewerKit.settle();
	}

	/** Widths and rotations of the pages of the saved file, as "w/r" strings. */
	static String pages(File f) throws Exception {
		return pages(new PdfDocument(f.getPath(), null));
	}

	static String pages(PdfDocument doc) {
		StringBuilder sb = new StringBuilder();
		// Width is rounded to a whole number; a 200-wide page turned once clockwise reads 200/90.
		for (int i = 0; i < doc.getPageCount(); i++)
			sb.append(Math.round(doc.getPageObject(i).getDisplayWidth())).append('/').append(doc.getPageObject(i).getPageRotation()).append(' ');
		return sb.toString().trim();
	}

	@Test
	void pagesAreInsertedDeletedRotatedMovedAndExtracted(@TempDir Path dir) throws Exception {
		// Page 1 turns to 90; undo returns it to 0 and redo turns it back, so it ends at 90.
		run(0, menu.getRotateCw90MenuItem());
		PdfDocument doc = (PdfDocument) bean.getDocument();
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		assertEquals(0, doc.getPageObject(0).getPageRotation(), "undo turns the page back");
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().redo());
		// The blank page lands at index 3, since deleting index 3 next leaves the three original
		// pages.
		run(2, menu.getInsertPageMenuItem());
		assertEquals(4, list.getModel().getSize(), "a blank page joins the list");
		FutureTask<Object> delete = ViewerKit.later(() -> {
			run(3, menu.getDeletePageMenuItem());
			return null;
		});
		// The delete asks for confirmation; Yes lets it go ahead, and get waits up to 20 seconds
		// for the click to return.
		JDialog confirm = ViewerKit.dialog();
		ViewerKit.click(confirm, "Yes");
		delete.get(20, TimeUnit.SECONDS);
		// After cutting the first page and pasting at index 1, the order is 300, 200/90, 400.
		run(0, menu.getCutPageMenuItem());
		run(1, menu.getPastePageMenuItem());

		File png = dir.resolve("red.png").toFile();
		ImageIO.write(new BufferedImage(144, 72, BufferedImage.TYPE_INT_RGB), "png", png);
		// The clipboard offers only a Java file list holding the PNG, so the next paste adds the
		// image as a page.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(png);
			}
		}, null);
		// The image page goes in at index 2, before the 400-wide page, and its width of 144
		// matches the 144-pixel image.
		run(2, menu.getPastePageMenuItem());

		File out = dir.resolve("out.pdf").toFile();
		bean.saveDocument(out.getPath());
		assertEquals("300/0 200/90 144/0 400/0", pages(out));

		File extract = dir.resolve("extract.pdf").toFile();
		// Takes the pages at indices 1 to 3 of 300, 200/90, 144, 400, both ends included, which
		// gives the last three.
		bean.getMutableDocument().extractPages(1, 3, extract.getPath());
		assertEquals("200/90 144/0 400/0", pages(extract));
	}

	@Test
	void deletingEveryPageIsRefusedScatteredPagesMoveAndAFileRangeInserts(@TempDir Path dir) throws Exception {
		FutureTask<Object> delete = ViewerKit.later(() -> {
			SwingUtilities.invokeAndWait(() -> {
				// All three pages are selected; the bean refuses to delete every page and shows a
				// notice that OK dismisses, and the document keeps its three pages.
				list.setSelectionInterval(0, 2);
				menu.getDeletePageMenuItem().doClick();
			});
			return null;
		});
		ViewerKit.click(ViewerKit.dialog(), "OK");
		delete.get(20, TimeUnit.SECONDS);
		PdfDocument doc = (PdfDocument) bean.getDocument();
		// Counter-clockwise from 0 wraps to 270.
		run(1, menu.getRotateCcw90MenuItem());
		assertEquals("200/0 300/270 400/0", pages(doc), "a page at 0 turned counter-clockwise is at 270");
		FutureTask<Object> comments = ViewerKit.later(() -> {
			run(1, menu.getDeleteCommentsMenuItem());
			return null;
		});
		JDialog ask = ViewerKit.dialog();
		// The menu item's text and the dialog message are joined so one assertion checks both;
		// index 1 shows as Page 2.
		assertEquals("Delete page comments: Delete all comments on this page (Page 2) ?", menu.getDeleteCommentsMenuItem().getText() + ": "
				+ ViewerKit.find(ask, JOptionPane.class).getMessage());
		// No declines the request, so no comments are removed.
		ViewerKit.click(ask, "No");
		comments.get(20, TimeUnit.SECONDS);

		SwingUtilities.invokeAndWait(() -> {
			// Pages 1 and 3 are cut and pasted with page 2 (300/270) selected, all in one
			// event-thread task.
			list.setSelectedIndices(new int[] { 0, 2 });
			menu.getCutPageMenuItem().doClick();
			list.setSelectedIndex(1);
			menu.getPastePageMenuItem().doClick();
		});
		assertEquals("200/0 400/0 300/270", pages(doc), "cut pages 1 and 3 go before page 2");

		File file = dir.resolve("two.pdf").toFile();
		// Two pages, 500 and 600 wide, so the insert below can be checked by width.
		Files.write(file.toPath(), ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 500 100] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 600 100] >>"));
		bean.getMutableDocument().insertPages(file.getPath(), 1, 1, 5);
		assertEquals("200/0 600/0 400/0 300/270", pages(doc), "the file's pages 2 to 6 that exist go in at index 1");
	}
}
