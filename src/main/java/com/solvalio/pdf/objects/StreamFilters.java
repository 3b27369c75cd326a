/*
 * Decodes stream data for the filters that yield plain bytes, dispatching on the full filter name.
 * decode is the per-filter entry point PdfStreamObject calls, and canDecode tells it where to stop
 * before an image codec. Flate and LZW output passes through predict with the same parameter
 * dictionary, and deflate is the compressor used when writing. On damaged or truncated input the
 * decoders return what they produced so far rather than throwing, except Flate data that yields
 * nothing.
 */
package com.solvalio.pdf.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The standard stream filters that are decoded to bytes: Flate, LZW (both with predictors),
 * ASCIIHex, ASCII85 and RunLength. Image codecs (DCT, JPX, JBIG2, CCITTFax) are left to the image
 * decoders.
 */
final class StreamFilters {

	private StreamFilters() {
	}

	/**
	 * @return the full filter name for an abbreviation
	 */
	static String fullName(String name) {
		// Maps the abbreviations used in inline image dictionaries; full names and unknown names
		// pass through unchanged.
		switch (name) {
		case "AHx":
			return "ASCIIHexDecode";
		case "A85":
			return "ASCII85Decode";
		case "LZW":
			return "LZWDecode";
		case "Fl":
			return "FlateDecode";
		case "RL":
			return "RunLengthDecode";
		case "CCF":
			return "CCITTFaxDecode";
		case "DCT":
			return "DCTDecode";
		default:
			return name;
		}
	}

	/**
	 * @return true when the filter is decoded here; image codecs are not
	 */
	static boolean canDecode(String name) {
		switch (fullName(name)) {
		case "FlateDecode":
		case "LZWDecode":
		case "ASCIIHexDecode":
		case "ASCII85Decode":
		case "RunLengthDecode":
		// Crypt counts as decodable, and decode returns its data untouched.
		case "Crypt":
			return true;
		default:
			return false;
		}
	}

	/**
	 * Decode data with one filter and its parameters (which may be null).
	 */
	static byte[] decode(String name, byte[] data, PdfDictionary parms) throws IOException {
		switch (fullName(name)) {
		case "FlateDecode":
			return predict(inflate(data), parms);
		case "LZWDecode":
			// EarlyChange defaults to 1, which widens LZW codes one entry early (see lzw).
			return predict(lzw(data, intParm(parms, "EarlyChange", 1)), parms);
		case "ASCIIHexDecode":
			return asciiHex(data);
		case "ASCII85Decode":
			return ascii85(data);
		case "RunLengthDecode":
			return runLength(data);
		case "Crypt":
			return data;
		default:
			throw new IOException("Unsupported filter: " + name);
		}
	}

	private static int intParm(PdfDictionary parms, String key, int def) {
		// A null dictionary or a missing key gives the default; a present value goes through
		// intValue, so a name gives 0.
		if (parms == null)
			return def;
		PdfObject o = parms.getRaw(key);
		return o == null ? def : o.intValue();
	}

