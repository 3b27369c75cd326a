package com.solvalio.pdf.source;

import java.io.IOException;

/**
 * Random-access view of a document's bytes.
 */
public interface PDFContent {

	long length() throws IOException;

	/**
	 * Read up to len bytes at position pos into buf at off.
	 * 
	 * @return the number of bytes read, -1 at the end
	 */
	int read(long pos, byte[] buf, int off, int len) throws IOException;
}
