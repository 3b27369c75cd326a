/*
 * Wraps one PdfDocument for reading text. Constructors load it from a stream, from a file opened
 * through RAFilePDFSource, or from a URL, each with an IPassword. Instance methods forward to that
 * document or to its page objects. getAllTextRuns loops over every page and gathers the per-page
 * runs into one Vector. Area and cursor queries turn a TextSelection into its text, or into null
 * when the page returns none. Static members read DocumentInfo without keeping a document, report
 * the product name, and check a product key through DebugLog.
 */
package com.solvalio.text;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.debug.DebugLog;
import com.solvalio.license.KeyRequester;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.source.RAFilePDFSource;
import com.solvalio.pdfViewer.document.BaseDocument;

import java.applet.Applet;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class PdfTextExtractor {
	private PdfDocument document;
	
	private final static String productName = "jPDFText v2014R1";
	/**
	 * getProductName returns this instead of productName whenever DebugLog reports a demo version.
	 */
	private final static String demoProductName = "jPDFText v2014R1 - Demo Version";


	/**
	 * Creates a document reading the data from an InputStream
	 * @param in InputStream to read data from
	 * @param password IPassword object to be used to get the document password
	 * @throws PDFException
	 */
	public PdfTextExtractor(InputStream in, IPassword password) throws PDFException {
		document = new PdfDocument(in, password);
	}

	
	/**
	 * Creates a document reading the data from the specified file
	 * @param filename String path to the file to be read
	 * @throws PDFException
	 */
	public PdfTextExtractor(String filename, IPassword password) throws PDFException {
		// The file is opened through a random-access RAFilePDFSource, which PdfDocument then reads
		// from.
		RAFilePDFSource source = new RAFilePDFSource(filename);
		document = new PdfDocument(source, password);
	}
	

	/**
	 * Creates a document reading the data from the specified URL
	 * @param baseURL URL to read data from
	 * @throws PDFException
	 */
	public PdfTextExtractor(URL baseURL, IPassword password) throws PDFException{
		document = new PdfDocument(baseURL, password);
	}


	/**
	 * Returns the DocumentInfo object with information about this document.
	 */
	public DocumentInfo getDocumentInfo(){
		return document.getDocumentInfo();
	}
	
	
	/**
	 * Reads the DocumentInfo object of the document in the given stream.
	 * @param in
	 * @param password
	 */
	public static DocumentInfo readDocumentInfo(InputStream in, IPassword password) throws PDFException{
		// Needs no instance; BaseDocument reads the info straight from the stream.
		return BaseDocument.readDocumentInfo(in, password);
	}

	
	/**
	 * Gets the name of the source being read from
	 */
	public String getFileName() {
		// Asks the document's PDF source for its name, so the result depends on which constructor
		// created the document.
		return document.getPDFSource().getName();
	}
	
	
	/**
	 * Gets the number of pages in the document
	 */
	public int getPageCount(){
		return document.getPageCount();
	}
	
	
	/**
	 * Gets the text from the entire document
	 * 
	 * @throws PDFException
	 */
	public String getText () throws PDFException {
		if (document != null)
			return document.getText();
		return null;
	}
	
	
	/**
	 * Gets all the text from a specified page.
	 * @param pageNum
	 * 
	 * @throws PDFException
	 */
	public String getText (int pageNum) throws PDFException {
		if (document != null)
			return document.getText(pageNum);
		return null;
	}
	
		
	/**
	 * Gets the text inside the given area of the specified page.
	 * @param pageNum
	 * @param newPt2D the area to read text from
	 * 
	 * @throws PDFException
	 */
	public String getTextInArea2(int pageNum, Rectangle2D newPt2D) throws PDFException{
		// Returns null, not an empty string, when getTextInArea yields no TextSelection.
		TextSelection ts = document.getPageObject(pageNum).getTextInArea(newPt2D);
		return (ts != null) ? ts.getText() : null;
	}
	
	
	/**
	 * Gets the text on the specified page between the two cursor points.
	 * 
	 * @param pageNum
	 * @param prev Point2D
	 * @param newPt Point2D
	 * 
	 * @throws PDFException
	 */
	public String getTextBetweenCursors(int pageNum, Point2D prev, Point2D newPt) throws PDFException{
		// prev and newPt are passed to getTextWithCursors in that order; if no selection comes
		// back, the result is null.
		TextSelection ts = document.getPageObject(pageNum).getTextWithCursors(prev, newPt);
		return (ts != null) ? ts.getText() : null;
	}

	
	/**
	 * Validate the product key
	 * @param productKey
	 * @param container
	 */
	public static boolean verifyLicense (String productKey, Applet container){
		// The byte value 22 is also passed by isLicenseValid and TextLauncher, so all three must
		// change together.
		return DebugLog.verifyLicense(productKey, (byte) 22, container);
	}
	
	public static boolean isLicenseValid (String productKey){
		// Same check as verifyLicense, but without an Applet container.
		return DebugLog.isLicenseValid(productKey, (byte) 22);
	}

	
	/**
	 * Returns the product name, with a demo suffix when running as a demo version.
	 */
	public static String getProductName(){
		if (DebugLog.isDemoVersion())
			return demoProductName;
		return productName;
	}


	/**
	 * Returns a Vector of the text runs of all pages in the document.
	 * @throws PDFException
	 */
	public Vector getAllTextRuns() throws PDFException{
		if (document != null){
			// A document with no pages yields an empty Vector rather than null.
			Vector allTextRuns = new Vector();
			// Pages are read from index 0 upward, so runs keep page order; for three pages it
			// collects getPageTextRuns(0), (1) and (2) in turn. A PDFException on any page ends
			// the whole call.
			for (int i = 0; i < getPageCount(); i++){
				allTextRuns.addAll(getPageTextRuns(i));
			}
			return allTextRuns;
		}
		
		return null;
	}
	
	
	/**
	 * Returns a Vector of the text runs of a specified page.
	 * 
	 * @param pageNumber
	 * 
	 * @throws PDFException
	 */
	public Vector getPageTextRuns(int pageNumber) throws PDFException{
		return document.getPageTextRuns(pageNumber);
	}

	
	/**
	 * Returns a Vector of the words of a specified page.
	 * 
	 * @param pageNumber
	 * 
	 * @throws PDFException
	 */
	public Vector getPageWords(int pageNumber) throws PDFException{
		return document.getPageWords(pageNumber);
	}
	
	
	/**
	 * Returns a Vector of the lines of a specified page.
	 * 
	 * @param pageNumber
	 * 
	 * @throws PDFException
	 */
	public Vector getPageLines(int pageNumber) throws PDFException{
		return document.getPageLines(pageNumber);
	}

	
	/**
	 * Finds a string within the text of the specified page.
	 * 
	 * @param fromPage
	 * @param queryStr
	 * @throws PDFException
	 */
	public Vector findText2(int fromPage, String queryStr) throws PDFException{
		// Searches through the document-level findText starting at fromPage, whereas
		// findTextOnPage asks one page object.
		return document.findText(fromPage, queryStr);
	}
	

	/**
	 * Finds a string within the text of the specified page.
	 * 
	 * @param pageNum index of the page to search
	 * @param queryStr String to be searched for
	 * @param matchCase true if the search is case sensitive
	 * @param fullWord true if the match should find only whole words
	 * 
	 * @throws PDFException
	 */
	public Vector findTextOnPage(int pageNum, String queryStr, boolean matchCase, boolean fullWord) throws PDFException {
		// Fetches the page with getIPage and passes matchCase and fullWord straight to its
		// findText.
		return document.getIPage(pageNum).findText(queryStr, matchCase, fullWord);
	}
	
	
	/**
	 * Specifies the password to read the file.
	 * @param password
	 */
	public boolean authenticate(String password) throws PDFException{
		return document.authenticate(password);
	}

	/**
	 * Command-line entry point that passes args to KeyRequester.process with productName, the same
	 * product byte as the license checks, and the key request and jar file names.
	 */
	public static class TextLauncher extends KeyRequester {
		public static void main(String[] args) {
			new TextLauncher().process(args, productName, (byte) 22, "jPDFText.keyreq", "jPDFText.jar");
		}
	}
}