	/**
	 * Inflate zlib data; a damaged tail yields what was inflated up to it.
	 */
	static byte[] inflate(byte[] data) throws IOException {
		Inflater inf = new Inflater();
		inf.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 16);
		byte[] buf = new byte[8192];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				// A zero-byte pass that needs input or a dictionary means the data ran out, so the
				// loop ends with what it has rather than spinning.
				if (n == 0) {
					if (inf.needsInput() || inf.needsDictionary())
						break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Bytes already inflated are returned as they are. Only a failure before any output
			// tries again as headerless deflate after the two header bytes, and only when the
			// first byte's low nibble is 8, the zlib deflate method.
			if (out.size() == 0) {
				// try raw deflate data without the zlib header
				if (data.length > 2 && (data[0] & 0x0F) != 8)
					throw new IOException("Invalid Flate data: " + e.getMessage());
				Inflater raw = new Inflater(true);
				raw.setInput(data, 2, data.length - 2);
				try {
					while (!raw.finished()) {
						int n = raw.inflate(buf);
						if (n == 0 && (raw.needsInput() || raw.needsDictionary()))
							break;
						out.write(buf, 0, n);
					}
				} catch (DataFormatException e2) {
					if (out.size() == 0)
						throw new IOException("Invalid Flate data: " + e.getMessage());
				} finally {
					raw.end();
				}
			}
		} finally {
			inf.end();
		}
		return out.toByteArray();
	}

	static byte[] deflate(byte[] data) {
		Deflater def = new Deflater();
		def.setInput(data);
		def.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[8192];
		while (!def.finished()) {
			int n = def.deflate(buf);
			out.write(buf, 0, n);
		}
		def.end();
		return out.toByteArray();
	}

	/**
	 * Undo a TIFF (2) or PNG (10..15) predictor.
	 */
	static byte[] predict(byte[] data, PdfDictionary parms) {
		// Predictor 1 or less leaves the data as is, 2 is TIFF, and any other value goes the PNG
		// way, where each row's own tag byte picks the algorithm.
		int predictor = intParm(parms, "Predictor", 1);
		if (predictor < 2)
			return data;
		int colors = intParm(parms, "Colors", 1);
		int bpc = intParm(parms, "BitsPerComponent", 8);
		int columns = intParm(parms, "Columns", 1);
		// bpp is bytes per whole pixel (at least 1) and rowLen bytes per row: Colors 3,
		// BitsPerComponent 8 and Columns 100 give bpp 3 and rowLen 300.
		int bpp = Math.max(1, (colors * bpc + 7) / 8);
		int rowLen = (columns * colors * bpc + 7) / 8;
		if (rowLen <= 0)
			return data;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		if (predictor == 2) {
			// The TIFF predictor is undone only for 8-bit components; other depths are returned
			// unchanged.
			if (bpc != 8)
				return data;
			for (int row = 0; row * rowLen < data.length; row++) {
				int start = row * rowLen;
				int end = Math.min(start + rowLen, data.length);
				byte[] r = new byte[end - start];
				System.arraycopy(data, start, r, 0, r.length);
				// Each byte adds the byte one pixel earlier in the same row, so 10, 5, 5 with bpp
				// 1 gives 10, 15, 20.
				for (int i = bpp; i < r.length; i++)
					r[i] = (byte) (r[i] + r[i - bpp]);
				out.write(r, 0, r.length);
			}
			return out.toByteArray();
		}
		// prior starts as zeros, so Up, Average and Paeth see 0 above the first row.
		byte[] prior = new byte[rowLen];
		byte[] cur = new byte[rowLen];
		int pos = 0;
		while (pos < data.length) {
			// Each PNG row starts with its tag: 0 none, 1 Sub, 2 Up, 3 Average, 4 Paeth; any other
			// tag leaves the row unchanged.
			int type = data[pos++] & 0xFF;
			int n = Math.min(rowLen, data.length - pos);
			System.arraycopy(data, pos, cur, 0, n);
			// A short final row is zero-padded for the neighbour lookups, but only its n real
			// bytes are written.
			for (int i = n; i < rowLen; i++)
				cur[i] = 0;
			pos += n;
			for (int i = 0; i < rowLen; i++) {
				int a = i >= bpp ? cur[i - bpp] & 0xFF : 0;
				int b = prior[i] & 0xFF;
				int c = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int x = cur[i] & 0xFF;
				switch (type) {
				case 1:
					x += a;
					break;
				case 2:
					x += b;
					break;
				case 3:
					x += (a + b) >> 1;
					break;
				case 4: {
					int p = a + b - c;
					int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
					// Paeth takes the neighbour nearest p = a + b - c, ties preferring a and then
					// b: a 10, b 20, c 15 give p 15 and distances 5, 5, 0, so c.
					x += pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
					break;
				}
				default:
					break;
				}
				cur[i] = (byte) x;
			}
			out.write(cur, 0, n);
			// Swapping buffers makes the row just decoded the prior of the next one without
			// copying.
			byte[] t = prior;
			prior = cur;
			cur = t;
		}
		return out.toByteArray();
	}

	static byte[] lzw(byte[] data, int earlyChange) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		// Codes 0..255 are single bytes, 256 clears the table, 257 ends the data, and new entries
		// start at 258, up to 4096 (12-bit codes).
		byte[][] table = new byte[4096][];
		for (int i = 0; i < 256; i++)
			table[i] = new byte[] { (byte) i };
		int next = 258;
		int codeLen = 9;
		byte[] prev = null;
		long bits = 0;
		int nbits = 0;
		int pos = 0;
		while (true) {
			while (nbits < codeLen && pos < data.length) {
				// Bits are taken most significant first: bytes are appended to the accumulator
				// until a whole code is available.
				bits = (bits << 8) | (data[pos++] & 0xFF);
				nbits += 8;
			}
			if (nbits < codeLen)
				break;
			int code = (int) ((bits >> (nbits - codeLen)) & ((1 << codeLen) - 1));
			nbits -= codeLen;
			if (code == 256) {
				next = 258;
				codeLen = 9;
				prev = null;
				continue;
			}
			if (code == 257)
				break;
			byte[] entry;
			// A known code gives its entry; any other code beyond the next free one stops decoding
			// with the output so far.
			if (code < next && table[code] != null)
				entry = table[code];
			else if (code == next && prev != null) {
				// A code equal to the next free entry (the KwKwK case) is the previous string plus
				// that string's own first byte.
				entry = new byte[prev.length + 1];
				System.arraycopy(prev, 0, entry, 0, prev.length);
				entry[prev.length] = prev[0];
			} else
				break;
			out.write(entry, 0, entry.length);
			if (prev != null && next < 4096) {
				byte[] ne = new byte[prev.length + 1];
				System.arraycopy(prev, 0, ne, 0, prev.length);
				ne[prev.length] = entry[0];
				table[next++] = ne;
			}
			prev = entry;
			// With EarlyChange 1 the width grows once next + 1 reaches a power of two: after entry
			// 510 is added next is 511, so codes become 10 bits one entry early; widths stop at
			// 12.
			if (next + earlyChange >= (1 << codeLen) && codeLen < 12)
				codeLen++;
		}
		return out.toByteArray();
	}

	static byte[] asciiHex(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 1);
		int hi = -1;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			// '>' ends the data; non-hex bytes such as white space are skipped.
			if (c == '>')
				break;
			int d = Character.digit(c, 16);
			if (d < 0)
				continue;
			if (hi < 0)
				hi = d;
			else {
				out.write((hi << 4) | d);
				hi = -1;
			}
		}
		// An odd final digit is padded with 0: "ABC>" decodes to AB C0.
		if (hi >= 0)
			out.write(hi << 4);
		return out.toByteArray();
	}

	static byte[] ascii85(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		int[] group = new int[5];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			// '~' starts the ~> end marker; 'z' stands for four zero bytes only at a group
			// boundary, and bytes outside '!'..'u' are skipped.
			if (c == '~')
				break;
			if (c == 'z' && n == 0) {
				for (int k = 0; k < 4; k++)
					out.write(0);
				continue;
			}
			if (c < '!' || c > 'u')
				continue;
			group[n++] = c - '!';
			if (n == 5) {
				// Five base-85 digits make one 32-bit value, written as four big-endian bytes:
				// "!!!!!" gives four zeros.
				long v = 0;
				for (int k = 0; k < 5; k++)
					v = v * 85 + group[k];
				for (int k = 3; k >= 0; k--)
					out.write((int) (v >> (8 * k)) & 0xFF);
				n = 0;
			}
		}
		// A final group of n digits is padded with 'u' (84) and gives n - 1 bytes; a single
		// leftover digit is dropped.
		if (n > 1) {
			for (int k = n; k < 5; k++)
				group[k] = 84;
			long v = 0;
			for (int k = 0; k < 5; k++)
				v = v * 85 + group[k];
			for (int k = 0; k < n - 1; k++)
				out.write((int) (v >> (8 * (3 - k))) & 0xFF);
		}
		return out.toByteArray();
	}

	static byte[] runLength(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		int i = 0;
		while (i < data.length) {
			// A length byte 0..127 copies the next len + 1 bytes, 129..255 repeats the next byte
			// 257 - len times (254 gives three copies), and 128 ends the data.
			int len = data[i++] & 0xFF;
			if (len == 128)
				break;
			if (len < 128) {
				// A literal run longer than the remaining data is cut to what is left.
				int n = Math.min(len + 1, data.length - i);
				out.write(data, i, n);
				i += n;
			} else if (i < data.length) {
				int b = data[i++] & 0xFF;
				for (int k = 0; k < 257 - len; k++)
					out.write(b);
			}
		}
		return out.toByteArray();
	}
}
