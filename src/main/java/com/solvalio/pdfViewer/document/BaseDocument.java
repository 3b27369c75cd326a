package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotations.IAnnotationFactory;
import com.solvalio.pdf.annotations.widgets.AnnotationFactoryImpl;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.LayerImpl;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.common.PrinterHelper;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.text.TextUtils;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.resources.images.LayerGroups;
import com.solvalio.pdf.javascript.JavaScriptHandler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.DocMDPPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.UsageRightsPermissions;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.InputStreamPDFSource;
import com.solvalio.pdf.source.PDFContent;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.xref.OffsetTokenReader;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.model.EmbeddedFileManager;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;
import com.solvalio.debug.DebugLog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;

public abstract class BaseDocument implements IPDFDocument {

	protected Vector pages;
	protected PDFSource source;
	private PrintSettings printSettings;
	private Vector printListeners;
	protected CrossRefTable parser;
	protected PdfDictionary trailer;
	protected String pageMode;
	protected String magnification;
	protected String pageLayout;
	protected int initialPage;
	protected RenderContext renderContext;
	protected Bookmark rootBookmark;
	protected AcroFormImpl acroForm;
	protected EmbeddedFileManager embeddedFiles;
	protected DocumentInfo documentInfo;
	protected NamesTree namesTree;
	protected JSAction openAction;
	private ElementContext resourceManager;
	private AnnotationFactoryImpl annotationFactory;
	private IWatermark watermark;
	private JavaScriptHandler javaScriptHandler;
	private boolean containsJavaScript;
	private boolean calculationsEnabled;
	protected DocMDPPermissions docMDPPermissions;
	protected UsageRightsPermissions usageRightsPermissions;

	/**
	 * Creates a document on the given source without parsing it.
	 * 
	 * @param src
	 *            the source of the document
	 * @throws PDFException
	 */
	protected BaseDocument(PDFSource src) throws PDFException {
		// This constructor does not parse. Pages stay empty, and parser and trailer stay null,
		// until initialize is called.
		this.pages = new Vector();
		this.pageMode = null;
		this.magnification = null;
		this.pageLayout = null;
		this.initialPage = 0;
		this.acroForm = null;
		this.embeddedFiles = null;
		this.namesTree = null;
		this.openAction = null;
		this.printListeners = new Vector();
		this.watermark = null;
		this.javaScriptHandler = null;
		this.calculationsEnabled = true;

		this.source = src;
		this.printSettings = new PrintSettings(true, true, false, true);

		// No name tree or open action has been read at this point, so enabling here only creates
		// the handler and registers nothing.
		if (isRhinoAvailable() && JavaScriptSettings.shouldEnableJS(this)) {
			setJavaScriptEnabled(true, true);
		}
	}

	/**
	 * Opens and parses the document read from the given source.
	 * 
	 * @param pdfSource
	 *            the source of the document
	 * @param callback
	 *            used to retrieve the open password if the document is encrypted
	 * @throws PDFException
	 */
	protected BaseDocument(PDFSource pdfSource, IPassword callback) throws PDFException {
		this.pages = new Vector();
		this.pageMode = null;
		this.magnification = null;
		this.pageLayout = null;
		this.initialPage = 0;
		this.acroForm = null;
		this.embeddedFiles = null;
		this.namesTree = null;
		this.openAction = null;
		this.printListeners = new Vector();
		this.watermark = null;
		this.javaScriptHandler = null;
		this.calculationsEnabled = true;

		this.source = pdfSource;
		this.printSettings = new PrintSettings(true, true, false, true);

		// An IOException from parsing is rethrown as a PDFException that keeps its message.
		try {
			CrossRefTable parser = createParser(pdfSource, callback);
			initialize(parser);
		} catch (IOException e) {
			throw new PDFException("Error reading input stream: " + e.getMessage());
		}

		// This check needs the AcroForm, so it can only run after initialize.
		if (PDFErrorHandling.isThrowXFADynamicException() && getAcroForm() != null && getAcroForm().isXFADynamic()) {
			throw new PDFException(Messages.translator.getMessage("DynamicXFAWarning"));
		}

		// JavaScript is enabled after parsing so that registerJavaScript can see the name tree and
		// the open action.
		if (isRhinoAvailable() && JavaScriptSettings.shouldEnableJS(this)) {
			setJavaScriptEnabled(true, true);
		}
	}

	public void setJavaScriptEnabled(boolean enabled, boolean enableActions) throws PDFException {

		// Enabling only creates a handler when none exists. Repeated calls therefore never
		// register the actions twice. Without Rhino the handler stays null, and no error is
		// raised.
		if (!enabled) {
			javaScriptHandler = null;
		} else if (isRhinoAvailable() && javaScriptHandler == null) {
			javaScriptHandler = new JavaScriptHandler(this);

			if (enableActions)
				registerJavaScript();
		}
	}

	/**
	 * This has no effect while a handler already exists. It only creates one if the document's
	 * JavaScript setting now allows it.
	 */
	public void refreshJavaScript() throws PDFException {

		if (isRhinoAvailable() && JavaScriptSettings.shouldEnableJS(this)) {
			setJavaScriptEnabled(true, true);
		}
	}

	private boolean isRhinoAvailable() {
		boolean rhinoAvailable = false;
		try {
			// Class.forName never returns null. The result is false only when the class cannot be
			// found.
			if (Class.forName("org.mozilla.javascript.RhinoException") != null) {
				rhinoAvailable = true;
			}
		} catch (ClassNotFoundException e) {
			DebugLog.log("Rhino not found");
		}
		return rhinoAvailable;
	}

	@Override
	public void addDocumentListener(IDocumentListener listener) {
	}

	/**
	 * Used to retrieve the optional AcroForm embedded within this document, if
	 * any.
	 * 
	 * @return The AcroForm instance or null.
	 */
	@Override
	public AcroForm getAcroForm() {
		return acroForm;
	}

	/**
	 * Returns an annotation factory used to create annotations that can be
	 * placed into the document.
	 * 
	 * @return The annotation factory used for creating annotations.
	 */
	@Override
	public IAnnotationFactory getAnnotationFactory() {
		// The factory is created on first use and then reused.
		if (annotationFactory == null) {
			this.annotationFactory = new AnnotationFactoryImpl();
		}
		return annotationFactory;
	}

