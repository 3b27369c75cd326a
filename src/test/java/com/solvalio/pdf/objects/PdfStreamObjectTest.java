/*
 * Checks that a stream's encoded bytes decode through each supported filter, through PNG
 * predictors and through filter chains. Each case builds a stream from raw encoded bytes plus
 * Filter and DecodeParms entries, so getData must undo them. Further tests cover case-insensitive
 * dictionary keys, reference resolution, and how strings are encoded and escaped.
 */
package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class PdfStreamObjectTest {

	/**
	 * Wraps the bytes as data that is still encoded; in these tests filter is a name or an array
	 * and parms a dictionary or null.
	 */
	static PdfStreamObject stream(byte[] raw, PdfObject filter, PdfObject parms) {
		PdfStreamObject s = new PdfStreamObject(new PdfDictionary(), raw);
		s.put("Filter", filter);
		s.put("DecodeParms", parms);
		return s;
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * In the RunLength case, length byte 2 copies the next 3 bytes (abc), byte 253 repeats the
	 * next byte 257 - 253 = 4 times (xxxx), and 128 ends the data, so the trailing z is never
	 * output.
	 */
	@Test
	void decodesEachFilter() throws Exception {
		// ASCIIHex: white space skipped, an odd last digit counts as followed by 0
		assertArrayEquals(new byte[] { 0x12, (byte) 0xAB, 0x70 }, stream(ascii("12 ab\n7>"), new PdfName("AHx"), null).getData());
		// ASCII85: 'z' is four zero bytes, a final partial group gives n-1 bytes
		assertEquals("\0\0\0\0Man ", new String(stream(ascii("z9jqo^~>"), new PdfName("ASCII85Decode"), null).getData(),
				StandardCharsets.ISO_8859_1));
		// Three characters form a partial group and yield two bytes.
		assertEquals("Ma", new String(stream(ascii("9jq~>"), new PdfName("A85"), null).getData(), StandardCharsets.ISO_8859_1));
		// RunLength: literal run, repeated run, end of data
		assertArrayEquals(ascii("abcxxxx"), stream(new byte[] { 2, 'a', 'b', 'c', (byte) 253, 'x', (byte) 128, 'z' },
				new PdfName("RunLengthDecode"), null).getData());
		// LZW: the example of the PDF reference
		assertArrayEquals(new byte[] { 45, 45, 45, 45, 45, 65, 45, 45, 45, 66 },
				stream(new byte[] { (byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01 }, new PdfName("LZWDecode"), null)
						.getData());
	}

	@Test
	void flateWithPredictorsAndFilterChains() throws Exception {
		// two rows of 3 bytes, PNG Sub and Up
		byte[] rows = { 1, 10, 1, 1, 2, 5, 5, 5 };
		// Predictor 12 gives every 3-byte row a leading tag byte. The Sub row 1,10,1,1 adds each
		// byte to the one on its left, giving 10,11,12. The Up row 2,5,5,5 adds each byte to the
		// byte above it, giving 15,16,17.
		PdfDictionary parms = new PdfDictionary();
		parms.put("Predictor", new PdfInteger(12));
		parms.put("Columns", new PdfInteger(3));
		PdfStreamObject s = stream(deflate(rows), new PdfName("FlateDecode"), parms);
		assertArrayEquals(new byte[] { 10, 11, 12, 15, 16, 17 }, s.getData());

		// ASCIIHex then Flate; a DCT image is left encoded
		StringBuilder hex = new StringBuilder();
		for (byte b : deflate(ascii("plain")))
			hex.append(String.format("%02x", b));
		// The hex and Flate steps are undone in order, while the image filter at the end is left
		// in place.
		PdfArray chain = new PdfArray(new PdfObject[] { new PdfName("AHx"), new PdfName("Fl"), new PdfName("DCTDecode") });
		s = stream(ascii(hex + ">"), chain, null);
		assertEquals("plain", new String(s.getData()));
		// decodeUpTo stops before the named filter, so it yields the same bytes as getData here.
		assertEquals("plain", new String(s.decodeUpTo("DCTDecode")));
		// The match ignores case, and the abbreviation Fl still counts as FlateDecode.
		assertTrue(s.hasFilter("dctdecode") && s.hasFilter("FlateDecode") && !s.hasFilter("JPXDecode"));

		// new decoded data drops the decodable filters, but is taken as encoded by an image codec
		s.setData(ascii("jpeg"));
		// The new bytes are stored as image data that is still encoded, so DCTDecode stays in
		// place.
		assertTrue(s.hasFilter("DCTDecode"));
		// This stream reuses the Predictor 12 parameters; once setData drops Filter and
		// DecodeParms, q Q comes back unchanged instead of going through the predictor.
		PdfStreamObject f = stream(deflate(ascii("x")), new PdfName("FlateDecode"), parms);
		f.setData(ascii("q Q"));
		assertEquals("q Q", new String(f.getData()));
		assertEquals(null, f.getRaw("DecodeParms"));
	}

	@Test
	void dictionaryKeysIgnoreCaseAndReferencesResolve() throws Exception {
		PdfStreamObject s = new PdfStreamObject();
		s.put("Width", new PdfInteger(7));
		s.put("ImageMask", new PdfBoolean(true));
		assertEquals(7, s.get("width").intValue());
		assertTrue(s.get("imagemask").booleanValue());
		s.put("width", new PdfInteger(8));
		// Putting a key that differs only in case replaces the entry, so only one width key
		// remains.
		assertEquals(1, s.keySet().stream().filter(k -> k.equalsIgnoreCase("width")).count());
		assertEquals(8, s.get("Width").intValue());
		// A reference with no target resolves to null, while DirectReference resolves to the
		// object it wraps.
		assertEquals(null, new PdfReference().resolve());
		assertEquals("x", new DirectReference(new PdfName("x")).resolve().getString());
	}

	@Test
	void stringsKeepTheirText() throws Exception {
		PdfEncoding latin = new PdfEncoding("caf\u00e9 \u2022");
		// Six characters give six bytes: one byte each, even for the bullet, which lies outside
		// Latin-1.
		assertEquals(6, latin.getBytes().length);
		PdfEncoding uni = new PdfEncoding("\u4e2d");
		// A character with no single-byte code switches the whole string to UTF-16BE with the FE
		// FF marker: 2 + 2 bytes.
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF, 0x4e, 0x2d }, uni.getBytes());
		assertEquals("\u4e2d", uni.getText());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PdfEncoding(ascii("a(b)\\")).write(out);
		assertEquals("(a\\(b\\)\\\\)", out.toString("ISO-8859-1"));
		// With both flags true, the result is uppercase hex inside angle brackets.
		assertEquals("<00FF>", PdfEncoding.toHexString(new byte[] { 0, -1 }, true, true));
	}

	/**
	 * One deflate call after finish writes into a buffer 64 bytes longer than the input, then the
	 * result is trimmed to the n bytes produced.
	 */
	static byte[] deflate(byte[] b) {
		Deflater d = new Deflater();
		d.setInput(b);
		d.finish();
		byte[] out = new byte[b.length + 64];
		int n = d.deflate(out);
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}
}
