/*
 * Checks that a document built in memory survives a full save and an incremental save, and that an
 * FDF file can be written and read back. The full save is reopened from its bytes, changed, and
 * saved incrementally. The appended output is reopened in turn, so each check reads what was
 * actually written rather than the objects still held in memory.
 */
package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.source.ByteArrayPDFSource;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PdfFileTest {

	/**
	 * Parses saved bytes straight from memory, with the same text given for both name arguments.
	 */
	static PdfFile reopen(byte[] pdf) throws Exception {
		return new PdfFile(new ByteArrayPDFSource(pdf, "r.pdf", "r.pdf"), null);
	}

	@Test
	void savesAndSavesIncrementally() throws Exception {
		PdfFile f = new PdfFile(new PdfArray());
		PdfDictionary root = (PdfDictionary) f.getTrailer().get("Root");
		PdfStreamObject content = new PdfStreamObject();
		content.setData("0 0 m 10 10 l S".getBytes());
		// addObject gives the content stream an object number, so Root holds it by reference.
		root.put("Content", f.addObject(content));
		root.put("Count", new PdfInteger(1));
		// This stream is put directly into the dictionary; the reopened file is later expected to
		// hold it as a reference instead.
		root.put("Direct", stream("1 0 0 RG"));
		// an object that is indirect already keeps its number
		assertSame(content.getReference(), root.putIndirect("Again", content));
		// With compression on, the reopened Content stream carries FlateDecode but still decodes
		// to the same text.
		f.setCompression(true);
		// These bytes serve as the base: an incremental save must leave them untouched as a prefix
		// of its output.
		byte[] full = f.toByteArray();
		// streams are written as indirect objects only
		assertFalse(java.util.regex.Pattern.compile("endstream(?!\\nendobj)").matcher(new String(full, "ISO-8859-1")).find());

		PdfFile g = reopen(full);
		PdfDictionary r = (PdfDictionary) g.getTrailer().get("Root");
		PdfStreamObject c = (PdfStreamObject) r.get("Content");
		assertTrue(c.hasFilter("FlateDecode"));
		assertEquals("0 0 m 10 10 l S", new String(c.getData()));

		// Edits to the reopened file: a replaced integer, a new string, and an array holding a
		// direct stream.
		r.put("Count", new PdfInteger(2));
		r.put("Title", new PdfEncoding("added"));
		PdfArray nested = new PdfArray();
		nested.add(stream("0 g"));
		r.put("Nested", nested);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		g.saveIncremental(bos);
		byte[] inc = bos.toByteArray();
		// Only the first full.length bytes are compared, since the incremental section comes after
		// them.
		assertArrayEquals(full, Arrays.copyOf(inc, full.length));

		PdfDictionary r2 = (PdfDictionary) reopen(inc).getTrailer().get("Root");
		assertEquals(2, r2.get("Count").intValue());
		assertEquals("added", r2.get("Title").getString());
		assertEquals("0 0 m 10 10 l S", new String(((PdfStreamObject) r2.get("Content")).getData()));
		// getRaw returns the entry unresolved, which shows that both the direct stream and the one
		// nested in the array were written as references.
		assertTrue(r2.getRaw("Direct") instanceof PdfReference);
		assertTrue(((PdfArray) r2.get("Nested")).getRaw(0) instanceof PdfReference);
		assertEquals("0 g", new String(((PdfStreamObject) ((PdfArray) r2.get("Nested")).get(0)).getData()));
	}

	/**
	 * Holds plain data with no Filter entry.
	 */
	private static PdfStreamObject stream(String data) {
		PdfStreamObject s = new PdfStreamObject();
		s.setData(data.getBytes());
		return s;
	}

	@Test
	void writesAndReadsFdf() throws Exception {
		// Root points to a dictionary whose FDF key refers to a dictionary with an F string; the
		// parentheses in that string must survive escaping on write and unescaping on read.
		FdfFile fdf = new FdfFile();
		PdfDictionary annots = new PdfDictionary();
		annots.put("F", new PdfEncoding("a (b).pdf"));
		PdfDictionary fdfDic = new PdfDictionary();
		fdfDic.put("FDF", fdf.addObject(annots));
		fdf.getTrailer().put("Root", fdf.addObject(fdfDic));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		fdf.write(bos);
		assertTrue(bos.toString("ISO-8859-1").startsWith("%FDF-1.2"));

		FdfFile back = new FdfFile(new java.io.ByteArrayInputStream(bos.toByteArray()));
		PdfDictionary root = (PdfDictionary) back.getTrailer().get("Root");
		assertEquals("a (b).pdf", ((PdfDictionary) root.get("FDF")).get("F").getString());
	}
}