	/**
	 * Used to retrieve the DocumentInfo instance containing document
	 * properties.
	 * 
	 * @return the DocumentInfo object
	 */
	@Override
	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	/**
	 * Static method for quickly reading the document properties of a PDF file.
	 * 
	 * @param in
	 *            The input stream from which to read the PDF's contents.
	 * @param callback
	 *            Used to retrieve the correct open password if the document is
	 *            encrypted.
	 * @return The parsed document info.
	 * @throws PDFException
	 * @see DocumentInfo
	 */
	public static DocumentInfo readDocumentInfo(InputStream in, IPassword callback) throws PDFException {
		try {
			// parse the file
			CrossRefTable parser = new CrossRefTable(new InputStreamPDFSource(in), callback);

			// find the trailer
			PdfDictionary trailer = parser.getTrailer();

			// get the document catalog
			PdfDictionary root = (PdfDictionary) trailer.get("Root");

			// get the root of the pages tree
			PdfDictionary pages = (PdfDictionary) root.get("Pages");

			// read the document information
			PdfDictionary info = (PdfDictionary) trailer.get("Info");
			// The page count comes from the Count entry of the Pages root; the page tree is not
			// walked. The Info dictionary may be absent, and it is then passed on as null.
			int pageCount = PdfUtil.toInt(pages.get("Count"));

			return new DocumentInfoImpl(pageCount, info, root);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF document.");
		}
	}

	/**
	 * Retrieves the files embedded in the document.
	 * 
	 * @return a list of the embedded files or null if the document was not
	 *         parsed.
	 */
	@Override
	public Vector getEmbeddedFiles() {
		if (embeddedFiles != null) {
			return embeddedFiles.getFiles();
		}
		return null;
	}

	/**
	 * Retrieves the Java File object representing the PDF file, if opened from
	 * a file. It will return null if the PDF stream was opened from any other
	 * type of stream.
	 * 
	 * @return The Java File object associated with the PDF file or null if no
	 *         such file exists.
	 */
	@Override
	public File getFile() {
		if (source instanceof FilePDFSource) {
			return ((FilePDFSource) source).getFile();
		}
		return null;
	}

	/**
	 * Returns the second entry of the trailer's ID array, or "&lt;Unknown&gt;".
	 */
	@Override
	public String getFileModifiedID() {

		try {
			PdfObject tmp = trailer.get("ID");
			if (tmp == null || !(tmp instanceof PdfArray)) {
				return "<Unknown>";
			}

			PdfArray id = (PdfArray) tmp;
			// The trailer's ID array holds the permanent identifier first and the changing
			// identifier second. The result is "<Unknown>" when the entry is missing, is not an
			// array, has fewer than two entries, or the second is not a string.
			if (id.count() <= 1 || id.get(1) == null || !(id.get(1) instanceof PdfEncoding)) {
				return "<Unknown>";
			}

			return ((PdfEncoding) id.get(1)).getText();
		} catch (PDFException ex) {
			return "<Unknown>";
		}
	}

	/**
	 * Returns the name of the PDF source.
	 * 
	 * @return The name of the document.
	 */
	@Override
	public String getFileName() {
		return source.getName();
	}

	/**
	 * Returns the first entry of the trailer's ID array, or "&lt;Unknown&gt;".
	 */
	@Override
	public String getFileOriginalID() {

		try {
			PdfObject tmp = trailer.get("ID");
			if (tmp == null || !(tmp instanceof PdfArray)) {
				return "<Unknown>";
			}

			PdfArray id = (PdfArray) tmp;
			// "<Unknown>" is returned when the ID entry is missing, is not an array, is empty, or
			// its first entry is not a string.
			if (id.count() <= 0 || id.get(0) == null || !(id.get(0) instanceof PdfEncoding)) {
				return "<Unknown>";
			}

			return ((PdfEncoding) id.get(0)).getText();
		} catch (PDFException ex) {
			return "<Unknown>";
		}
	}

	/**
	 * Returns the index of the page that the catalog's open action points to,
	 * or zero.
	 */
	@Override
	public int getInitialPage() {
		return initialPage;
	}

	/**
	 * Returns the IPDFPage at the given page index.
	 * 
	 * @param pageNumber
	 *            a page index in the range [0..getPageCount() - 1].
	 */
	@Override
	public IPDFPage getIPage(int pageNumber) {
		// An index outside the range makes Vector.get throw ArrayIndexOutOfBoundsException.
		return (IPDFPage) this.pages.get(pageNumber);
	}

	/**
	 * Used to get an instance of a layer.
	 * 
	 * @param layerNumber
	 *            The index of the layer to retrieve.
	 * @return an object describing this layer.
	 * 
	 * @see Layer
	 */
	@Override
	public Layer getLayer(int layerNumber) {
		return ((ElementContext) getResourceManager()).getLayerGroups().getLayer(layerNumber);
	}

	/**
	 * Returns the number of layers in the document.
	 * 
	 * @return an integer describing the number of layers
	 */
	@Override
	public int getLayerCount() {
		return ((ElementContext) getResourceManager()).getLayerGroups().getLayerCount();
	}

	/**
	 * Returns a collection of the Layer instances of this document.
	 */
	public Collection getLayers() {
		return ((ElementContext) getResourceManager()).getLayerGroups().getLayers();
	}

