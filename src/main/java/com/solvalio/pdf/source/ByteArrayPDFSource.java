/*
 * Wraps a caller-supplied byte array as a PDF source with a name and path. The first getContent
 * call builds a ByteArrayContent over that same array, and every later call returns the cached
 * object.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.xref.ByteArrayContent;

/**
 * PDF content source that provides the PDF content as an array of bytes.
 */
public class ByteArrayPDFSource implements PDFSource {
	
	/**
	 * Item name.
	 */
	private String name;
	
	/**
	 * Item path.
	 */
	private String path;
	
	/**
	 * PDF content as a byte array.
	 */
	private byte[] bytes;
	
	/**
	 * Content created from the bytes on first use.
	 */
	private PDFContent content;
	
	/**
	 * Constructor.
	 * 
	 * @param bytes	byte array containing PDF content
	 */
	public ByteArrayPDFSource(byte []bytes){
		// The array reference is stored as given, and equals compares this reference rather than
		// the bytes.
		this.bytes = bytes;
		// This constructor leaves path null, so getPath returns null for sources built this way.
		name = Messages.translator.getString("Untitled");
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param bytes	byte array containing PDF content
	 * @param name name of the item
	 * @param path path of the item
	 */
	public ByteArrayPDFSource(byte []bytes, String name, String path){
		this.bytes = bytes;
		this.name = name;
		this.path = path;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getName()
	 */
	public String getName() { 
		return name; 
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getPath()
	 */
	public String getPath() { 
		return path;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source){
		// Two sources on equal but separate arrays are not equal. Two on the same array are equal
		// even if their names differ.
		if (source instanceof ByteArrayPDFSource && ((ByteArrayPDFSource)source).bytes == bytes ){
			return true;
		}
		return false;
	}
	
	public byte[] getBytes(){
		return bytes;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() {
		// Built once; later changes to the caller's array do not replace the cached content
		// object.
		if (content == null) {
			content = new ByteArrayContent(getBytes());
		}
		return content;
	}
	
}
