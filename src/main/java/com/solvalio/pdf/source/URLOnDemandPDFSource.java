/*
 * Names a PDF by URL and, on the first getContent call, builds either a URLTempFileContent or a
 * URLContent, chosen by storeMode. Both receive the URL and the sector size. The private
 * constructor checks the URL and derives the name; the public ones add the mode and an optional
 * temp file. setSectorSize must be called before the first getContent call, because the cached
 * content keeps the size it was built with.
 */
package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.xref.URLContent;
import com.solvalio.pdf.xref.URLTempFileContent;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * PDF content source that reads content on-demand from a URL.
 */
public class URLOnDemandPDFSource implements PDFSource {
	
	/**
	 * URL.
	 */
	private URL url;
	
	/**
	 * Item name.
	 */
	private String name;

	/**
	 * Content created on first use.
	 */
	private PDFContent content;
	
	/**
	 * Indicates content should be retrieved and stored in a byte array.
	 */
	public static final int STORE_BYTE_ARRAY = 0;
	
	/**
	 * Indicates content should be retrieved and stored in a temporary file.
	 */
	public static final int STORE_TEMP_FILE = 1;
	
	/**
	 * One of STORE_BYTE_ARRAY or STORE_TEMP_FILE.
	 */
	private int storeMode = STORE_BYTE_ARRAY;
	
	/**
	 * Used for every source until setSectorSize replaces it for that instance.
	 */
	private static final int DEFAULT_SECTOR_SIZE = 65536;
	
	private int sectorSize = DEFAULT_SECTOR_SIZE;
	
	/**
	 * Temporary file used in STORE_TEMP_FILE mode.
	 */
	private File tempFile;
	
	/**
	 * Constructor.
	 * 
	 * @param url	URL
	 * @throws PDFException
	 */
	private URLOnDemandPDFSource(URL url) throws PDFException {
		if (url == null){
			throw new PDFException("Invalid URL: null"); //$NON-NLS-1$
		}
		this.url = url;
		
		// The path leaves out the query, so ".../docs/a.pdf?x=1" yields the name "a.pdf", as in
		// URLPDFSource.
		StringBuffer sb = new StringBuffer(url.getPath());
		int ndx = sb.lastIndexOf("/"); //$NON-NLS-1$
		// If the text ends in "/", ndx + 1 equals the length, so nothing is removed and the whole
		// text, such as "/docs/", becomes the name.
		if (ndx >= 0 && ndx + 1 < sb.length()){
			sb.delete(0, ndx+1);
		}
		name = sb.toString();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param url URL
	 * @param storeMode Indicates whether content should be also stored in memory in byte array or a temporary file
	 * @throws PDFException
	 */
	public URLOnDemandPDFSource(URL url, int storeMode) throws PDFException {
		this(url);
		// The mode is not checked; any value other than STORE_TEMP_FILE is handled like
		// STORE_BYTE_ARRAY in getContent.
		this.storeMode = storeMode;
		this.tempFile = null;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param url URL
	 * @param tempFile temporary file
	 * @throws PDFException
	 */
	public URLOnDemandPDFSource(URL url, File tempFile) throws PDFException {
		this(url);
		this.storeMode = STORE_TEMP_FILE;
		// A temp file passed in here is used as given and is not marked with deleteOnExit, unlike
		// one created in getContent.
		this.tempFile = tempFile;
	}
	
	
	public void setSectorSize(int sectorSize) {
		this.sectorSize = sectorSize;
	}
	
	public int getSectorSize() {
		return sectorSize;
	}


	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#equals(com.solvalio.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource source) {
		if (source instanceof URLOnDemandPDFSource) {
			// Requires equal URLs and equal store modes; sector size and temp file are not
			// compared.
			if (!PdfUtil.objectsEqual(url, ((URLOnDemandPDFSource) source).url)) {
				return false;
			}
			if (storeMode != ((URLOnDemandPDFSource) source).storeMode) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getName()
	 */
	@Override
	public String getName() { 
		return name; 
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getPath()
	 */
	@Override
	public String getPath() { 
		return url.toString();
	}
	
	/**
	 * Returns URL.
	 */
	public URL getURL() {
		return url;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdf.source.PDFSource#getContent()
	 */
	@Override
	public PDFContent getContent() throws IOException {

		if (content == null) {
			if (storeMode == STORE_TEMP_FILE) {
				if (tempFile == null) {
					// Created only in temp-file mode when no file was supplied; deleteOnExit
					// removes it when the JVM exits normally.
					tempFile = File.createTempFile("solvalio", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
					tempFile.deleteOnExit();
				}
				content = new URLTempFileContent(url, tempFile, sectorSize);
			} else {
				content = new URLContent(url, sectorSize);
			}
		}
		
		return content;
	}
	
}
