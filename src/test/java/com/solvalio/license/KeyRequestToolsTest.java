package com.solvalio.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.assemble.PdfAssembler;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.text.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyRequestToolsTest {

	private static String request(Path dir, String name) throws Exception {
		File f = new File(dir.toFile(), name);
		assertTrue(f.isFile(), name);
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void theLibraryKeyToolsWriteTheirRequestsAndTheLibrariesStayInDemoMode(@TempDir Path dir) throws Exception {
		String[] args = { dir.toString() };
		PdfDocument.Launcher.main(args);
		PdfAssembler.AssemblerLauncher.main(args);
		PdfTextExtractor.TextLauncher.main(args);

		assertTrue(request(dir, "jPDFProcess.keyreq").contains("ProductId=18"));
		assertTrue(request(dir, "jPDFAssemble.keyreq").contains("ProductId=25"));
		assertTrue(request(dir, "jPDFText.keyreq").contains("ProductId=22"));

		assertFalse(PdfDocument.isValidKey("1234-5678-9ABC"));
		assertFalse(PdfAssembler.isLicenseValid("1234-5678-9ABC"));
		assertFalse(PdfTextExtractor.isLicenseValid("1234-5678-9ABC"));
		assertTrue(PdfDocument.getProductName().contains("Demo"));
		assertTrue(PdfAssembler.getProductName().contains("Demo"));
		assertTrue(PdfTextExtractor.getProductName().contains("Demo"));
	}
}
