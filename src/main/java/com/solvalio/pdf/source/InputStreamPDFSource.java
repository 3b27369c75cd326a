/*
 * Adapts an InputStream as a PDF source. The first getContent call drains the stream into a
 * ByteArrayContent and caches it, because a drained stream cannot supply the data again. The name
 * doubles as the path.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.util.IOUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.xref.ByteArrayContent;

import java.io.IOException;
import java.io.InputStream;

/**
 * PDF content source that provides the PDF content as an input stream.
 */
public class InputStreamPDFSource implements PDFSource {
	
	/**
	 * Input stream containing PDF document data.
	 */
	private InputStream stream;
	
	/**
	 * Stream name.
	 */
	private String name;
	
	
	/**
	 * Content read from the stream on first use.
	 */
	private PDFContent content;
	
	
	/**
	 * Constructor.
	 * 
	 * @param stream	input stream
	 */
	public InputStreamPDFSource(InputStream stream){
		this.stream=stream;
		name = Messages.translator.getString("Untitled");
	}
	

	
	/**
	 * Constructor.
	 * 
	 * @param stream	input stream
	 * @param name name of the stream
	 */
	public InputStreamPDFSource(InputStream stream, String name){
		this.stream=stream;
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
		// A stream has no location of its own, so the path is the same as the name, including the
		// translated default.
		return name;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source){
		// Equality is by stream identity: sources over the same stream object are equal whatever
		// their names.
		if (source instanceof InputStreamPDFSource && ((InputStreamPDFSource)source).stream == this.stream){
			return true;
		}
		return false;
	}


	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() throws IOException{
		// This class itself never closes the stream; only the cached content is kept.
		if (content == null) {
			content = new ByteArrayContent(IOUtil.readStream(stream));
		}
		return content;
	}
	
}
