/*
 * Wraps one PdfDocument and forwards page assembly, bookmark, permission and save requests to it,
 * so every instance method works on that single document field. Constructors either start an empty
 * document or load one from a stream, file path or URL with an IPassword. The private constructor
 * lets extractPages hand back a document it has just built. Pages are combined by passing another
 * PdfAssembler, whose own document supplies the page objects. Static members report the product
 * name and check a product key through DebugLog.
 */
package com.solvalio.assemble;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.debug.DebugLog;
import com.solvalio.license.KeyRequester;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.GotoPageAction;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Page numbers go to PdfDocument unchanged, except in the link and bookmark methods, which
 * subtract one before calling getIPage.
 */
public class PdfAssembler {
	private final static String productName = "jPDFAssemble v2014R1";
	/**
	 * getProductName returns this instead of productName whenever DebugLog reports a demo version;
	 * AssemblerLauncher always uses productName.
	 */
	private final static String demoProductName = "jPDFAssemble v2014R1 - Demo Version";

	// interal pdf document
	private PdfDocument document;

	// fit destination constants
	public static final String fitHorizontal = "FitH";
	public static final String fitVertical = "FitV";
	public static final String fit = "Fit";
	public static final String fitActual = "FitActual";

	// pane setup constants
	public static final String useNone = "UseNone";
	/**
	 * Together with useNone, these strings are the page mode names defined by the PDF format for
	 * the document catalog.
	 */
	public static final String useOutlines = "UseOutlines";
	public static final String useThumbs = "UseThumbs";
	public static final String fullScreen = "FullScreen";
	public static final String useOptionalContent = "UseOC";
	public static final String useAttachments = "UseAttachments";

	//	page layout constants
	public static final String singlePage = "SinglePage";
	/**
	 * Together with singlePage, these are page layout names from the PDF format.
	 */
	public static final String oneColumn = "OneColumn";
	public static final String twoColumnLeft = "TwoColumnLeft";
	public static final String twoPageLeft = "TwoPageLeft";


	/**
	 * Creates an empty document.
	 * 
	 * @throws PDFException
	 */
	public PdfAssembler() throws PDFException {
		// Pages are then added through the append methods.
		document = new PdfDocument();
	}


	// Wraps the given document, or creates an empty one if it is not a PdfDocument.
	private PdfAssembler(Object doc) throws PDFException {
		// Any other argument, including null, falls back to a fresh empty document, so this
		// constructor never leaves document null.
		if (doc instanceof PdfDocument){
			document = (PdfDocument)doc;
		} else {
			document = new PdfDocument();
		}
	}


	/**
	 * Creates a document reading the data from an InputStream.
	 * 
	 * @param in
	 * @param password
	 * @throws PDFException
	 */
	public PdfAssembler(InputStream in, IPassword password) throws PDFException {
		// Reading and any password request happen inside PdfDocument; a failure surfaces as
		// PDFException and no assembler is created.
		document = new PdfDocument(in, password);
	}

	/**
	 * Creates a document reading the data from the specified file.
	 * 
	 * @param filename
	 * @param password
	 * @throws PDFException
	 */
	public PdfAssembler(String filename, IPassword password) throws PDFException{
		document = new PdfDocument(filename, password);
	}


	/**
	 * Creates a document reading the data from the specified URL.
	 * 
	 * @param baseURL
	 * @param password
	 * @throws PDFException
	 */
	public PdfAssembler(URL baseURL, IPassword password) throws PDFException{
		document = new PdfDocument(baseURL, password);
	}


	/**
	 * Returns the number of pages in the document.
	 */
	public int getPageCount(){
		return document.getPageCount();
	}
	

	/**
	 * Returns the DocumentInfo object with information about this document.
	 */
	public DocumentInfo getDocumentInfo(){
		return document.getDocumentInfo();
	}
	
	
	/**
	 * Returns the product name, with a demo suffix when running as a demo version.
	 */
	public static String getProductName(){
		// The demo check runs on every call, so the result follows the license state at that
		// moment.
		if (DebugLog.isDemoVersion())
			return demoProductName;
		return productName;
	}


	/**
	 * srcDoc is read through its document field, so a null srcDoc fails with NullPointerException
	 * before anything is appended.
	 */
	public void appendDocument(PdfAssembler srcDoc) throws PDFException {
		document.appendDocument(srcDoc.document);
	}
	
	/**
	 * Only the one page object fetched from srcDoc's document is appended, at the end of this
	 * document.
	 */
	public void appendPage(PdfAssembler srcDoc, int pageNumber) throws PDFException {
		document.appendPage(srcDoc.document.getPageObject(pageNumber));
	}
	
