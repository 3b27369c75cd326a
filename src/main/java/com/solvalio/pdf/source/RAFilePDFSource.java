/*
 * Specialises FilePDFSource so that getContent returns a RandomAccessFileContent over the file
 * instead of reading it into memory. That content is created once, under the object's lock, and
 * receives the readOnly flag.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.RandomAccessFileContent;

import java.io.File;
import java.io.IOException;

public class RAFilePDFSource extends FilePDFSource {
	private RandomAccessFileContent content2 = null;
	
	/**
	 * Stays false when a constructor without the flag is used.
	 */
	private boolean readOnly = false;

	public RAFilePDFSource(String fileName) throws PDFException {
		super(fileName);
	}

	public RAFilePDFSource(String fileName, boolean readOnly) throws PDFException {
		super(fileName);
		this.readOnly = readOnly;
	}

	public RAFilePDFSource(File file) throws PDFException {
		super(file);
	}


	public RAFilePDFSource(File file, boolean readOnly) throws PDFException {
		super(file);
		this.readOnly = readOnly;
	}


	@Override
	public synchronized PDFContent getContent() throws IOException {
		// Uses its own cache field, and the parent's getContent is never called here, so no
		// byte-array copy of the file is built.
		if (content2 == null) {
			content2 = new RandomAccessFileContent(getFile(), readOnly);
		}
		
		return content2;
	}

}
