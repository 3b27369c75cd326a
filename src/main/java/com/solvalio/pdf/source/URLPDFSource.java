/*
 * Downloads a PDF from a URL on the first getContent call, reads the whole response into a
 * ByteArrayContent and returns that cached object afterwards. The name is the last segment of the
 * URL path, and the path is the full URL text.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.IOUtil;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.xref.ByteArrayContent;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * PDF content source that reads PDF content from a URL.
 */
public class URLPDFSource implements PDFSource {
	
	/**
	 * URL
	 */
	private URL url;
	
	/**
	 * Item name.
	 */
	private String name;

	/**
	 * Content read from the URL on first use.
	 */
	private PDFContent content;
	
	
	/**
	 * Constructor.
	 * 
	 * @param url	URL
	 * @throws PDFException
	 */
	public URLPDFSource(URL url) throws PDFException{
		if (url == null){
			throw new PDFException("Invalid URL: null"); //$NON-NLS-1$
		}
		this.url = url;
		
		// URL.getPath drops the query, so ".../docs/a.pdf?x=1" gives the name "a.pdf". A path
		// ending in "/" is kept whole as the name.
		StringBuffer sb = new StringBuffer(url.getPath());
		int ndx = sb.lastIndexOf("/"); //$NON-NLS-1$
		if (ndx >= 0 && ndx + 1 < sb.length()){
			sb.delete(0, ndx+1);
		}
		name = sb.toString();
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source){
		if (source instanceof URLPDFSource){
			// Equality depends on the URL alone.
			return PdfUtil.objectsEqual(url, ((URLPDFSource)source).url);
		}
		return false;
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
		return url.toString();
	}
	
	public URL getURL() {
		return url;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() throws IOException{
		if (content == null) {
			URLConnection uc = url.openConnection();
			// Turning caches off makes the connection fetch from the server rather than reuse a
			// stored response.
			uc.setUseCaches(false); // Do not cache.
			// The response is read fully before the content is built, so the whole document is
			// held in memory.
			content = new ByteArrayContent(IOUtil.readStream(uc.getInputStream()));
		}
		return content;
	}
	
}