	/**
	 * Retrieves a list of the lines of text for a given page.
	 * 
	 * @param pageIndex
	 *            the zero based index of the page
	 * @return List containing TextPosition objects for each line of text.
	 * @throws PDFException
	 * @see TextPosition
	 */
	public Vector getPageTextPositions(int pageIndex) throws PDFException {
		Vector lines = ((AbstractPage) getIPage(pageIndex)).getTextLineList();

		if (DebugLog.isDemo() && lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				TextPosition tp = (TextPosition) lines.get(i);
				String txt = tp.getText();

				StringBuffer strBuf = new StringBuffer(txt);

				// The first four-character replacement starts at offset 0 to 4. Each next one
				// starts 9 to 38 characters further on. A line shorter than the start offset plus
				// five is left unchanged.
				int startpos = (int) (Math.random() * 5);

				while (startpos < txt.length() - 4) {
					strBuf.replace(startpos, startpos + 4, "DEMO");
					startpos += 9 + (int) (Math.random() * 30);
				}

				lines.set(i, new TextPosition(strBuf.toString(), tp.getEnclosingShape(), tp.getQuadrilateral(), tp.getAngle(), tp.getPageIndex()));
			}

			return lines;
		} else {
			return lines;
		}
	}

	/**
	 * Returns the magnification given by the open action's destination, or
	 * null if none is set.
	 */
	@Override
	public String getMagnification() {
		return magnification;
	}

	/**
	 * Used to retrieve a Pageable object for printing.
	 */
	@Override
	public Pageable getPageable(PrinterJob pj) {
		return new DocumentPageable(pj, this);
	}

	/**
	 * Returns the number of the pages in the document.
	 */
	@Override
	public int getPageCount() {
		return pages.size();
	}

	public String getPageLayout() {
		return pageLayout;
	}

	public String getPageMode() {
		return pageMode;
	}

	@Override
	public PDFSource getPDFSource() {
		return source;
	}

	/**
	 * Returns the print settings used when printing.
	 * 
	 * @return The print settings.
	 */
	@Override
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	/**
	 * Return the resource manager used to load resources.
	 * 
	 * @return The resource manager.
	 */
	@Override
	public ElementContext getResourceManager() {
		// The resource manager is created on first use. initialize loads the catalog's layers into
		// this same instance, and the pages and the form share it.
		if (resourceManager == null) {
			resourceManager = new ElementContext();
		}
		return resourceManager;
	}

	/**
	 * Returns the root bookmark of the document.
	 */
	@Override
	public Bookmark getRootBookmark() {
		return rootBookmark;
	}

	/**
	 * Retrieves all text from every page.
	 * 
	 * @return Extracted text
	 * @throws PDFException
	 */
	public String getText() throws PDFException {

		PermissionChecker.checkTextAccess(this);

		StringBuffer foo = new StringBuffer();
		// Pages are joined with a line separator between them and none after the last. A document
		// with no pages yields an empty string.
		for (int i = 0; i < getPageCount(); ++i) {
			foo.append(getText(i));
			if ((i != getPageCount() - 1))
				foo.append(TextUtils.LINE_SEPARATOR);
		}
		return foo.toString();
	}

	/**
	 * Retrieves all text from a single page.
	 * 
	 * @param pageIndex
	 *            - The page number from which text should be extracted.
	 * @return The requested page's text
	 * @throws PDFException
	 */
	@Override
	public String getText(int pageIndex) throws PDFException {

		PermissionChecker.checkTextAccess(this);

		// get the page text
		String text = ((AbstractPage) getIPage(pageIndex)).getText();

		// demo mode: replace every 25th token that is not a delimiter
		if (DebugLog.isDemo() && text != null) {
			String delims = " ,/\";\n><():?&'";
			StringTokenizer tok = new StringTokenizer(text, delims, true);

			StringBuffer strBuf = new StringBuffer();

			String t;
			int cnt = 1;
			while (tok.hasMoreTokens()) {
				t = tok.nextToken();

				// StringTokenizer is told to return delimiters as tokens, and cnt counts those
				// too. So positions 25, 50 and so on are replaced only when they fall on a word. A
				// delimiter at such a position is kept, and that slot is skipped.
				if (delims.indexOf(t) != -1 || cnt % 25 != 0) {
					strBuf.append(t);
				} else {
					strBuf.append("DEMO");
				}

				cnt++;
			}
			return strBuf.toString();
		} else {
			return text;
		}
	}

	public Vector getPageWords(int pageIndex) throws PDFException {

		PermissionChecker.checkTextAccess(this);

		//get the text for the page
		String str = getPageText(pageIndex);

		Vector words = TextUtils.tokenize(str);

		if (DebugLog.isDemo() && words != null) {

			// Words at indexes 20, 40, 60 and so on are replaced. A page of 20 words or fewer is
			// untouched, and index 0 is never replaced.
			for (int i = 20; i < words.size(); i += 20) {
				words.set(i, "Demo");
			}

			return words;
		} else {
			return words;
		}
	}

	/**
	 * Retrieves the positions of the words on a page, using the default
	 * delimiters.
	 */
	public Vector getTextPositions(int pageIndex) throws PDFException {
		//this is the default list of token delims
		String delims = " ,/;\n><():?&.@*\t";
		return getTextPositionsWithin(pageIndex, delims);
	}

	public Vector getTextPositionsWithin(int pageIndex, String tokens) throws PDFException {
		Vector v = getTextPositionsMatching(pageIndex, tokens);

		if (DebugLog.isDemo() && v != null) {

			//obfuscate some of the matches
			int index = (int) (Math.random() * 3);

			while (index < v.size()) {
				TextPosition tp = (TextPosition) v.get(index);
				v.set(index, new TextPosition("DEMO", tp.getEnclosingShape(), tp.getQuadrilateral(), tp.getAngle()));
				// The first replaced match is at index 0 to 2. After that, the gap between
				// replacements is 3 to 6 matches.
				index += 3 + (int) (Math.random() * 4);
			}
			return v;
		}
		return v;
	}

	/**
	 * Prints a single page into the given graphics context.
	 * 
	 * @param g
	 *            - the context into which the page is drawn
	 * @param pageFormat
	 *            - the size and orientation of the page being drawn
	 * @param pageIndex
	 *            - the zero based index of the page to be drawn
	 * @return PAGE_EXISTS or NO_SUCH_PAGE as defined in Printable
	 * 
	 * @see java.awt.print.Printable
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {

		// Permission is checked on every page call, not once per job, so printing stops as soon as
		// it is no longer allowed.
		if (!getPDFPermissions().isPrintAllowed(true)) {
			throw new PrinterException(Messages.translator.getMessage("Nopermissiontoprint"));
		}

		// Returning NO_SUCH_PAGE for an index past the end is how the printing system learns the
		// job has ended.
		if (pageIndex < getPageCount()) {

			for (int i = 0; i < printListeners.size(); i++) {
				((PrintListener) printListeners.get(i)).pagePrinting(this, pageIndex);
			}

			// Errors are cleared before the page is drawn so that only problems raised while
			// rendering this page become a PrinterException.
			PDFErrorHandling.clearErrors();
			getIPage(pageIndex).printPage((Graphics2D) g, pageFormat, printSettings);
			PDFErrorHandling.checkForErrors_UsePrinterException("Error printing page " + (pageIndex + 1));

			return Printable.PAGE_EXISTS;
		} else { /* else the page does not exist */
			return Printable.NO_SUCH_PAGE;
		}
	}

	/**
	 * Used to print the document. The print method will present a dialog box asking the user to select one of the available
	 * printers.
	 * 
	 * @param settings
	 *            The print settings to use while printing. If null, the current print settings are used.
	 * @throws PDFPermissionException
	 * @throws PrinterException
	 */
	@Override
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException {

		PermissionChecker.checkPrintAccess(this);

		// Settings passed in replace the document's stored settings, and they stay in place after
		// this print.
		if (settings != null) {
			printSettings = settings;
		}

		PrinterJob job = PrinterJob.getPrinterJob();

		/* set the print job name if the pdf filename is not empty */
		if (!PdfUtil.isEmpty((Object) getPDFSource().getName())) {
			job.setJobName(getPDFSource().getName());
		}

		Pageable pageable = new DocumentPageable(job, this);
		job.setPageable(pageable);

		// If the user cancels the dialog, the method returns without printing and without an
		// error.
		if (!job.printDialog()) {
			return;
		}

		job.print();
	}

	/**
	 * Used to print the document without a dialog box.
	 * 
	 * @param printerName
	 *            The printer name to which this document should be sent. If null, the default printer is used.
	 * @param settings
	 *            The print settings to use while printing. If null, the current print settings are used.
	 * @param attr
	 *            The attributes to use when printing. May be null.
	 * @throws PDFPermissionException
	 * @throws PrinterException
	 */
	public void printTo(String printerName, PrintSettings settings, PrintRequestAttributeSet attr) throws PDFPermissionException, PrinterException {

		PermissionChecker.checkPrintAccess(this);

		if (settings != null) {
			printSettings = settings;
		}

		PrinterJob job = PrinterJob.getPrinterJob();

		if (printerName != null) {
			try {
				PrinterHelper.setPrinterName(job, printerName);
			} catch (PrinterException x) {
				// A PrinterException from selecting the printer is passed on unchanged. Any other
				// throwable is reported as a PrinterException.
				throw x;
			} catch (Throwable x) {
				throw new PrinterException("Java 1.4.2 is needed to use this method.");
			}
		}

		Pageable pageable = new DocumentPageable(job, this);
		job.setPageable(pageable);

		// With no attribute set, the job prints using only its own defaults.
		if (attr == null) {
			job.print();
		} else {
			job.print(attr);
		}
	}

	@Override
	public void removeDocumentListener(IDocumentListener listener) {
	}

	/**
	 * Allows printing settings to be saved on the document.
	 */
	@Override
	public void setPrintSettings(PrintSettings ps) {
		printSettings = ps;
	}

	/**
	 * Order matters here. Pages must exist before createDocumentInfo, which counts pages.size().
	 * Destinations must be built before the AcroForm and the bookmarks, which receive them. The
	 * AcroForm must exist before verifySignatures reads it.
	 */
	protected void initialize(CrossRefTable parser) throws PDFException {

		this.parser = parser;

		/*
		 * get the file's trailer. The trailer is used to retrieve the document catalog, which contains information about the
		 * PDF document
		 */
		trailer = this.parser.getTrailer();
		if (trailer == null) {
			throw new PDFException("Unable to parse document");
		}

		/* get the document catalog */
		PdfDictionary catalog = (PdfDictionary) trailer.getValue("Root");
		if (catalog == null) {
			throw new PDFException("Missing root catalog.");
		}

		// Initialize the embedded files.
		embeddedFiles = new EmbeddedFileManager(catalog);

		// Initialize the layers.
		((ElementContext) getResourceManager()).getLayerGroups().load(catalog);

		// Find the page mode and layout. See getPageMode and getPageLayout for details
		readPageModeAndLayout(catalog);

		initPages(catalog);

		// At this point acroForm is still null, so setRenderContext cannot hand the destinations to
		// the form. createAcroForm receives them directly instead.
		this.setRenderContext(new RenderContext(catalog, this));

		namesTree = getJavaScriptNames(catalog);

		openAction = getOpenActionJavaScript(catalog);

		// Only the catalog's open action and the document-level JavaScript name tree are counted
		// here. A name tree with an empty or null names table does not count.
		if (openAction != null || (namesTree != null && namesTree.getNames() != null && namesTree.getNames().size() > 0)) {
			containsJavaScript = true;
		}

		this.acroForm = createAcroForm(this.parser, catalog, renderContext);

		this.rootBookmark = createRootBookmark(catalog, ((ElementContext) getResourceManager()).getLayerGroups(), shouldDeferPageLoading());

		this.documentInfo = createDocumentInfo(catalog);

		addJavaScriptSecurity(catalog);

		verifySignatures();

		// A handler created before parsing has nothing registered yet; its scripts run once the
		// form and the rest of the document exist.
		registerJavaScript();

		// This is reset last so that a freshly opened document reports no modifications, whatever
		// the steps above touched in the parser.
		this.parser.setModified(false);
	}

	/**
	 * readPageDestination is called for its side effect as well: it sets magnification even if no
	 * page is matched.
	 */
	private void initPages(PdfDictionary catalog) throws PDFException {
		/* get the document's open Action, which specifies the initial page */
		PdfDictionary openDestPage = readPageDestination(getOpenActionDestination(catalog));

		/*
		 * get the root of the pages tree. The pages tree is an n-ary tree that contains all of the document's pages
		 */
		PdfDictionary root = (PdfDictionary) catalog.get("Pages");
		if (root == null) {
			throw new PDFException("Missing Pages entry in file catalog.");
		}

		PdfArray kids = (PdfArray) root.get("Kids");
		if (kids != null) {
			/* create pages from the page tree */
			collectPages(root, kids, new PageContext(), (ElementContext) getResourceManager());

			/* initialize the initial page */
			if (openDestPage != null) {
				for (int i = 0; i < pages.size(); ++i) {
					// Pages are matched to the open destination by object identity. If nothing
					// matches, initialPage keeps its starting value of zero.
					if (((AbstractPage) pages.get(i)).pageDict == openDestPage) {
						initialPage = i;
						break;
					}
				}

				/* could not find the destination page */
				if (initialPage == -1)
					initialPage = 0;
			}
		} else {
			// If there are no child nodes, then assume we have a single page document.
			pages.add(createPage(this, new PageContext(), root, pages.size()));
			// A Pages root without Kids is treated as a document whose root dictionary is its only
			// page.
			initialPage = 0;
		}
	}

	/**
	 * Walks the page tree and adds each page to the pages vector.
	 */
	private void collectPages(PdfDictionary curPage, PdfArray kids, PageContext parentPageContext, ElementContext resourceManager)
			throws PDFException {

		// Each tree node gets its own context chained to its parent's. Pages are created with the
		// context of the node directly above them.
		PageContext resourceHoder = new PageContext(curPage, parentPageContext, resourceManager);

		/* for each of the children of this node */
		for (int i = 0; i < kids.count(); ++i) {
			/* get the child object */
			PdfDictionary child = (PdfDictionary) kids.get(i);

			/* if this child has kids, then it must be another node on the page tree */
			PdfObject childkids = child.get("Kids");
			// Recursion is depth first, so the pages vector ends up in document order. Each page's
			// number equals its index, because it is taken from pages.size() just before the add.
			if ((childkids != null) && (childkids instanceof PdfArray)) {
				collectPages(child, (PdfArray) childkids, resourceHoder, resourceManager);
			} else { /* else the child is a page */
				pages.add(createPage(this, resourceHoder, child, pages.size()));
			}
		}
	}

	/**
	 * The base document always loads everything up front. Subclasses can override this, and the
	 * result is passed on as the outline deferral flag.
	 */
	protected boolean shouldDeferPageLoading() {
		return false;
	}

	/**
	 * Reads the destination array of the catalog's open action, either given directly or through a GoTo action.
	 */
	protected PdfArray getOpenActionDestination(PdfDictionary catalog) throws PDFException {
		// OpenAction may be a destination array given directly or an action dictionary. For a
		// dictionary, the D entry of the first GoTo action found is used.
		PdfObject obj = catalog.get("OpenAction");

		if (obj != null) {
			PdfArray page = null;
			if (obj instanceof PdfDictionary) {
				PdfDictionary go = findGoToAction((PdfDictionary) obj);
				if (go == null) {
					return null;
				}

				page = (PdfArray) go.get("D");
			} else if (obj instanceof PdfArray) {
				// A destination array given directly is used as is. Any other object type yields
				// null.
				page = (PdfArray) obj;
			}
			return page;
		} else { /* else the file does not have an "open action", so start from 1st page */
			return null;
		}
	}

	protected JSAction getOpenActionJavaScript(PdfDictionary catalog) throws PDFException {
		PdfObject obj = catalog.get("OpenAction");

		// Only an action dictionary whose S is JavaScript is read. Its script may be a string or a
		// stream.
		if (obj != null && obj instanceof PdfDictionary) {
			PdfDictionary oa = (PdfDictionary) obj;
			if (oa.get("S").getString().equals("JavaScript")) {
				PdfObject js = oa.get("JS");
				if (js instanceof PdfEncoding) {
					return new JSAction(((PdfEncoding) js).getString());
				} else if (js instanceof PdfStreamObject) {
					return new JSAction(((PdfStreamObject) js).getData());
				}
			}
		}
		return null;
	}

	protected RenderContext getRenderContext() {
		return renderContext;
	}

	/**
	 * Set the destinations on this object and on the AcroForm, if any.
	 * 
	 * @param destinations2
	 */
	protected void setRenderContext(RenderContext destinations2) {
		renderContext = destinations2;

		// Only an AcroFormImpl is given the destinations.
		if (getAcroForm() != null && getAcroForm() instanceof AcroFormImpl) {
			((AcroFormImpl) getAcroForm()).setViewer(renderContext);
		}
	}

	protected IPDFPage createPage(BaseDocument doc, PageContext pageContext, PdfDictionary dict, int pageNumber) throws PDFException {
		return new DocumentPage(doc, pageContext, dict, pageNumber);
	}

	/**
	 * @param catalogRoot
	 *            the document catalog
	 * @return the document information
	 * @throws PDFException
	 */
	protected DocumentInfo createDocumentInfo(PdfDictionary catalogRoot) throws PDFException {
		// The page count is the number of pages actually collected, not the Count entry of the
		// Pages root.
		return new DocumentInfoImpl(pages.size(), (PdfDictionary) trailer.get("Info"), catalogRoot);
	}

	/**
	 * This method may be overridden to provide a subclass of CrossRefTable to the document.
	 */
	protected CrossRefTable createParser(PDFSource pdfSource, IPassword callback) throws IOException, PDFException {
		return new CrossRefTable(pdfSource, callback);
	}

	/**
	 * This method may be overridden to provide a subclass of AcroForm to the document.
	 * 
	 * @param parser
	 *            the document's parser
	 * @param catalogRoot
	 * @param renderingContext
	 */
	protected AcroFormImpl createAcroForm(CrossRefTable parser, PdfDictionary catalogRoot, RenderContext renderingContext) throws PDFException {
		PdfObject acroPdfObj = catalogRoot.get("AcroForm");
		if (acroPdfObj != null && acroPdfObj instanceof PdfDictionary) {

			// The catalog's NeedsRendering flag marks dynamic XFA and defaults to false. The
			// constructor may refuse such a form afterwards, depending on the error-handling
			// setting.
			boolean xfaDynamic = PdfUtil.toBoolean(catalogRoot.get("NeedsRendering"), false);

			AcroFormImpl acroFormBuf = new AcroFormImpl(this, parser, (PdfDictionary) acroPdfObj, (ElementContext) getResourceManager(),
					renderingContext, xfaDynamic);
			return acroFormBuf;
		}
		return null;
	}

	protected Bookmark createRootBookmark(PdfDictionary catalogRoot, LayerGroups layerGroups, boolean deferOutlines) throws PDFException {
		/*
		 * get the outlines root. The outline root is the topmost node of the outline, or bookmarks, for this file.
		 */
		PdfObject outlines = catalogRoot.get("Outlines");
		if ((outlines != null) && (outlines instanceof PdfDictionary)) {
			/* create bookmarks from the outline */
			return new BookmarkNode(null, (PdfDictionary) outlines, catalogRoot, this, renderContext, layerGroups, deferOutlines);
		}
		return null;
	}

	protected void readPageModeAndLayout(PdfDictionary catalogRoot) throws PDFException {
		PdfObject mode = catalogRoot.get("PageMode");
		if (mode != null && mode instanceof PdfName) {
			pageMode = ((PdfName) mode).getValue();
		}

		PdfObject layout = catalogRoot.get("PageLayout");
		if (layout != null && layout instanceof PdfName) {
			pageLayout = ((PdfName) layout).getValue();
		}
	}

	public void verifySignatures() throws PDFException {
		// Signatures are verified only when the form has signed fields. The reader works on the
		// raw file content, not on the parsed objects.
		if (acroForm != null && acroForm.hasSignedSignatures()) {
			try {
				PDFContent content = parser.getContent();
				acroForm.verifyAllSignatures(new OffsetTokenReader(content));
			} catch (IOException err) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}

	/**
	 * Checks whether the action is a GoTo action. Otherwise recursively searches the actions in its Next entry for one.
	 * 
	 * @param action
	 *            The action dictionary.
	 * @return The GoTo action found, or null.
	 * @throws PDFException
	 */
	private PdfDictionary findGoToAction(PdfDictionary action) throws PDFException {
		return findGoToAction(action, new Vector());
	}

	private PdfDictionary findGoToAction(PdfDictionary action, Vector visited) throws PDFException {
		for (int i = 0; i < visited.size(); ++i) {
			if (((PdfDictionary) visited.get(i)).isSameObject(action)) {
				return null;
			}
		}
		visited.add(action);

		// The search is depth first through the Next entries. It returns the first GoTo action in
		// document order. An action without a name-valued S entry ends the search on that branch.
		PdfObject obj = action.get("S");
		if (obj == null || !(obj instanceof PdfName)) {
			return null;
		}

		if (((PdfName) obj).getValue().equals("GoTo")) {
			return action;
		}

		// Next may hold a single action dictionary or an array of them; both forms are searched.
		obj = action.getDirect("Next");
		if (obj == null) {
			return null;
		}

		if (obj instanceof PdfDictionary) {
			return findGoToAction((PdfDictionary) obj, visited);
		} else if (obj instanceof PdfArray) {
			PdfArray actions = (PdfArray) obj;

			PdfDictionary act = null;
			for (int i = 0; i < actions.count(); ++i) {
				PdfDictionary tmp = (PdfDictionary) actions.get(i);

				if ((act = findGoToAction(tmp, visited)) != null)
					return act;
			}
		}

		return null;
	}

	/**
	 * Returns the positions of the words on a page, split at the given delimiter characters.
	 * 
	 * @param pageIndex
	 *            The zero based index of the page.
	 * @param str
	 *            The delimiter characters.
	 * @return A vector of TextPositions.
	 * @throws PDFException
	 *             If the page index is invalid.
	 */
	private Vector getTextPositionsMatching(int pageIndex, String str) throws PDFException {

		// Valid indexes run from 0 to getPageCount() - 1. A document with no pages rejects every
		// index.
		if (pageIndex < 0 || pageIndex > getPageCount() - 1)
			throw new PDFException("Invalid Page Number");

		return ((AbstractPage) getIPage(pageIndex)).findTextSimple(str);
	}

	private String getPageText(int pageIndex) throws PDFException {

		// This uses the same range check as getTextPositionsMatching.
		if (pageIndex < 0 || pageIndex > getPageCount() - 1)
			throw new PDFException("Invalid Page Number");

		return getIPage(pageIndex).getText();
	}

	/**
	 * Reads the magnification from the open action's destination array and returns the page it refers to.
	 * 
	 * @return The PdfDictionary of the destination page, or null.
	 * @throws PDFException
	 */
	private PdfDictionary readPageDestination(PdfArray dest) throws PDFException {
		// Destination arrays are read by length. With 2 or 3 entries the view name sits at index
		// 1, as in [page /Fit] or [page /FitH top]. With 5 entries it is the /XYZ form, and index
		// 4 holds the zoom. Any other length leaves magnification as it was.
		if (dest != null) {
			if (dest.count() == 2 || dest.count() == 3) {
				PdfObject zoom = dest.get(1);
				if (zoom instanceof PdfName) {
					magnification = ((PdfName) zoom).getValue();
				} else {
					magnification = null;
				}
			} else if (dest.count() == 5) { /* null means no magnification factor */
				PdfObject zoom = dest.get(4);

				if (zoom instanceof PdfNumber) {
					// The zoom factor is stored as a percentage string. For example, 1.5 becomes
					// "150.0". A null zoom is not a PdfNumber, so it yields null.
					magnification = String.valueOf(((PdfNumber) zoom).getValue() * 100.0);
				} else {
					magnification = null;
				}
			}

			/* return the referenced page */
			PdfObject obj = dest.get(0);
			// The page is returned only when index 0 resolved to a dictionary. A page given as a
			// number yields null, and the initial page stays at zero.
			if (obj instanceof PdfDictionary) {
				return (PdfDictionary) obj;
			}
		}
		return null;
	}

	/**
	 * @param watermark
	 *            The watermark to set.
	 */
	@Override
	public void setWatermark(IWatermark watermark) {
		this.watermark = watermark;
	}

	/**
	 * Used to retrieve an instance of the currently set watermark.
	 * 
	 * @return The currently set watermark.
	 */
	@Override
	public IWatermark getWatermark() {
		return watermark;
	}

	public JavaScriptHandler getJavaScriptHandler() {
		return javaScriptHandler;
	}

	private void registerJavaScript() throws PDFException {
		if (javaScriptHandler == null) {
			return;
		}

		// Named document scripts are registered before the open action.
		if (getJavaScriptActions() != null) {
			for (Object tmp : getJavaScriptActions().values()) {
				if (tmp instanceof JSAction) {
					javaScriptHandler.register((JSAction) tmp);
				}
			}
		}

		if (getOpenAction() != null) {
			javaScriptHandler.register(getOpenAction());
		}
	}

	private NamesTree getJavaScriptNames(PdfDictionary catalog) throws PDFException {
		PdfObject obj = catalog.get("Names");
		if (obj == null || !(obj instanceof PdfDictionary)) {
			return null;
		}
		PdfDictionary names = (PdfDictionary) obj;

		obj = names.get("JavaScript");
		if (obj == null || !(obj instanceof PdfDictionary)) {
			return null;
		}

		return new NamesTree((PdfDictionary) obj);
	}

	public JSAction getOpenAction() {
		return openAction;
	}

	public Hashtable getJavaScriptActions() {
		return namesTree != null ? namesTree.getNames() : null;
	}

	/**
	 * Nothing happens when the catalog has no OCProperties. Two automatic-state entries are
	 * appended to the default configuration, one for the View event and one for Print, each
	 * referring to the group. Existing entries are not checked first.
	 */
	public void addOptionalContentUsage(LayerImpl ocg) throws PDFException {
		PdfDictionary Catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary OCProperties = (PdfDictionary) Catalog.getDirect("OCProperties");

		if (OCProperties != null) {
			PdfDictionary D = (PdfDictionary) OCProperties.getDirect("D");

			PdfArray AS = (PdfArray) D.getDirect("AS");
			// An AS array is created in the default configuration when it has none.
			if (AS == null) {
				AS = new PdfArray();
				D.put("AS", AS);
			}

			PdfDictionary entry = new PdfDictionary();

			PdfArray category = new PdfArray();
			category.add(new PdfName("View"));
			entry.put("Category", category);

			entry.put("Event", new PdfName("View"));

			PdfArray ocgs = new PdfArray();
			ocgs.add(ocg.getRef());
			entry.put("OCGs", ocgs);

			AS.add(entry);

			entry = new PdfDictionary();

			category = new PdfArray();
			category.add(new PdfName("Print"));
			entry.put("Category", category);

			entry.put("Event", new PdfName("Print"));

			ocgs = new PdfArray();
			ocgs.add(ocg.getRef());
			entry.put("OCGs", ocgs);

			AS.add(entry);
		}
	}

	/**
	 * Only groups named "Header" or "Watermark" can match, so any other name returns null. The
	 * first matching group in the OCGs array wins. The result is null when OCProperties or OCGs is
	 * missing.
	 */
	public LayerImpl findOptionalContentGroup(String name, boolean visible, boolean printable) throws PDFException {
		boolean checkAdditional = false;
		LayerImpl result = null;

		PdfDictionary Catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary OCProperties = (PdfDictionary) Catalog.getDirect("OCProperties");

		if (OCProperties != null) {

			// Retrieve the list of optional content groups.
			PdfArray OCGs = (PdfArray) OCProperties.getDirect("OCGs");
			if (OCGs != null) {
				for (int i = 0; i < OCGs.count(); ++i) {
					PdfObject Group = OCGs.get(i);
					if (Group == null) {
						continue;
					}

					if (!(Group instanceof PdfDictionary)) {
						continue;
					}

					PdfObject Namex = ((PdfDictionary) Group).getDirect("Name");
					if (Namex != null && PdfUtil.isEqual(Namex.getString(), name)) {
						// A header group matches by name alone; a watermark group must also match the
						// requested view and print states.
						checkAdditional = PdfUtil.isEqual(name, "Header");
						if (PdfUtil.isEqual(name, "Watermark")) {
							PdfObject usage = ((PdfDictionary) Group).getDirect("Usage");
							if (usage != null && usage instanceof PdfDictionary) {
								PdfObject v = ((PdfDictionary) usage).getDirect("View");
								PdfObject p = ((PdfDictionary) usage).getDirect("Print");
								if (v != null && p != null && v instanceof PdfDictionary && p instanceof PdfDictionary) {
									PdfObject vs = ((PdfDictionary) v).getDirect("ViewState");
									PdfObject ps = ((PdfDictionary) p).getDirect("PrintState");
									if (vs != null && ps != null && vs.equalsName("ON") == visible
											&& ps.equalsName("ON") == printable) {

										checkAdditional = true;
									}
								}
							}
						}

						// checkAdditional is recomputed for each group whose name matches, so a
						// rejected watermark group does not carry over to the next one.
						if (checkAdditional) {
							result = ((ElementContext) getResourceManager()).getLayerGroups().getGroup((PdfDictionary) Group);
							break;
						}

					}
				}
			}

		}

		return result;
	}

	public void setContainsJavaScript(boolean containsJavaScript) {
		this.containsJavaScript = containsJavaScript;
	}

	public boolean containsJavaScript() {
		return containsJavaScript;
	}

	/**
	 * The method returns true at the first field that is both required and empty. A document
	 * without a form returns false.
	 */
	public boolean hasRequiredEmptyFields() {
		boolean ok = false;
		if (acroForm != null) {
			Vector list = acroForm.getFieldList();
			if (list != null) {
				for (int i = 0; i < list.size(); ++i) {
					FormField field = (FormField) list.get(i);
					if (field.isRequired() && field.isEmpty()) {
						return true;
					}
				}
			}
		}
		return ok;
	}

	public void runCalculations(FormField intoMe) {
		if (getJavaScriptHandler() != null && getAcroForm() != null && getAcroForm().getCalculationOrder() != null && calculationsEnabled) {
			// The flag is cleared for the whole pass so that a calculate call that triggers
			// runCalculations again returns at once instead of starting a nested pass. It is
			// restored after every field has been tried.
			calculationsEnabled = false;
			Vector calc = getAcroForm().getCalculationOrder();
			for (int i = 0; i < calc.size(); ++i) {
				FormField2 field = (FormField2) calc.get(i);
				try {
					// A PDFException from one field is ignored so that the remaining fields in the
					// calculation order still run.
					field.calculate(intoMe);
				} catch (PDFException err) {
				}
			}
			calculationsEnabled = true;
		}
	}

	public void setCalculationsEnabled(boolean calculationsEnabled) {
		this.calculationsEnabled = calculationsEnabled;
	}

	public boolean isCalculationsEnabled() {
		return calculationsEnabled;
	}

	public boolean isLinearized() {
		return parser.isLinearized();
	}

	public void setLinearized(boolean isLinearized) {
		parser.setLinearized(isLinearized);
	}

	public String getLinearizationVersionNumber() {
		return parser.getLinearizedValue();
	}

	public AbstractPage getPageForRef(PdfDictionary dict) throws PDFException {
		for (int i = 0; i < pages.size(); ++i) {
			AbstractPage page = (AbstractPage) pages.get(i);
			// Pages are matched with isSameObject here, not with the identity test used when
			// finding the initial page. The result is null when no page matches.
			if (page.pageDict.isSameObject(dict)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * Used to retrieve PDF permissions that this document is bound by.
	 * 
	 * @return An object describing document permissions.
	 */
	public PDFPermissions getPermissions() {
		// A document without a decryptor, or whose decryptor cannot be read, gets a default
		// PDFPermissions.
		try {
			SecurityHandler sec = parser.getDecryptor();
			if (sec != null) {
				return sec.getPermissions();
			}
		} catch (PDFException err) {
		}

		return new PDFPermissions();
	}

	/**
	 * This combines password, DocMDP and usage rights permissions. The last two stay null when the
	 * catalog has no Perms entries for them.
	 */
	public AllPDFPermissions getPDFPermissions() {
		return new AllPDFPermissions(getPasswordPermissions(), docMDPPermissions, usageRightsPermissions);
	}

	protected PasswordPermissions getPasswordPermissions() {
		try {
			SecurityHandler sec = parser.getDecryptor();
			if (sec != null) {
				return sec.getPasswordPermissions();
			}
		} catch (PDFException err) {
		}

		return new PasswordPermissions();
	}

	private void addJavaScriptSecurity(PdfDictionary catalogRoot) throws PDFException {
		PdfDictionary permissions = (PdfDictionary) catalogRoot.get("Perms");
		// Only the first reference whose TransformMethod is DocMDP is read, and its P value sets
		// the permissions.
		if (permissions != null && permissions.get("DocMDP") != null) {
			PdfDictionary docmdp = (PdfDictionary) permissions.get("DocMDP");
			PdfArray references = (PdfArray) docmdp.get("Reference");
			for (PdfContainer.ReferenceIterator e = references.iterator(); e.hasNext();) {
				PdfDictionary reference = (PdfDictionary) e.next();
				if ("DocMDP".equals(reference.get("TransformMethod").getString())) {
					PdfDictionary transformParameters = (PdfDictionary) reference.get("TransformParams");
					if (transformParameters != null && transformParameters.get("P") != null) {
						PdfInteger p = (PdfInteger) transformParameters.get("P");
						// If the P value cannot be turned into permissions, the error is only
						// printed in debug mode, and docMDPPermissions stays null.
						try {
							docMDPPermissions = new DocMDPPermissions(p.getValue());
						} catch (Exception x) {
							if (DebugLog.isDebug()) {
								x.printStackTrace();
							}
						}
					}
					// Only the first DocMDP reference is used.
					break;
				}
			}
		}
		if (permissions != null && (permissions.getValue("UR3") != null || permissions.getValue("UR") != null)) {
			PdfDictionary UR = null;
			String transfromMethod = null;
			// UR3 takes precedence over UR when both are present.
			if (permissions.get("UR3") != null) {
				UR = (PdfDictionary) permissions.get("UR3");
				transfromMethod = "UR3";
			} else {
				UR = (PdfDictionary) permissions.get("UR");
				transfromMethod = "UR";
			}
			PdfArray references = (PdfArray) UR.get("Reference");
			for (PdfContainer.ReferenceIterator e = references.iterator(); e.hasNext();) {
				PdfDictionary reference = (PdfDictionary) e.next();
				if (transfromMethod.equals(reference.get("TransformMethod").getString())) {
					PdfDictionary transformParameters = (PdfDictionary) reference.get("TransformParams");
					// The form rights depend only on whether a Form entry is present in the
					// transform parameters; its value is not read.
					usageRightsPermissions = new UsageRightsPermissions(transformParameters.get("Form") != null);
					// Found the usage rights transform params, so we are done.
					break;
				}
			}
		}
	}

	/**
	 * Removes the usage rights permissions and their entries from the catalog's Perms dictionary.
	 * 
	 * @throws PDFException
	 */
	public void clearUsageRights() throws PDFException {
		// Both UR and UR3 are removed, whichever one was read. Nothing is removed when no usage
		// rights were found.
		if (usageRightsPermissions != null) {
			usageRightsPermissions = null;
			removePermsEntry("UR");
			removePermsEntry("UR3");
		}
	}

	public void clearDocMDPPermissions() throws PDFException {
		if (docMDPPermissions != null) {
			docMDPPermissions = null;
			removePermsEntry("DocMDP");
		}
	}

	private void removePermsEntry(String transormMethod) throws PDFException {
		PdfDictionary Catalog = (PdfDictionary) trailer.get("Root");
		PdfDictionary permissions = (PdfDictionary) Catalog.get("Perms");
		if (permissions != null && permissions.get(transormMethod) != null) {
			// When the last entry is removed, Perms itself is dropped from the catalog, so no
			// empty dictionary is left behind.
			permissions.remove(transormMethod);
			//if no perms entries left, remove perms
			if (permissions.size() == 0) {
				((PdfDictionary) trailer.get("Root")).remove("Perms");
			}
		}
	}

	/**
	 * The result is null until destinations have been set during initialize.
	 */
	public NamedDestination getNamedDestination(String dest) throws PDFException {
		return renderContext != null ? renderContext.getDestination(new PdfName(dest)) : null;
	}

	protected CrossRefTable getParser() {
		return parser;
	}

	@Override
	public void addPrintListener(PrintListener listener) {
		// Listeners are notified in the order added. Adding the same listener twice makes it
		// notified twice, and remove drops one occurrence.
		printListeners.add(listener);
	}

	@Override
	public void removePrintListener(PrintListener listener) {
		printListeners.remove(listener);
	}

	/**
	 * Keeps loading steps from marking the document modified: suspend returns the modified state
	 * before the step, restore puts it back.
	 */
	public class ChangeTracker {
		public boolean suspend() {
			return parser != null && parser.isModified();
		}

		public void restore(boolean modified) {
			if (parser != null) {
				parser.setModified(modified);
			}
		}
	}

	public final ChangeTracker changeTracker = new ChangeTracker();

	private FormField focusedField;

	public PDFSource getSource() {
		return getPDFSource();
	}

	public JavaScriptHandler getJavaScriptEngine() {
		return getJavaScriptHandler();
	}

	public void setHasJavaScript(boolean containsJavaScript) {
		setContainsJavaScript(containsJavaScript);
	}

	public AbstractPage getPage(PdfDictionary dict) throws PDFException {
		return getPageForRef(dict);
	}

	public void setFocusedField(FormField field) {
		focusedField = field;
	}

	public FormField getFocusedField() {
		return focusedField;
	}

	/**
	 * Called when the value of a field changed: the fields that calculate from it are updated.
	 */
	public void fieldChanged(FormField field) {
		runCalculations(field);
	}

	/**
	 * Returns the annotations of the page with the given one-based number.
	 */
	public Vector getAnnotationsOnPage(int pageNum) throws PDFException {
		if (pageNum < 1 || pageNum > getPageCount()) {
			throw new PDFException("Invalid Page Number");
		}
		return getIPage(pageNum - 1).getAnnotations();
	}

	/**
	 * Prints the document without a dialog to the given file, through the default print service.
	 */
	public void printToFileWithAttributes(String filename, PrintSettings settings, PrintRequestAttributeSet attr)
			throws PDFPermissionException, PrinterException {
		PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
		if (attr != null) {
			set.addAll(attr);
		}
		set.add(new Destination(new File(filename).toURI()));
		printTo(null, settings, set);
	}

	/**
	 * Reads every page's content and annotations and fails with the first error found.
	 */
	public void validateDocument() throws PDFException {
		for (int i = 0; i < getPageCount(); i++) {
			PDFErrorHandling.clearErrors();
			IPDFPage page = getIPage(i);
			page.getAnnotations();
			page.getText();
			PDFErrorHandling.checkForErrors_UsePDFException("Error in page " + (i + 1));
		}
	}

	/**
	 * Tries a password on an encrypted document; the owner password lifts its restrictions.
	 * Returns false when the password is wrong, true for a document without encryption.
	 */
	public boolean authenticate(String password) throws PDFException {
		SecurityHandler sec = parser.getDecryptor();
		if (sec == null) {
			return true;
		}
		try {
			sec.checkPassword(password);
			return true;
		} catch (PDFPermissionException e) {
			return false;
		}
	}

	/**
	 * Returns the lines of text of a page as TextPositions.
	 */
	public Vector getPageLines(int pageIndex) throws PDFException {
		return getPageTextPositions(pageIndex);
	}

	/**
	 * Returns the runs (blocks) of text of a page in reading order.
	 */
	public Vector getPageTextRuns(int pageIndex) throws PDFException {
		PermissionChecker.checkTextAccess(this);
		if (pageIndex < 0 || pageIndex > getPageCount() - 1)
			throw new PDFException("Invalid Page Number");
		return ((AbstractPage) getIPage(pageIndex)).getTextBlocks();
	}

	/**
	 * Searches the text of the pages from fromPage to the last one (case-insensitive) and returns
	 * the matches of all of them.
	 */
	public Vector findText(int fromPage, String text) throws PDFException {
		PermissionChecker.checkTextAccess(this);
		Vector found = new Vector();
		for (int i = Math.max(0, fromPage); i < getPageCount(); i++) {
			Vector v = getIPage(i).findText(text, false, false);
			if (v != null) {
				found.addAll(v);
			}
		}
		return found;
	}

	/**
	 * Returns true when the document was changed since it was opened or last saved.
	 */
	public boolean isModified() {
		return parser != null && parser.isModified();
	}

	public void setModified(boolean modified) {
		if (parser != null) {
			parser.setModified(modified);
		}
	}
}
