/*
 * Checks that five launcher entry points each write exactly one key-request properties file into
 * the folder they are given, and that the library then still runs unlicensed. The request helper
 * gives each tool a fresh subfolder of a JUnit temporary directory. It calls the tool's main with
 * that path as the only argument, then loads the single file it finds as Properties. After all
 * five tools have run, the test checks demo mode, the rejection of a sample key by three
 * validators, and "Demo" in three product names.
 */
package com.solvalio.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.assemble.PdfAssembler;
import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.text.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyRequestToolsTest {

	/** Runs a tool's main on its own folder and reads the one key-request file it wrote there. */
	private static Properties request(Path dir, String name, Consumer<String[]> main) throws Exception {
		// Each tool gets its own new subfolder, so the file count below sees only that tool's
		// output; mkdir returns false if the name was already used in this temporary directory.
		File folder = dir.resolve(name).toFile();
		assertTrue(folder.mkdir());
		main.accept(new String[] { folder.getPath() });
		// An array of exactly one entry means the tool wrote nothing besides its request; the name
		// check then requires the .keyreq extension.
		File[] written = folder.listFiles();
		assertEquals(1, written.length, name);
		assertTrue(written[0].getName().endsWith(".keyreq"), written[0].getName());
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(written[0])) {
			p.load(in);
		}
		return p;
	}

	@Test
	void theFiveKeyToolsWriteTheirRequestsAndEverythingStaysInDemoMode(@TempDir Path dir) throws Exception {
		// The notes and viewer tools both report 23 below, so one product id can be shared by two
		// tools.
		assertEquals("18", request(dir, "process", PdfDocument.Launcher::main).getProperty("ProductId"));
		assertEquals("25", request(dir, "assemble", PdfAssembler.AssemblerLauncher::main).getProperty("ProductId"));
		assertEquals("22", request(dir, "text", PdfTextExtractor.TextLauncher::main).getProperty("ProductId"));
		assertEquals("23", request(dir, "notes", PDFNotesBean.KeyInfoNotes::main).getProperty("ProductId"));
		Properties viewer = request(dir, "viewer", PDFViewerBean.KeyInfoViewer::main);
		assertEquals("23", viewer.getProperty("ProductId"));
		// The viewer request must also carry a non-empty Product entry next to its id.
		assertTrue(viewer.getProperty("Product").length() > 0);

		// These checks run only after all five mains have written their requests.
		assertTrue(DebugLog.isDemo());
		assertFalse(PdfDocument.isValidKey("1234-5678-9ABC"));
		assertFalse(PdfAssembler.isLicenseValid("1234-5678-9ABC"));
		assertFalse(PdfTextExtractor.isLicenseValid("1234-5678-9ABC"));
		assertTrue(PdfDocument.getProductName().contains("Demo"));
		assertTrue(PdfAssembler.getProductName().contains("Demo"));
		assertTrue(PdfTextExtractor.getProductName().contains("Demo"));
	}
}
