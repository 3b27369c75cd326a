package com.solvalio.pdf.xref;

/**
 * Character classes of PDF syntax.
 */
public final class PdfLexer {

	private PdfLexer() {
	}

	public static boolean isWhitespace(int c) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}

	public static boolean isWhitespace(byte c) {
		return isWhitespace(c & 0xFF);
	}

	public static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/'
				|| c == '%';
	}

	public static boolean isDelimiter(byte c) {
		return isDelimiter(c & 0xFF);
	}

	/**
	 * @return true for bytes that end a name, number or keyword
	 */
	public static boolean isTerminator(int c) {
		return c < 0 || isWhitespace(c) || isDelimiter(c);
	}
}
