package com.solvalio.pdf.source;

import java.io.IOException;

/**
 * Where a document's bytes come from: a file, a stream, a URL or memory.
 */
public interface PDFSource {

	String getName();

	String getPath();

	boolean equals(PDFSource source);

	PDFContent getContent() throws IOException;
}
