/*
 * Represents a PDF on disk. The constructors reject a null or missing file up front, and the name
 * and path come from the File. The first getContent call reads the whole file into a
 * ByteArrayContent and caches it. Equality compares the wrapped File objects.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.IOUtil;
import com.solvalio.pdf.xref.ByteArrayContent;

import java.io.File;
import java.io.IOException;

/**
 * PDF content source that represents a file.
 */
public class FilePDFSource implements PDFSource {

	/**
	 * File.
	 */
	private File file;

	/**
	 * Content read from the file on first use.
	 */
	private PDFContent content;

	/**
	 * Constructor.
	 * 
	 * @param file file
	 * @throws PDFException
	 */
	public FilePDFSource(File file) throws PDFException{
		if (file == null){
			throw new PDFException("File is null.");
		}
		this.file = file;

		// Existence is checked only here; getContent does not check it again.
		if (!this.file.exists()){
			// The message carries only the file's name, not its directory.
			throw new PDFException(new StringBuffer("File does not exist: ").append(file.getName()).toString());
		}
	}


	/**
	 * Constructor.
	 *
	 * @param fileName	file name
	 * @throws PDFException
	 */
	public FilePDFSource(String fileName) throws PDFException{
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
			// The canonical form resolves "." and ".." segments and symbolic links. If resolving
			// it throws IOException, the absolute path is returned instead.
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
		if (source instanceof FilePDFSource){
			// File.equals compares path names, so "a.pdf" and its absolute form are not equal even
			// though they name the same file.
			return ((FilePDFSource)source).file.equals(file);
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
		// The file is read once, so later edits on disk are not reflected in the cached content.
		if (content == null) {
			content = new ByteArrayContent(IOUtil.readFile(file));
		}
		return content;
	}

}