	public void appendPages(PdfAssembler srcDoc, int startPageNumber, int endPageNumber) throws PDFException {
		for (int i = startPageNumber; i <= endPageNumber; i++) {
			document.appendPage(srcDoc.document.getPageObject(i));
		}
	}
	
	public void deletePage(int pageNumber) throws PDFException {
		document.removePage(pageNumber);
	}


	/**
	 * Pages are removed from the highest number down, so each removal leaves the numbers of the
	 * pages still to go unchanged. For example, deleting 2..4 removes 4, then 3, then 2; in
	 * ascending order, page 4 would shift into slot 3 after the first removal. When
	 * startPageNumber exceeds endPageNumber, nothing is removed.
	 */
	public void deletePages(int startPageNumber, int endPageNumber) throws PDFException {
		for (int i=endPageNumber; i>=startPageNumber; --i) {
			document.removePage(i);
		}
	}

	
	/**
	 * Copies pages startPageNumber through endPageNumber inclusive into a new document, so (3, 5)
	 * copies 3, 4 and 5. When start exceeds end the loop adds nothing and an empty document is
	 * saved.
	 */
	public PdfAssembler extractPages(int startPageNumber, int endPageNumber, String filename) throws IOException, PDFException{
		PdfDocument doc = new PdfDocument();
		for (int i = startPageNumber; i <=endPageNumber; i++) { 
			doc.appendPage(document.getPageObject(i));
		}

		// The file is written before wrapping, so an IOException here means no assembler is
		// returned.
		doc.saveToFile(filename);
		// The private constructor wraps the same doc that was just saved rather than reloading it
		// from the file.
		return new PdfAssembler(doc);
	}
	
	
	/**
	 * Builds the same range as the filename variant, but writes the result to out.
	 */
	public PdfAssembler extractPages(int startPageNumber, int endPageNumber, OutputStream out) throws IOException, PDFException{
		PdfDocument doc = new PdfDocument();
		for (int i = startPageNumber; i <=endPageNumber; i++) { 
			doc.appendPage(document.getPageObject(i));
		}

		doc.writePdf(out);
		return new PdfAssembler(doc);
	}
	
	/**
	 * Unlike getRootBookmark, this goes through createRootBookmark and can throw PDFException.
	 */
	public Bookmark getOutline() throws PDFException {
		return document.createRootBookmark();
	}

	
	/**
	 * Only reads the document's current root bookmark and has no create step, so it declares no
	 * PDFException.
	 */
	public Bookmark getRootBookmark(){
		return document.getRootBookmark();
	}
	
	/**
	 * Writes the document to a file.
	 * 
	 * @param filename
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveToFile(String filename) throws IOException, PDFException {
		if (document != null)
			document.saveToFile(filename);
	}
	

	/**
	 * Writes the pdf data to a stream.
	 * 
	 * @param out
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveToStream(OutputStream out) throws IOException, PDFException {
		if (document != null)
			document.writePdf(out);
	}
	
	/**
	 * Validate the product key
	 * @param productKey the product key
	 * @param container the containing component
	 * @return true if the key is valid
	 */
	public static boolean verifyLicense (String productKey, Applet container){
		// The byte value 25 is also passed by isLicenseValid and AssemblerLauncher, so all three
		// must change together.
		return DebugLog.verifyLicense(productKey, (byte) 25, container);
	}
	
	/**
	 * Same check as verifyLicense, but without an Applet container.
	 */
	public static boolean isLicenseValid (String productKey){
		return DebugLog.isLicenseValid(productKey, (byte) 25);
	}
	
	
	/**
	 * Specifies the password to read the file.
	 * @param password
	 */
	public boolean authenticate(String password) throws PDFException{
		return document.authenticate(password);
	}


	/**
	 * Get the current granted permissions for this document.
	 */
	public final PDFPermissions getPermissions(){
		return document.getPermissions();
	}


	public final AllPDFPermissions getAllPermissions() {
		// Returns the AllPDFPermissions from getPDFPermissions, a different type from the
		// PDFPermissions that getPermissions returns.
		return document.getPDFPermissions();
	}
	
	
	public void setPageMode(String pageMode) throws PDFException{
		document.setPageMode(pageMode);
	}


	public void setPageLayout(String pageLayout) throws PDFException{
		document.setPageLayout(pageLayout);
	}

	
	public void setCurrentPage(int page) throws PDFException{
		document.setCurrentPage(page);
	}

