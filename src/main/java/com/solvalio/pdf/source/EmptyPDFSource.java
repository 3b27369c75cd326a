/*
 * Describes a document with no content: it has a name, an empty path and null content, and it is
 * equal only to itself.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.util.Messages;

/**
 * Empty PDF content source.
 */
public class EmptyPDFSource implements PDFSource {
	
	/**
	 * Item name.
	 */
	private String name;
	
	
	/**
	 * Constructor.
	 */
	public EmptyPDFSource(){
		name = Messages.translator.getString("Untitled");
	}
	

	/**
	 * Constructor.
	 * 
	 * @param name name of the item
	 */
	public EmptyPDFSource(String name){
		this.name = name;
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
		// Returns an empty string, not null, so callers can use the path without a null check.
		return ""; 
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source){
		// Identity only, so two empty sources with the same name are still different.
		if (source == this){
			return true;
		}
		return false;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() {
		// Callers must cope with a null content from this source.
		return null;
	}
	
}
