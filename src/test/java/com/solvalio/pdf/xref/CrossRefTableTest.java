/*
 * Exercises CrossRefTable on small PDF files built byte by byte, so that every offset in a table
 * or stream is known exactly. Each test opens a file and resolves objects by number or through the
 * trailer's /Root. The cases are a classic table with an incremental update, a compressed xref
 * stream pointing into an object stream (alone and in a hybrid file), damaged files that must be
 * rebuilt, and encrypted files opened with either password. The last test feeds the object parser
 * directly with escapes, hex strings, comments and references.
 */
package com.solvalio.pdf.xref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.io.EncryptionSettings;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.source.ByteArrayPDFSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class CrossRefTableTest {

	/** Builds a file from object bodies (object n = bodies[n-1]) with a classic xref table. */
	static byte[] classic(String trailerExtra, String... bodies) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offs = new ArrayList<Integer>();
		for (int i = 0; i < bodies.length; i++) {
			// Each object's offset is the builder's length just before its "n 0 obj" line, e.g. 9
			// for object 1 after the 9-character header; chars count as bytes because of the
			// ISO-8859-1 encoding at the end.
			offs.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// Every entry is exactly 20 bytes (10-digit offset, space, 5-digit generation, space,
		// type, space, newline); entry 0 heads the free list with generation 65535.
		sb.append("xref\n0 ").append(bodies.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offs)
			sb.append(String.format("%010d 00000 n \n", o));
		// /Size counts object 0 too, so three bodies give /Size 4; trailerExtra lands inside the
		// trailer dictionary.
		sb.append("trailer\n<< /Size ").append(bodies.length + 1).append(" /Root 1 0 R ").append(trailerExtra)
				.append(" >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static CrossRefTable open(byte[] pdf) throws Exception {
		// The null password supplier suits these unencrypted files; for an encrypted one the
		// constructor throws.
		return new CrossRefTable(new ByteArrayPDFSource(pdf, "t.pdf", "t.pdf"), null);
	}

	static PdfObject obj(CrossRefTable t, int num) throws Exception {
		// Generation 0 matches every object the helpers write.
		return t.getObject(new PdfReference(t, num, 0));
	}

	@Test
	void readsClassicTableAndIncrementalUpdate() throws Exception {
		// The third body's Java "\\(" becomes the PDF escape \(, which the reader turns back into
		// a plain parenthesis.
		byte[] base = classic("", "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>",
				"(first \\(version\\))");
		CrossRefTable t = open(base);
		assertEquals(1, t.getMajorVersion());
		assertEquals(4, t.getMinorVersion());
		PdfDictionary root = (PdfDictionary) t.getTrailer().get("Root");
		assertTrue(((PdfDictionary) root.get("Pages")).get("Type").isName("Pages"));
		assertEquals("first (version)", obj(t, 3).getString());

		String s = new String(base, StandardCharsets.ISO_8859_1);
		// Skips the 10 characters of "startxref\n" and trims the newline before "%%EOF",
		// recovering the old table's offset for /Prev.
		int prev = Integer.parseInt(s.substring(s.lastIndexOf("startxref") + 10, s.lastIndexOf("%%EOF")).trim());
		// The replacement object 3 is appended right after the old file, so its offset equals the
		// old length.
		int off = base.length;
		String upd = "3 0 obj\n(second)\nendobj\n";
		// The "3 1" subsection lists only object 3; objects 1 and 2 are reached through /Prev, and
		// startxref points just past the new object.
		String tail = "xref\n3 1\n" + String.format("%010d 00000 n \n", off) + "trailer\n<< /Size 4 /Root 1 0 R /Prev " + prev
				+ " >>\nstartxref\n" + (off + upd.length()) + "\n%%EOF\n";
		java.io.File file = java.io.File.createTempFile("xref", ".pdf");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), (s + upd + tail).getBytes(StandardCharsets.ISO_8859_1));
		t = new CrossRefTable(new com.solvalio.pdf.source.FilePDFSource(file), null);
		// The newer section's entry must win over the older one reached through /Prev.
		assertEquals("second", obj(t, 3).getString());
		assertNotNull(obj(t, 2));
	}

	static byte[] deflate(byte[] b) {
		Deflater d = new Deflater();
		d.setInput(b);
		d.finish();
		// A single deflate call writes into a buffer 64 bytes longer than the input, and only the
		// n bytes produced are kept.
		byte[] out = new byte[b.length + 64];
		int n = d.deflate(out);
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	/** Object 1 catalog, objects 2 and 3 in object stream 4, xref stream 5 (PNG Up predictor). */
	static byte[] withObjectStream(boolean hybrid) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write("%PDF-1.5\n".getBytes());
		int o1 = bos.size();
		bos.write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n".getBytes());
		String objs = "<< /Type /Pages /Kids [] /Count 0 /Note 3 0 R >> (in stream)";
		// Pairs of object number and offset relative to /First: object 2 at 0, and object 3 at 49,
		// where "(in stream)" starts after the 48-character dictionary and its space.
		String head = "2 0 3 49 ";
		byte[] osData = deflate((head + objs).getBytes());
		int o4 = bos.size();
		bos.write(("4 0 obj\n<< /Type /ObjStm /N 2 /First " + head.length() + " /Filter /FlateDecode /Length " + osData.length
				+ " >>\nstream\n").getBytes());
		bos.write(osData);
		bos.write("\nendstream\nendobj\n".getBytes());
		int o5 = bos.size();
		// rows: type, offset (2 bytes), gen/index; each row prefixed with PNG filter 2 (Up)
		int[][] rows = { { 0, 0, 255 }, { 1, o1, 0 }, { 2, 4, 0 }, { 2, 4, 1 }, { 1, o4, 0 }, { 1, o5, 0 } };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// The row above the first one is taken as zeros, as the Up predictor requires.
		byte[] prior = new byte[4];
		for (int[] r : rows) {
			byte[] cur = { (byte) r[0], (byte) (r[1] >> 8), (byte) r[1], (byte) r[2] };
			raw.write(2);
			for (int i = 0; i < 4; i++)
				raw.write(cur[i] - prior[i]);
			prior = cur;
		}
		byte[] xs = deflate(raw.toByteArray());
		// /Columns 4 matches the 1+2+1 bytes of a row; each predicted row is 5 bytes with its
		// filter byte.
		bos.write(("5 0 obj\n<< /Type /XRef /Size 6 /Root 1 0 R /W [1 2 1] /Filter /FlateDecode /DecodeParms << /Predictor 12 /Columns 4 >> /Length "
				+ xs.length + " >>\nstream\n").getBytes());
		bos.write(xs);
		bos.write("\nendstream\nendobj\n".getBytes());
		if (!hybrid) {
			bos.write(("startxref\n" + o5 + "\n%%EOF\n").getBytes());
			return bos.toByteArray();
		}
		// hybrid: a classic table that lists 2 and 3 as free, and names the stream by XRefStm
		int xref = bos.size();
		// The classic section covers only objects 0 and 1, so objects 2 to 5 resolve only if the
		// reader merges the stream named by /XRefStm.
		bos.write(("xref\n0 2\n0000000000 65535 f \n" + String.format("%010d 00000 n \n", o1) + "trailer\n<< /Size 6 /Root 1 0 R /XRefStm "
				+ o5 + " >>\nstartxref\n" + xref + "\n%%EOF\n").getBytes());
		return bos.toByteArray();
	}

	@Test
	void readsXrefStreamWithObjectStreamAndHybridFiles() throws Exception {
		for (boolean hybrid : new boolean[] { false, true }) {
			CrossRefTable t = open(withObjectStream(hybrid));
			PdfDictionary pages = (PdfDictionary) ((PdfDictionary) t.getTrailer().get("Root")).get("Pages");
			assertTrue(pages.get("Type").isName("Pages"), "hybrid=" + hybrid);
			// /Note is a reference from one object in the stream to another in the same stream.
			assertEquals("in stream", pages.get("Note").getString());
		}
	}

	@Test
	void rebuildsDamagedFiles() throws Exception {
		String good = new String(classic("", "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>", "42"),
				StandardCharsets.ISO_8859_1);
		// wrong startxref offset, then no xref at all, then a cyclic /Prev
		String wrong = good.replaceAll("startxref\n\\d+", "startxref\n3");
		// This file has no table and no startxref; only a scan of the objects can find them.
		String none = good.substring(0, good.indexOf("xref\n0")) + "trailer\n<< /Root 1 0 R >>\n%%EOF\n";
		// /Prev points back at the same table, so following it loops unless the reader stops.
		String cyclic = good.replace("/Root 1 0 R", "/Root 1 0 R /Prev " + good.indexOf("xref\n0"));
		for (String s : new String[] { wrong, none, cyclic }) {
			CrossRefTable t = open(s.getBytes(StandardCharsets.ISO_8859_1));
			assertEquals(42, obj(t, 3).intValue());
			assertTrue(((PdfDictionary) t.getTrailer().get("Root")).get("Type").isName("Catalog"));
		}
		// Without any object the file can't be rebuilt, and opening fails.
		assertThrows(Exception.class, () -> open("%PDF-1.4\nnothing here\n".getBytes()));
	}

	@Test
	void opensEncryptedFilesWithTheirPasswordOnly() throws Exception {
		for (int rev : new int[] { EncryptionSettings.RC4_40, EncryptionSettings.RC4_128, EncryptionSettings.AES_128,
				EncryptionSettings.AES_256 }) {
			PdfArray ids = new PdfArray();
			ids.add(new PdfEncoding("0123456789abcdef", PdfEncoding.HEX));
			ids.add(new PdfEncoding("0123456789abcdef", PdfEncoding.HEX));
			PdfFile f = new PdfFile(ids);
			PdfDictionary root = (PdfDictionary) f.getTrailer().get("Root");
			root.put("Title", new PdfEncoding("secret title"));
			PdfStreamObject s = new PdfStreamObject();
			s.setData("BT (hidden) Tj ET".getBytes());
			root.put("Text", f.addObject(s));
			// Each revision shares the same passwords; the permission value 4 is passed through
			// unchanged.
			f.setEncryption(new EncryptionSettings("user", "owner", 4, rev));
			byte[] pdf = f.toByteArray();
			// The title must not appear as plain bytes in the encrypted output.
			assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).indexOf("secret title") < 0);

			for (String pw : new String[] { "user", "owner" }) {
				CrossRefTable t = new CrossRefTable(new ByteArrayPDFSource(pdf, "e.pdf", "e.pdf"), () -> new String[] { pw });
				PdfDictionary r = (PdfDictionary) t.getTrailer().get("Root");
				assertEquals("secret title", r.get("Title").getString(), "rev " + rev);
				assertEquals("BT (hidden) Tj ET", new String(((PdfStreamObject) r.get("Text")).getData()));
				// With these settings "copy" is granted only with the owner password, while
				// "print" holds for both.
				assertEquals(pw.equals("owner"), t.getDecryptor().isOwner());
				assertEquals(pw.equals("owner"), t.getDecryptor().isPermitted("copy"));
				assertTrue(t.getDecryptor().isPermitted("print"));
				// The user password is accepted after either opening; any other password throws.
				t.getDecryptor().checkPassword("user");
				assertThrows(PDFPermissionException.class, () -> t.getDecryptor().checkPassword("nope"));
			}
			assertThrows(PDFPermissionException.class,
					() -> new CrossRefTable(new ByteArrayPDFSource(pdf, "e.pdf", "e.pdf"), () -> new String[] { "wrong" }));
			assertThrows(PDFPermissionException.class, () -> new CrossRefTable(new ByteArrayPDFSource(pdf, "e.pdf", "e.pdf"), null));
		}
	}

	@Test
	void readsTokensAndObjects() throws Exception {
		// The name escape #20 stands for a space; in the literal string \) and \\ are escapes,
		// \101 is an octal code and CR LF reads as one newline; blanks inside the hex string are
		// skipped; the % comment runs to the newline.
		ByteArrayContent c = new ByteArrayContent(
				"<< /A#20B (a\\)b\\\\\\101\r\nc) /H <48 6 9> /N null /R 7 0 R /L [1 -2.5 true] % comment\n>>".getBytes(StandardCharsets.ISO_8859_1));
		PdfDictionary d = (PdfDictionary) ObjectParser.readObject(new OffsetTokenReader(c), null);
		assertEquals("a)b\\A\nc", d.get("A B").getString());
		assertEquals("Hi", d.get("H").getString());
		// A null value is kept as absent, so getRaw finds nothing.
		assertEquals(null, d.getRaw("N"));
		// getRaw keeps the reference unresolved, as no table is given to the parser.
		assertEquals(7, ((PdfReference) d.getRaw("R")).getObjectNumber());
		PdfArray l = (PdfArray) d.get("L");
		assertEquals(-2.5, l.get(1).doubleValue());
		assertTrue(l.get(2).booleanValue());
		// toString shows the name as it is, while writeName escapes the space as #20.
		assertTrue(new PdfName("a b").toString().equals("/a b") && PdfName.writeName("a b").equals("/a#20b"));
	}
}
