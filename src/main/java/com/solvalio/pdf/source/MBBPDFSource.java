/*
 * Works like FilePDFSource, but getContent maps the file read-only through a FileChannel and wraps
 * the buffer in MappedContent instead of copying bytes into an array. The constructors reject null
 * or missing files, and the name and path come from the File. Equality compares the File objects
 * of two sources of this class.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.MappedContent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * PDF content source that reads file contents as a memory-mapped byte buffer.
 */
public class MBBPDFSource implements PDFSource {

	/**
	 * File.
	 */
	private File file;

	/**
	 * Content mapped from the file on first use.
	 */
	private PDFContent content;

	/**
	 * Constructor.
	 * 
	 * @param file file
	 * @throws PDFException
	 */
	public MBBPDFSource(File file) throws PDFException{
		if (file == null){
			throw new PDFException("File is null.");
		}
		this.file = file;

		// Existence is checked only at construction, not again when the file is mapped.
		if (!this.file.exists()){
			throw new PDFException(new StringBuffer("File does not exist: ").append(file.getName()).toString());
		}
	}


	/**
	 * Constructor.
	 * 
	 * @param fileName file name
	 * @throws PDFException
	 */
	public MBBPDFSource(String fileName) throws PDFException{
		if (fileName == null){
			throw new PDFException("File name is null.");
		}
		file = new File(fileName);

		if (!file.exists()){
			throw new PDFException(new StringBuffer("File does not exist: ").append(fileName).toString());
		}
	}



	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getName()
	 */
	@Override
	public String getName(){
		return file.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getPath()
	 */
	@Override
	public String getPath(){
		try {
			// Falls back to the absolute path when canonical resolution throws IOException.
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source){
		if (source instanceof MBBPDFSource){
			// Only another source of this class can match; a FilePDFSource for the same file is
			// not equal.
			return ((MBBPDFSource)source).file.equals(file);
		}
		return false;
	}

	/**
	 * Returns the file.
	 *
	 * @return file
	 */
	public File getFile(){
		return file;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	@Override
	public PDFContent getContent() throws IOException {
		if (content == null) {
			// Mode "r" opens the file read-only, which matches the READ_ONLY mapping below; a
			// read-write map would need write access.
			RandomAccessFile rBodyFile = new RandomAccessFile(file, "r"); //$NON-NLS-1$
			try {
				// Maps from offset 0 over the file's length at the time of this call. A single
				// FileChannel.map call is limited to Integer.MAX_VALUE bytes, so a longer file throws
				// here.
				content = new MappedContent(rBodyFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, rBodyFile.length()));
			} finally {
				// the mapping stays valid once the file is closed
				rBodyFile.close();
			}
		}
		return content;
	}

}
