/*
 * Runs KeyRequester.process directly, with a capture stream put in place of its public out field.
 * It checks where the file was written, its Product, ProductId and User properties, and the text
 * printed to the console.
 */
package com.solvalio.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyRequesterTest {

	@Test
	void reportsTheProductAndWritesTheKeyRequestFile(@TempDir Path dir) throws Exception {
		KeyRequester requester = new KeyRequester();
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Replacing out lets the report be read back; autoflush and UTF-8 match the decoding
		// further down.
		requester.out = new PrintStream(console, true, "UTF-8");

		// The file is expected directly inside the directory given as the first argument, and the
		// byte 23 should come back as the text "23".
		File written = requester.process(new String[] { dir.toString() }, "Viewer v1", (byte) 23, "viewer.keyreq", "viewer.jar");

		assertEquals(new File(dir.toFile(), "viewer.keyreq"), written);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(written)) {
			p.load(in);
		}
		assertEquals("Viewer v1", p.getProperty("Product"));
		assertEquals("23", p.getProperty("ProductId"));
		assertEquals(System.getProperty("user.name"), p.getProperty("User"));
		String report = console.toString("UTF-8");
		assertTrue(report.startsWith("Viewer v1"));
		// The report must start with the product name and also contain the phrase demo version and
		// the file's absolute path.
		assertTrue(report.contains("demo version"));
		assertTrue(report.contains(written.getAbsolutePath()));
	}
}
