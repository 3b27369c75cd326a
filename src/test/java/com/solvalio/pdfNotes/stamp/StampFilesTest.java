package com.solvalio.pdfNotes.stamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.document.PdfDocument;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StampFilesTest {
	@TempDir
	Path dir;

	@Test
	void aSavedStampLoadsWithItsSizeBackgroundAndTransparency() throws Exception {
		PdfDocument doc = new PdfDocument();
		StampPage page = new StampPage(doc, 200, 100);
		page.setUnits("Inches");
		page.setBackgroundColor(new Color(10, 20, 30));
		page.setTransparency(40);
		doc.appendPage(page);
		File file = dir.resolve("test.stamp").toFile();

		StampFiles.exportStamp(doc, page, file);
		PdfDocument loaded = StampFiles.loadStamp(file.getPath());

		StampPage back = (StampPage) loaded.getIPage(0);
		assertEquals(200, back.getDisplayWidth(), 0.001);
		assertEquals(100, back.getDisplayHeight(), 0.001);
		assertEquals("Inches", back.getUnits());
		assertEquals(new Color(10, 20, 30), back.getBackgroundColor());
		assertEquals(40, back.getTransparency());
	}

	@Test
	void aZipWithoutTheStampEntriesIsRejected() throws Exception {
		File file = dir.resolve("bad.stamp").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("other"));
			out.write(1);
			out.closeEntry();
		}
		assertThrows(IOException.class, () -> StampFiles.loadStamp(file.getPath()));
	}
}
