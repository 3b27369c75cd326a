package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.panels.bookmarks.AttachmentPane;

/** An embedded file opened from the notes bean's attachments pane reaches the system's file launcher (job 13). */
class NotesAttachmentTest {
	static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /Names << /EmbeddedFiles << /Names [(opened.txt) 4 0 R] >> >> >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>",
			"<< /Type /Filespec /F (opened.txt) /EF << /F 5 0 R >> >>", ViewerKit.stream("/Type /EmbeddedFile", "attached text"));

	/** The launcher's copy of the attachment: a temporary file made since the time, holding its text. */
	static boolean handedOn(long since) throws Exception {
		File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("opened") && n.endsWith(".txt"));
		for (File f : files != null ? files : new File[0])
			if (f.lastModified() >= since - 1000 && "attached text".equals(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1")))
				return true;
		return false;
	}

	@Test
	void openingAnAttachmentHandsACopyToTheLauncher() throws Exception {
		ViewerKit kit = new ViewerKit(PDFNotesBean::new);
		PDFNotesBean bean = (PDFNotesBean) kit.viewer;
		try {
			bean.loadPDF(new ByteArrayInputStream(PDF));
			AttachmentPane pane = (AttachmentPane) bean.getAttachmentPanel();
			JList<?> list = ViewerKit.find(pane, JList.class);
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
			long start = System.currentTimeMillis();
			FutureTask<Object> open = ViewerKit.later(() -> {
				ViewerKit.click(pane, "Open"); //$NON-NLS-1$
				return null;
			});
			// a launcher with no program for the file answers with a message, which is closed
			for (int i = 0; i < 100 && !open.isDone(); i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeAndWait(w::dispose);
				Thread.sleep(100);
			}
			open.get(10, TimeUnit.SECONDS);
			assertTrue(handedOn(start), "the attachment was written out for the launcher");
		} finally {
			kit.close();
		}
	}
}
