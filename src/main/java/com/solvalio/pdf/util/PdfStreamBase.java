/*
 * Base of the stream wrappers that hand out a PDF stream's decoded data, its length and its raw
 * (encoded) bytes.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PdfStreamBase {

	/** The length of the decoded data; -1 while it is not known. */
	public abstract int getDecodedLength() throws PDFException, IOException;

	public abstract byte[] getDecodedData() throws PDFException, IOException;

	/** Copies the stream's encoded bytes as they are. */
	public abstract void writeRawData(OutputStream os) throws IOException;
}
