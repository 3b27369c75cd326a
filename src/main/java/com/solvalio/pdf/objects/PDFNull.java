/*
 * The PDF null value: NULL is a shared instance, printed and written as the keyword null.
 */
package com.solvalio.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * The PDF null object.
 */
public class PDFNull extends PdfObject {

	public static final PDFNull NULL = new PDFNull();

	@Override
	public String toString() {
		return "null";
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeAscii(out, "null");
	}
}
