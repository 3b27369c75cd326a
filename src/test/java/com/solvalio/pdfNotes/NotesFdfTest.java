package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Comments exported from the notes bean as FDF and XFDF open again with their PDF (job 24). */
class NotesFdfTest {

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static PDFNotesBean bean() throws Exception {
		return (PDFNotesBean) new ViewerKit(NoDialogNotesBean::new).viewer;
	}

	@Test
	void exportedCommentsLoadWithTheirDocument(@TempDir Path dir) throws Exception {
		Path pdf = dir.resolve("form.pdf"); //$NON-NLS-1$
		Files.write(pdf, FormPdf.pdf("", "")); //$NON-NLS-1$ //$NON-NLS-2$
		PDFNotesBean bean = bean();
		bean.loadPDF(pdf.toString());
		SquareAnnotation square = new SquareAnnotation("a square", null); //$NON-NLS-1$
		square.setBounds(100, 100, 100, 50);
		((PdfDocument) bean.getDocument()).getPageObject(0).addAnnotation(square);
		bean.exportAnnotsAsFDF(dir.resolve("notes.fdf").toString()); //$NON-NLS-1$
		bean.exportAnnotsAsXFDF(dir.resolve("notes.xfdf").toString()); //$NON-NLS-1$

		for (String file : new String[] { "notes.fdf", "notes.xfdf" }) { //$NON-NLS-1$ //$NON-NLS-2$
			PDFNotesBean other = bean();
			if (file.endsWith(".fdf")) //$NON-NLS-1$
				other.loadFDF(dir.resolve(file).toString());
			else
				other.loadXFDF(dir.resolve(file).toString());
			PdfDocument doc = (PdfDocument) other.getDocument();
			assertEquals("form.pdf", doc.getPDFSource().getName(), file); //$NON-NLS-1$
			Annotation2 back = (Annotation2) doc.getAnnotationsOnPage(1).lastElement();
			assertEquals("a square", back.getContents(), file); //$NON-NLS-1$
			assertEquals(square.getRectangle(), back.getRectangle(), file);
		}
	}
}
