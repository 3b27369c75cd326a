package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Reads tokens and objects in PDF syntax.
 */
public final class ObjectParser {

	private ObjectParser() {
	}

	/**
	 * A bare word or delimiter of PDF syntax: obj, endobj, R, xref, [, <<, ...
	 */
	static final class Keyword extends PdfObject {
		final String word;

		Keyword(String word) {
			this.word = word;
		}

		@Override
		public boolean isKeyword(String keyword) {
			return word.equals(keyword);
		}

		@Override
		public String toString() {
			return word;
		}

		@Override
		public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
			out.write(word.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/**
	 * Read one token: a number, name, string, keyword or delimiter.
	 * 
	 * @throws PDFException at the end of the data or on a read error
	 */
	public static PdfObject readToken(OffsetTokenReader r) throws PDFException {
		try {
			int c = skipSpace(r);
			if (c < 0)
				throw new PDFException("Unexpected end of file.");
			switch (c) {
			case '/':
				r.read();
				return new PdfName(readName(r));
			case '(':
				r.read();
				return new PdfEncoding(readLiteral(r), PdfEncoding.LITERAL);
			case '<':
				r.read();
				if (r.peek() == '<') {
					r.read();
					return new Keyword("<<");
				}
				return new PdfEncoding(readHex(r), PdfEncoding.HEX);
			case '>':
				r.read();
				if (r.peek() == '>')
					r.read();
				return new Keyword(">>");
			case '[':
			case ']':
			case '{':
			case '}':
				r.read();
				return new Keyword(String.valueOf((char) c));
			default:
				break;
			}
			StringBuilder sb = new StringBuilder();
			while (!PdfLexer.isTerminator(r.peek()))
				sb.append((char) r.read());
			if (sb.length() == 0) {
				r.read();
				return new Keyword(String.valueOf((char) c));
			}
			String s = sb.toString();
			char f = s.charAt(0);
			if ((f >= '0' && f <= '9') || f == '-' || f == '+' || f == '.') {
				PdfObject n = parseNumber(s);
				if (n != null)
					return n;
			}
			return new Keyword(s);
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	private static PdfObject parseNumber(String s) {
		try {
			if (s.indexOf('.') < 0) {
				long v = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
				return new PdfInteger(v);
			}
			return new PdfNumber(Double.parseDouble(s));
		} catch (NumberFormatException e) {
			// malformed numbers such as "--5" or "1.2.3": take the leading part
			int end = 0;
			boolean dot = false;
			if (end < s.length() && (s.charAt(end) == '-' || s.charAt(end) == '+'))
				end++;
			while (end < s.length() && s.charAt(end) == '-')
				end++;
			int start = end;
			while (end < s.length() && (Character.isDigit(s.charAt(end)) || (!dot && s.charAt(end) == '.'))) {
				dot |= s.charAt(end) == '.';
				end++;
			}
			if (end == start)
				return null;
			double v = Double.parseDouble("0" + s.substring(start, end));
			return new PdfNumber(s.startsWith("-") ? -v : v);
		}
	}

	/**
	 * Skip white space and comments.
	 * 
	 * @return the next byte (not consumed), -1 at the end
	 */
	static int skipSpace(OffsetTokenReader r) throws IOException {
		while (true) {
			int c = r.peek();
			if (c < 0)
				return c;
			if (c == '%') {
				while (c >= 0 && c != '\n' && c != '\r')
					c = r.read();
				continue;
			}
			if (!PdfLexer.isWhitespace(c))
				return c;
			r.read();
		}
	}

	private static String readName(OffsetTokenReader r) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (!PdfLexer.isTerminator(r.peek())) {
			int c = r.read();
			if (c == '#') {
				int h1 = Character.digit(r.peek(), 16);
				if (h1 >= 0) {
					r.read();
					int h2 = Character.digit(r.peek(), 16);
					if (h2 >= 0) {
						r.read();
						bos.write(h1 * 16 + h2);
						continue;
					}
					bos.write('#');
					bos.write(Character.forDigit(h1, 16));
					continue;
				}
			}
			bos.write(c);
		}
		byte[] b = bos.toByteArray();
		String utf = new String(b, StandardCharsets.UTF_8);
		return utf.indexOf('\uFFFD') >= 0 ? new String(b, StandardCharsets.ISO_8859_1) : utf;
	}

	private static byte[] readLiteral(OffsetTokenReader r) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int depth = 1;
		while (true) {
			int c = r.read();
			if (c < 0)
				break;
			if (c == '(')
				depth++;
			else if (c == ')') {
				if (--depth == 0)
					break;
			} else if (c == '\\') {
				c = r.read();
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case '\r':
					if (r.peek() == '\n')
						r.read();
					continue;
				case '\n':
					continue;
				default:
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int k = 0; k < 2 && r.peek() >= '0' && r.peek() <= '7'; k++)
							v = v * 8 + (r.read() - '0');
						c = v & 0xFF;
					}
					break;
				}
				if (c < 0)
					break;
			} else if (c == '\r') {
				// an end of line in a literal string is read as a line feed
				if (r.peek() == '\n')
					r.read();
				c = '\n';
			}
			bos.write(c);
		}
		return bos.toByteArray();
	}

	private static byte[] readHex(OffsetTokenReader r) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int hi = -1;
		while (true) {
			int c = r.read();
			if (c < 0 || c == '>')
				break;
			int d = Character.digit(c, 16);
			if (d < 0)
				continue;
			if (hi < 0)
				hi = d;
			else {
				bos.write(hi * 16 + d);
				hi = -1;
			}
		}
		if (hi >= 0)
			bos.write(hi * 16);
		return bos.toByteArray();
	}

	/**
	 * Read one complete object: numbers followed by "g R" become references, arrays and
	 * dictionaries are read whole, a dictionary followed by "stream" becomes a stream.
	 * 
	 * @return the object, or a keyword token when one stands here (endobj, ], >>, ...)
	 */
	public static PdfObject readObject(OffsetTokenReader r, CrossRefTable table) throws PDFException {
		PdfObject tok = readToken(r);
		return readObject(tok, r, table);
	}

	private static PdfObject readObject(PdfObject tok, OffsetTokenReader r, CrossRefTable table) throws PDFException {
		if (tok instanceof PdfInteger) {
			long mark = r.getPosition();
			try {
				PdfObject gen = readToken(r);
				if (gen instanceof PdfInteger) {
					PdfObject rr = readToken(r);
					if (rr.isKeyword("R"))
						return new PdfReference(table, tok.intValue(), gen.intValue());
				}
			} catch (PDFException e) {
				// end of data after a number
			}
			r.setPosition(mark);
			return tok;
		}
		if (tok.isKeyword("[")) {
			PdfArray arr = new PdfArray();
			while (true) {
				PdfObject o = readToken(r);
				if (o.isKeyword("]"))
					break;
				if (o.isKeyword("endobj") || o.isKeyword(">>")) {
					r.setPosition(r.getPosition() - o.toString().length());
					break;
				}
				arr.add(readObject(o, r, table));
			}
			return arr;
		}
		if (tok.isKeyword("<<")) {
			PdfDictionary dict = new PdfDictionary();
			while (true) {
				PdfObject key = readToken(r);
				if (key.isKeyword(">>"))
					break;
				if (!(key instanceof PdfName)) {
					if (key.isKeyword("endobj") || key.isKeyword("stream")) {
						r.setPosition(r.getPosition() - key.toString().length());
						break;
					}
					continue;
				}
				PdfObject val = readObject(readToken(r), r, table);
				if (val instanceof Keyword) {
					if (val.isKeyword(">>"))
						break;
					continue;
				}
				if (!(val instanceof PDFNull))
					dict.put(((PdfName) key).getName(), val);
			}
			return readStream(dict, r, table);
		}
		if (tok instanceof Keyword) {
			if (tok.isKeyword("true"))
				return new PdfBoolean(true);
			if (tok.isKeyword("false"))
				return new PdfBoolean(false);
			if (tok.isKeyword("null"))
				return PDFNull.NULL;
		}
		return tok;
	}

	private static PdfObject readStream(PdfDictionary dict, OffsetTokenReader r, CrossRefTable table) throws PDFException {
		try {
			long mark = r.getPosition();
			int c = skipSpace(r);
			if (c != 's') {
				r.setPosition(mark);
				return dict;
			}
			PdfObject tok = readToken(r);
			if (!tok.isKeyword("stream")) {
				r.setPosition(mark);
				return dict;
			}
			c = r.read();
			if (c == '\r') {
				if (r.peek() == '\n')
					r.read();
			} else if (c != '\n')
				r.unread();
			long start = r.getPosition();
			long total = r.length();

			int len = -1;
			PdfObject lenObj = dict.getRaw("Length");
			if (lenObj instanceof PdfInteger)
				len = lenObj.intValue();
			else if (lenObj instanceof PdfReference && table != null) {
				try {
					PdfObject l = lenObj.resolve();
					if (l instanceof PdfInteger)
						len = l.intValue();
				} catch (Exception e) {
					len = -1;
				}
			}
			if (len >= 0 && start + len <= total && endstreamAt(r, start + len))
				return makeStream(dict, r, start, len);

			// The length is missing or wrong: look for the endstream keyword.
			long end = findEndstream(r, start);
			if (end < 0)
				end = total;
			long dataEnd = end;
			r.setPosition(end - 1);
			int b = end > start ? r.read() : -1;
			if (b == '\n') {
				dataEnd--;
				r.setPosition(dataEnd - 1);
				if (dataEnd > start && r.read() == '\r')
					dataEnd--;
			} else if (b == '\r')
				dataEnd--;
			PdfStreamObject s = makeStream(dict, r, start, (int) (dataEnd - start));
			s.put("Length", new PdfInteger((int) (dataEnd - start)));
			return s;
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	private static PdfStreamObject makeStream(PdfDictionary dict, OffsetTokenReader r, long start, int len) throws IOException {
		byte[] data = new byte[len];
		r.setPosition(start);
		int got = 0;
		while (got < len) {
			int n = r.read(data, got, len - got);
			if (n <= 0)
				break;
			got += n;
		}
		PdfStreamObject s = new PdfStreamObject(dict, data);
		try {
			skipSpace(r);
			PdfObject t = readToken(r);
			if (!t.isKeyword("endstream"))
				r.setPosition(start + len);
		} catch (PDFException e) {
			// end of data
		}
		return s;
	}

	private static boolean endstreamAt(OffsetTokenReader r, long pos) throws IOException {
		r.setPosition(pos);
		skipSpace(r);
		byte[] b = new byte[9];
		long p = r.getPosition();
		int n = r.read(b);
		r.setPosition(p);
		return n == 9 && new String(b, StandardCharsets.ISO_8859_1).equals("endstream");
	}

	private static final byte[] ENDSTREAM = "endstream".getBytes(StandardCharsets.ISO_8859_1);

	private static long findEndstream(OffsetTokenReader r, long start) throws IOException {
		byte[] buf = new byte[65536];
		long pos = start;
		while (true) {
			r.setPosition(pos);
			int n = r.read(buf);
			if (n < ENDSTREAM.length)
				return -1;
			outer: for (int i = 0; i + ENDSTREAM.length <= n; i++) {
				for (int k = 0; k < ENDSTREAM.length; k++)
					if (buf[i + k] != ENDSTREAM[k])
						continue outer;
				return pos + i;
			}
			pos += n - ENDSTREAM.length + 1;
		}
	}

	/**
	 * Read "n g obj", then the object.
	 * 
	 * @return the object, or null when no object header stands here
	 */
	public static PdfObject readIndirectObject(OffsetTokenReader r, CrossRefTable table) throws PDFException {
		PdfObject num = readToken(r);
		if (!(num instanceof PdfInteger))
			return null;
		PdfObject gen = readToken(r);
		if (!(gen instanceof PdfInteger))
			return null;
		if (!readToken(r).isKeyword("obj"))
			return null;
		PdfObject o = readObject(r, table);
		if (o instanceof Keyword)
			return o.isKeyword("endobj") ? PDFNull.NULL : null;
		return o;
	}
}