	public void setOpenAction(String openAction) throws PDFException{
		document.setOpenAction(openAction);
	}
	
		
	/**
	 * Inserts a GoToAction in the Bookmark param to a page specified by the pageNumber.
	 * @param outline
	 * @param pageNumber
	 * 
	 * @throws PDFException
	 */
	public void linkToPage(Bookmark outline, int pageNumber) throws PDFException{
		// pageNumber is reduced by one before getIPage, so page 1 maps to getIPage(0). The action
		// goes onto outline itself; no child bookmark is made.
		outline.addAction(new GotoPageAction(document.getIPage(pageNumber - 1)));
	}

	
	/**
	 * Inserts a GoToAction in the Bookmark param to a page specified by the pageNumber.  
	 * The point at which the document should be displayed, is specified by the parameters
	 * x, y and zoom.
	 * 
	 * @param outline
	 * @param pageNumber
	 * @param x
	 * @param y
	 * @param zoom
	 * 
	 * @throws PDFException
	 */
	public void linkToPageAt(Bookmark outline, int pageNumber,
			int x, int y, double zoom)
			throws PDFException{
		// x, y and zoom go to GotoPageAction unchanged; only pageNumber is shifted.
		outline.addAction(new GotoPageAction(document.getIPage(pageNumber - 1), x, y, zoom));
	}

	
	/**
	 * Inserts a GoToAction in the Bookmark param to a page specified by the pageNumber.  
	 * The point at which the document should be displayed, is specified by the parameter
	 * viewName
	 * 
	 * @param outline
	 * @param pageNumber
	 * @param viewName
	 * 
	 * @throws PDFException
	 */
	public void linkToPageView(Bookmark outline, int pageNumber, int viewName) throws PDFException{
		// viewName is an int passed straight to GotoPageAction, not one of this class's String fit
		// constants.
		outline.addAction(new GotoPageAction(document.getIPage(pageNumber - 1), viewName));
	}

	
	/**
	 * Add a new bookmark that points to a specific page.  This bookmark will be a child of
	 * the Bookmark param
	 * 
	 * @param outline
	 * @param pageNumber
	 * 
	 * @return the new bookmark
	 * @throws PDFException
	 */
	public Bookmark addPageBookmark(Bookmark outline, int pageNumber) throws PDFException{
		// The child's title is the localized "Page" message, a space, and pageNumber as given;
		// page 3 gives that word followed by " 3".
		Bookmark pageBookmark = outline.addChildBookmark(new StringBuffer(String.valueOf(Messages.translator.getString("Page"))).append(" ").append(pageNumber).toString());
		// The title shows the caller's number, while the action targets getIPage(pageNumber - 1).
		pageBookmark.addAction(new GotoPageAction(document.getIPage(pageNumber - 1)));
		return pageBookmark;
	}

	
	/**
	 * Add a new bookmark that points to a specific page.  This bookmark will be a child of
	 * the Bookmark param.  The point at which the document should be displayed, is specified
	 * by the parameters x, y and zoom.
	 *
	 * @param outline
	 * @param pageNumber
	 * @param x
	 * @param y
	 * @param zoom
	 * 
	 * @return the new bookmark
	 * @throws PDFException
	 */
	public Bookmark addPageBookmarkAt(Bookmark outline, int pageNumber,
			int x, int y, double zoom)
			throws PDFException{
		Bookmark pageBookmark = outline.addChildBookmark(new StringBuffer(String.valueOf(Messages.translator.getString("Page"))).append(" ").append(pageNumber).toString());
		// Same title as addPageBookmark; only x, y and zoom are added to the action.
		pageBookmark.addAction(new GotoPageAction(document.getIPage(pageNumber - 1), x, y, zoom));
		return pageBookmark;
	}

	
	/**
	 * Add a new bookmark that points to a specific page.  This bookmark will be a child of
	 * the Bookmark param.   The point at which the document should be displayed, is specified
	 * by the parameter viewName
	 *
	 * @param outline
	 * @param pageNumber
	 * @param viewName
	 * 
	 * @return the new bookmark
	 * @throws PDFException
	 */
	public Bookmark addPageBookmarkView(Bookmark outline, int pageNumber, int viewName) throws PDFException{
		Bookmark pageBookmark = outline.addChildBookmark(new StringBuffer(String.valueOf(Messages.translator.getString("Page"))).append(" ").append(pageNumber).toString());
		// Same title as addPageBookmark; viewName is passed to the action unchanged.
		pageBookmark.addAction(new GotoPageAction(document.getIPage(pageNumber - 1), viewName));
		return pageBookmark;
	}

	
	/**
	 * Command-line entry point that passes args to KeyRequester.process, together with
	 * productName, the same product byte as the license checks, and the key request and jar file
	 * names.
	 */
	public static class AssemblerLauncher extends KeyRequester {
		public static void main(String[] args) {
			new AssemblerLauncher().process(args, productName, (byte) 25, "jPDFAssemble.keyreq", "jPDFAssemble.jar");
		}
	}
}
