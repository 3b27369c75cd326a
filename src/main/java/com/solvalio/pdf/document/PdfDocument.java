package com.solvalio.pdf.document;

import com.solvalio.debug.DebugLog;
import com.solvalio.license.KeyRequester;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.TextToPDFSettings;
import com.solvalio.document.content.ExtGState;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.images.ResourceProvider;
import com.solvalio.pdf.io.EncryptionSettings;
import com.solvalio.pdf.io.FdfFile;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.DirectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.source.EmptyPDFSource;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.InputStreamPDFSource;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.source.URLPDFSource;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.FormUtil;
import com.solvalio.pdf.util.ImageFormats;
import com.solvalio.pdf.util.LayerImpl;
import com.solvalio.pdf.util.PdfOutputStream;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.RectangleUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.IOUtil;
import com.solvalio.pdfViewer.fonts.encoding.EncodingTable;
import com.solvalio.pdfViewer.fonts.truetype.TrueTypeFont;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.model.EmbeddedFileManager;
import com.solvalio.pdfViewer.document.PageContext;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;
import com.solvalio.pdfexport.ExportData;
import com.solvalio.pdfexport.ExportWriter;
import com.solvalio.pdfprocess.content.CustomFont;
import com.solvalio.pdfViewer.document.DocumentInfoImpl;
import com.solvalio.pdfViewer.document.EmbeddedFileOpener;
import com.solvalio.pdfprocess.content.PdfImage;
import com.solvalio.pdfprocess.content.TextConverter;
import com.solvalio.pdfprocess.content.TiffHelper;
import com.solvalio.pdfprocess.content.Type1FontMapper;
import com.solvalio.pdfprocess.signing.SignatureBuilder;
import com.solvalio.pdfprocess.writer.PdfFileWriter;
import com.solvalio.xml.AnnotationType;
import com.solvalio.xml.XmlException;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PdfDocument extends BaseDocument {

    private static final String PRODUCT_NAME = "jPDFProcess v2014R1.03"; //$NON-NLS-1$
    private static final String DEMO_PRODUCT_NAME = "jPDFProcess v2014R1.03 - Demo Version"; //$NON-NLS-1$
    private static final String ANNOTS_KEY = "annots"; //$NON-NLS-1$

    private Vector documentListeners = new Vector();
    Hashtable imageCache = new Hashtable();
    private Hashtable fontCache = new Hashtable();
    private Hashtable extGStateCache = new Hashtable();
    private Vector fontList;
    private SignatureField2 signatureField;
    private SigningInformation signingInfo;
    private boolean modified = false;

    private boolean certifyingSigned = false;

    private PdfReference helveticaFont;

    protected PdfFile pdfFile;
    private String openAction;

    /**
     * Construct an empty (blank) document.
     *
     * @throws PDFException
     */
    public PdfDocument() throws PDFException {
        super(new EmptyPDFSource());

        // A new document gets fresh file IDs and compression on. In demo mode the Helvetica font
        // is created up front.
        pdfFile = new PdfFileWriter(createIdArray());
        parser = pdfFile;
        trailer = pdfFile.getTrailer();
        PdfDictionary root = getRootDictionary();
        embeddedFiles = new EmbeddedFileManager(root);

        setRenderContext(new RenderContext(root, this));
        documentInfo = new DocumentInfoImpl(0, trailer, pdfFile);
        documentInfo.setCreationDate(new Date());
        documentInfo.setModifiedDate(documentInfo.getCreationDate());
        documentInfo.setProducer(new StringBuffer(getProductName()).append(" - http://www.producer.example").toString()); //$NON-NLS-1$

        if (DebugLog.isDemo()) {
            getHelveticaFont(pdfFile);
        }

        pdfFile.setCompression(true);
    }

    /**
     * Construct a PDF document using the given InputStream
     *
     * @param in
     *            InputStream
     * @param pwd
     *            IPassword
     * @throws PDFException
     */
    public PdfDocument(InputStream in, IPassword pwd) throws PDFException {
        this(new InputStreamPDFSource(in), pwd);
    }

    public PdfDocument(PDFSource source, IPassword pwd) throws PDFException {
        super(source, pwd);
    }

    /**
     * Construct a PDF document using the given filepath
     *
     * @param filepath
     *            String
     * @param pwd
     *            IPassword
     * @throws PDFException
     */
    public PdfDocument(String filepath, IPassword pwd) throws PDFException {
        this(new FilePDFSource(filepath), pwd);
    }

    /**
     * Construct a PDF document using the given URL
     *
     * @param url
     *            URL
     * @param pwd
     *            IPassword
     * @throws PDFException
     */
    public PdfDocument(URL url, IPassword pwd) throws PDFException {
        this(new URLPDFSource(url), pwd);
    }

    protected void initialize(CrossRefTable parser) throws PDFException {
        pdfFile = (PdfFile) parser;
        super.initialize(parser);

        if (DebugLog.isDemo()) {
            getHelveticaFont(pdfFile);

            // In demo mode, loaded documents are written uncompressed.
            pdfFile.setCompression(false);
            // The watermark font alone does not make a loaded document unsaved.
            pdfFile.setModified(false);
        }
    }

    public static String getProductName() {
        if (DebugLog.isDemo()) {
            return DEMO_PRODUCT_NAME;
        }

        return PRODUCT_NAME;
    }

    /**
     * Create/Convert a document from a text file using the given
     * PageFormat's settings.
     *
     * @param inFile
     *            String input file to read
     * @param pf
     *            PageFormat settings
     * @return PdfDocument
     * @throws PDFException
     * @throws IOException
     * @throws BadLocationException
     */
    public static PdfDocument createFromText(String inFile, PageFormat pf) throws PDFException, IOException, BadLocationException {
        PdfDocument newDoc = new PdfDocument();
        new TextConverter(newDoc, inFile, pf).convert();
        return newDoc;
    }

    public static boolean isValidKey(String rsnNumber) {
        return DebugLog.checkKey(rsnNumber, Launcher.Launcher_ID);
    }

    /**
     * Adds annotations to the PDF document.
     *
     * @param annotsHash
     *            Key = page index (Integer), Value = Vector of Annotations
     * @throws PDFException
     */
    public void addAnnotations(Hashtable annotsHash) throws PDFException {

        for (Enumeration e = annotsHash.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Vector annots = (Vector) annotsHash.get(key);

            PdfPage pp = getPageObject(((Integer) key).intValue());

            for (int j = 0; j < annots.size(); j++) {
                pp.attachAnnotation((Annotation) annots.get(j), false);
            }
        }
        fireDocumentEvent(new DocumentEvent(this, 5, -1, annotsHash));
    }

    /**
     * Adds a IDocumentListener to this document.
     *
     * @param listener
     *            IDocumentListener
     */
    public void addDocumentListener(IDocumentListener listener) {
        documentListeners.add(listener);
    }

    /**
     * Sets document to use given encryption settings.
     *
     * @param encryption
     *            The encryption settings to use.
     */
    public void setEncryption(EncryptionSettings encryption) {
        pdfFile.setEncryption(encryption);
    }

    /**
     * Adds the given file as an attachment to the PDF document.
     *
     * @param file
     *            File
     * @return true if file was successfully added
     * @throws IOException
     * @throws PDFException
     */
    public boolean attachFile(File file) throws IOException, PDFException {
        PermissionChecker.checkAnnotate(this);

        PdfDictionary rootDic = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
        IEmbeddedFile ae = embeddedFiles.attach(pdfFile, file, rootDic);
        // if we added an embedded file
        if (ae != null) {
            embeddedFiles.getFiles().add(ae);

            // let listeners know of the change
            fireDocumentEvent(new DocumentEvent(this, 14, -1, ae));
            return true;
        }

        return false;
    }

    /**
     * Add a new layer to the document.
     *
     * @param inName
     *            String
     * @param inState
     *            int
     * @return Layer
     * @throws PDFException
     */
    public Layer addLayer(String inName, int inState) throws PDFException {
        return addLayerWithOrder(inName, inState, true);
    }

    public Layer addLayerWithOrder(String inName, int inState, boolean addToOrder) throws PDFException {
        PermissionChecker.checkModify(this);
        // get the root dictionary
        PdfDictionary rootDic = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$

        // get the dictionary
        PdfDictionary ocDic = (PdfDictionary) rootDic.getObject("OCProperties"); //$NON-NLS-1$
        // OCProperties is created on first use together with an empty OCGs array and a default
        // configuration D.
        if (ocDic == null) {
            // create standard entries (required)
            ocDic = new PdfDictionary();
            rootDic.put("OCProperties", pdfFile.addObject(ocDic)); //$NON-NLS-1$

            // create the OCGs (required)
            ocDic.put("OCGs", new PdfArray()); //$NON-NLS-1$

            // create the default config dictionary (required)
            PdfDictionary ocd = new PdfDictionary();
            ocd.put("Name", new PdfEncoding("Default Config")); //$NON-NLS-1$ //$NON-NLS-2$
            ocd.put("Creator", new PdfEncoding("Example Vendor - jPDFProcess")); //$NON-NLS-1$ //$NON-NLS-2$
            ocDic.put("D", ocd); //$NON-NLS-1$
        }

        // create an ocg dictionary
        PdfDictionary ocgDic = new PdfDictionary();
        ocgDic.put("Name", new PdfEncoding(inName)); //$NON-NLS-1$
        ocgDic.put("Type", new PdfName("OCG")); //$NON-NLS-1$ //$NON-NLS-2$

        // ensure it is indirect
        PdfReference ocgRef = pdfFile.addObject(ocgDic);

        // create layer object
        LayerImpl layer = new LayerImpl(ocgRef, inName, inState);

        // register the OCG dictionary with the resource provider
        ((ElementContext) getResourceManager()).getResourceProvider().registerLayer(ocgDic, layer, addToOrder);

        // add ocg obj reference to PdfArray
        ((PdfArray) ocDic.getObject("OCGs")).add(layer.getReference()); //$NON-NLS-1$

        // get the default config dictionary
        PdfDictionary dDic = (PdfDictionary) ocDic.getObject("D"); //$NON-NLS-1$

        // it must exist
        if (dDic == null) {
            dDic = new PdfDictionary();
            dDic.put("Name", new PdfEncoding("Default Config")); //$NON-NLS-1$ //$NON-NLS-2$
            dDic.put("Creator", new PdfEncoding("Example Vendor - jPDFProcess")); //$NON-NLS-1$ //$NON-NLS-2$
            ocDic.put("D", dDic); //$NON-NLS-1$
        }

        // add this layer to the list of layers
        if (addToOrder) {
            // the order
            PdfArray orderArray = (PdfArray) dDic.getObject("Order"); //$NON-NLS-1$
            if (orderArray == null) {
                orderArray = new PdfArray();
                dDic.put("Order", orderArray); //$NON-NLS-1$
            }
            orderArray.add(layer.getReference());
        }

        // the on/off
        String sType = "ON"; //$NON-NLS-1$
        // A state of 0 means OFF; any other value means ON.
        if (inState == 0) {
            sType = "OFF"; //$NON-NLS-1$
        }
        PdfArray onOffArray = (PdfArray) dDic.getObject(sType);
        if (onOffArray == null) {
            onOffArray = new PdfArray();
            dDic.put(sType, onOffArray);
        }
        onOffArray.add(layer.getReference());

        fireDocumentEvent(new DocumentEvent(this, 2, -1));

        return layer;
    }

    /**
     * Appends the given document's pages to the current document.
     *
     * @param doc
     *            PdfDocument
     * @throws PDFException
     */
    @SuppressWarnings("unchecked")
    public void appendDocument(PdfDocument doc) throws PDFException {
        // Appending a document to itself would read pages while adding them, so it is refused.
        if (doc == this) {
            throw new PDFException("Cannot append the same document."); //$NON-NLS-1$
        }

        // check permissions of each document
        checkPermissions(this);
        checkPermissions(doc);

        int pgCount = getPageCount();
        int docLen = doc.getPageCount();

        // book keeping
        updateVersion(doc);

        checkFormMerge(doc);

        // collect references from our pages
        Hashtable fieldsRefs = collectFieldRefs(this);
        Hashtable annotRefs = collectAnnotationRefs(this);

        // where old to new objects are stored
        Hashtable o2oHash = new Hashtable();

        // add a new pages node that will be the parent of the appended pages
        PdfDictionary pagesDic = new PdfDictionary();
        pagesDic.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$

        PdfArray kids = new PdfArray();
        pagesDic.put("Kids", kids); //$NON-NLS-1$
        pagesDic.put("Count", new PdfInteger(docLen)); //$NON-NLS-1$
        PdfReference pagesRef = pdfFile.addObject(pagesDic);

        // copy pages over
        PdfPage pp;
        for (int i = 0; i < docLen; i++) {
            pp = doc.getPageObject(i);

            PdfDictionary pDic = (PdfDictionary) pp.getPageDictionary().copy();
            PdfReference pRef = pp.getPageDictionary().getReference();
            // Pages whose dictionary has no reference are skipped, so docLen and Count are reset
            // to the number of kids after this loop.
            if (pRef != null) {
                // Inherited attributes such as resources and boxes are copied into the page
                // itself, because the page's new parent does not carry them.
                AppearanceContext.copyInheritedAttributes(pDic);

                // Update Parent of pDic to point to new pagesDic
                PdfObject obj = pDic.getEntry("Parent"); //$NON-NLS-1$
                // The old Parent is mapped to the new Pages node, so any other reference to the
                // old parent inside copied objects points at the new node.
                if (obj != null) {
                    o2oHash.put(obj, pagesRef);
                }
                pDic.put("Parent", pagesRef); //$NON-NLS-1$

                // remap the page's annotation and field references
                mapAnnotationRefs(fieldsRefs, annotRefs, pp, o2oHash);

                // now add the object
                PdfObject pno = pdfFile.copyObject(pRef, pDic, o2oHash);

                // add to new doc
                kids.add(pno);
            }
        }
        docLen = kids.size();
        pagesDic.put("Count", new PdfInteger(docLen)); //$NON-NLS-1$

        // we need to add this to our document's pages tree
        PdfDictionary rootPages = getPagesDictionary();
        PdfArray ourKids = (PdfArray) rootPages.get("Kids"); //$NON-NLS-1$
        // With no Kids array on the root Pages node, the catalog's Pages entry is set to the bare
        // kids array, not to the new node.
        if (ourKids == null) {
            getRootDictionary().put("Pages", kids); //$NON-NLS-1$
        } else {
            ourKids.add(pagesRef); // add to our kids
            pagesDic.put("Parent", rootPages.getReference()); //$NON-NLS-1$ // set parent ref of our added section

            // add the new pages to the count
            int cLen = PdfUtil.toInt(rootPages.get("Count")) //$NON-NLS-1$
                    + docLen;

            // reset counter
            rootPages.put("Count", new PdfInteger(cLen)); //$NON-NLS-1$
        }

        // check Optional Content Groups
        if (doc.getRootDictionary().get("OCProperties") != null) { //$NON-NLS-1$
            mergeOptionalContent(doc, o2oHash);
        }

        // now create the pages
        PageContext pageNode = new PageContext(pagesDic, null, (ElementContext) getResourceManager());
        for (int i = 0; i < docLen; i++) {
            PdfObject thePage = (PdfObject) kids.get(i);

            // Each new page object is created with its final index, pages.size(), before it is
            // added.
            IPDFPage ipp = createPage(this, pageNode, (PdfDictionary) thePage, pages.size());
            pages.add(ipp);
        }

        // transfer over the root dictionary attributes
        RenderContext.mergeRootEntries(getRootDictionary(), doc.getRootDictionary(), o2oHash);

        // The render context is rebuilt because mergeRootEntries may have added names,
        // destinations or other root entries.
        setRenderContext(new RenderContext(getRootDictionary(), this));

        // merge in the form
        if (doc.acroForm != null) {
            mergeAcroForm(doc, o2oHash);
        }

        // notify listeners that we've added all these pages at the end
        for (int i = pgCount; i < pages.size(); i++) {
            fireDocumentEvent(new DocumentEvent(this, 3, i));
        }

        // only copy bookmarks if we have them
        if (doc.rootBookmark != null) {
            // create our root bookmark if needed
            if (rootBookmark == null) {
                createRootBookmark();
            }

            ((BookmarkNode) rootBookmark).appendBookmarks(this, (BookmarkNode) doc.rootBookmark, o2oHash,
                    renderContext, ((ElementContext) getResourceManager()).getResourceProvider());
            fireDocumentEvent(new DocumentEvent(this, 11, -1));
        }
    }

    /**
     * Copies the Optional Content Group objects from <code>srcDoc</code> to
     * the current document. If the current document does not have an
     * Optional Content dictionary, a copy is imported, otherwise the 'OCGs'
     * array and the default configuration are extended.
     *
     * @param srcDoc    PdfDocument
     * @param refNewMap Hashtable
     * @throws PDFException
     */
    private void mergeOptionalContent(PdfDocument srcDoc, Hashtable refNewMap) throws PDFException {
        // if 'this' does not have an Optional Content Dictionary, import it
        if (getRootDictionary().get("OCProperties") == null) { //$NON-NLS-1$
            // get 'srcDoc' OCProperties dict
            PdfObject orgOCDic = srcDoc.getRootDictionary().get("OCProperties"); //$NON-NLS-1$

            if (orgOCDic instanceof PdfDictionary) {
                PdfDictionary pd = (PdfDictionary) orgOCDic;
                PdfDictionary toD = (PdfDictionary) pd.copy();

                // ensure proper remapping of references
                PdfReference ppd = pdfFile.copyObject(pd.getReference(), toD, refNewMap);

                // set the dictionary to the 'OCProperties' tag of the Root
                getRootDictionary().put("OCProperties", ppd); //$NON-NLS-1$
            }
        } else {
            // both documents have an Optional Content dictionary: merge the OCGs
            // and the default configuration
            PdfObject destOCDic = getRootDictionary().get("OCProperties"); //$NON-NLS-1$
            PdfObject srcOCDic = srcDoc.getRootDictionary().get("OCProperties"); //$NON-NLS-1$

            // if both OCProperties are dictionaries
            if (destOCDic instanceof PdfDictionary && srcOCDic instanceof PdfDictionary) {
                PdfDictionary destDic = (PdfDictionary) destOCDic;
                PdfDictionary srcDic = (PdfDictionary) srcOCDic;

                PdfObject destOcgArrP = destDic.get("OCGs"); //$NON-NLS-1$
                PdfObject srcOcgArrP = srcDic.get("OCGs"); //$NON-NLS-1$

                // if both are PdfArray, merge in the source to our destination
                if (destOcgArrP != null && destOcgArrP instanceof PdfArray && srcOcgArrP != null && srcOcgArrP instanceof PdfArray) {
                    PdfArray dest = (PdfArray) destOcgArrP;
                    PdfArray src = (PdfArray) srcOcgArrP;

                    // iterate
                    for (int i = 0; i < src.size(); i++) {
                        // add if dictionary
                        PdfObject obj = src.get(i);
                        if (obj instanceof PdfDictionary) {
                            PdfDictionary objDic = (PdfDictionary) obj;
                            PdfObject objDicCpy = objDic.copy();
                            dest.add(pdfFile.copyObject(objDic.getReference(), objDicCpy, refNewMap));
                        }
                    }

                    // merge configuration
                    PdfObject oDestDic = destDic.get("D"); //$NON-NLS-1$
                    PdfObject oSrcDic = srcDic.get("D"); //$NON-NLS-1$
                    // The configuration is merged only when both OCGs entries are arrays.
                    mergeOcConfigs(oDestDic, oSrcDic, refNewMap);
                }
            }
        }
    }

    /**
     * Copies the source configuration dictionary entries into the destination
     * configuration dictionary.
     *
     * @param destConfigObj PdfObject
     * @param srcConfigObj  PdfObject
     * @param refNewMap     Hashtable
     * @throws PDFException
     */
    private void mergeOcConfigs(PdfObject destConfigObj, PdfObject srcConfigObj, Hashtable refNewMap) throws PDFException {
        // if the configuration dictionaries are non-null setup the merge
        if (destConfigObj != null && destConfigObj instanceof PdfDictionary && srcConfigObj != null && srcConfigObj instanceof PdfDictionary) {
            PdfDictionary destConfigDic = (PdfDictionary) destConfigObj;
            PdfDictionary srcConfigDic = (PdfDictionary) srcConfigObj;

            // ON, OFF and Order are merged one after another. Each source array appends only the
            // entries found in refNewMap.
            mergeOcConfig(destConfigDic, srcConfigDic, "ON", refNewMap); //$NON-NLS-1$

            mergeOcConfig(destConfigDic, srcConfigDic, "OFF", refNewMap); //$NON-NLS-1$

            mergeOcConfig(destConfigDic, srcConfigDic, "Order", refNewMap); //$NON-NLS-1$
        }
    }

    /**
     * Appends the remapped references of the 'srcContentKeyName' array of
     * 'srcConfigDic' to the array of the same key in 'destConfigDic'. If the
     * destination array does not exist, it is created.
     *
     * @param destConfigDic         PdfDictionary
     * @param srcConfigDic          PdfDictionary
     * @param srcContentKeyName     String
     * @param refNewMap             Hashtable
     * @throws PDFException
     */
    private void mergeOcConfig(PdfDictionary destConfigDic, PdfDictionary srcConfigDic, String srcContentKeyName, Hashtable refNewMap) throws PDFException {
        PdfObject destSRK = destConfigDic.get(srcContentKeyName);
        PdfObject srcSRK = srcConfigDic.get(srcContentKeyName);
        // An empty or missing source array changes nothing. The destination key is created only
        // when there is something to merge into it.
        if (srcSRK != null && srcSRK instanceof PdfArray && ((PdfArray) srcSRK).size() > 0) {
            PdfArray newArrRef;

            // if a dest key does not exist, then create it
            if (destSRK == null || !(destSRK instanceof PdfArray)) {
                newArrRef = new PdfArray();
                destConfigDic.put(srcContentKeyName, newArrRef);
            } else {
                // if it's an PdfArray append to it
                newArrRef = (PdfArray) destSRK;
            }

            // copy and remap
            PdfArray arrayRef = (PdfArray) srcSRK;
            for (int i = 0, count = arrayRef.size(); i < count; i++) {
                // The raw element, an unresolved reference, is used as the key, because refNewMap
                // is keyed by the source's indirect references. Entries that were never copied are
                // skipped silently.
                PdfReference newRef = (PdfReference) refNewMap.get(arrayRef.getRaw(i));
                if (newRef != null) {
                    newArrRef.add(newRef);
                }
            }
        }
    }

    /**
     * Verifies that the forms can be merged.
     *
     * @param doc
     * @throws PDFException
     */
    private void checkFormMerge(PdfDocument doc) throws PDFException {
        // Merging is refused when exactly one of the two forms uses XFA. A target with no form
        // simply takes the source's XFA entry, and the rest of the form is merged later by
        // mergeAcroForm.
        if (doc.acroForm == null) {
            return;
        }

        if (acroForm != null) {
            if (doc.acroForm.hasXFA()) {
                throw new PDFException("Invalid merge: Target document has AcroForm and source document contains XFA"); //$NON-NLS-1$
            } else if (acroForm.hasXFA()) {
                throw new PDFException("Invalid merge: Target document contains XFA and source document has AcroForm"); //$NON-NLS-1$
            }
        } else {
            if (doc.acroForm.hasXFA()) {
                PdfObject xfa = doc.acroForm.getDictionary().get("XFA"); //$NON-NLS-1$
                if (xfa != null) {
                    AcroFormImpl newForm = createAcroForm();
                    // The XFA object is stored indirectly in the new form, so both documents
                    // reference the same XFA data.
                    newForm.getDictionary().putIndirect("XFA", xfa); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Import the given InputStream (GIF file) as a page in the PDF document.
     *
     * @param gif    InputStream
     * @param dpi    int
     * @throws PDFException
     * @throws IOException
     */
    public void importGif(InputStream gif, int dpi) throws PDFException, IOException {
        checkPermissions(this);

        // get a reader
        ImageReader reader = null;
        Iterator iter = ImageIO.getImageReadersBySuffix("gif"); //$NON-NLS-1$
        if (iter.hasNext()) {
            reader = (ImageReader) iter.next();
        } else {
            throw new PDFException("no reader for for GIF files."); //$NON-NLS-1$
        }

        // set input
        reader.setInput(ImageIO.createImageInputStream(gif));
        PdfImage image = new PdfImage(reader.read(0), dpi, dpi, 0, 0.0F);

        // image size is in inches
        PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
        pp.addImage(image);
        addPageAt(pp, -1);
    }

    /**
     * Import the given GIF file as a page in the PDF document.
     *
     * @param filepath String
     * @param dpi      int
     * @throws PDFException
     * @throws IOException
     */
    public void importGifFile(String filepath, int dpi) throws PDFException, IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            throw new PDFException(new StringBuffer("File not found: ").append(file).toString()); //$NON-NLS-1$
        }

        // open stream
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filepath);

            // convert
            importGif(fin, dpi);
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    /**
     * Imports the given image file into the PDF document as pages.
     *
     * @param file File
     * @throws PDFException
     * @throws IOException
     */
    public void importFile(File file) throws PDFException, IOException {
        String ext = FileUtil.getExtension(file);
        if (ext == null || !ImageFormats.EXTENSIONS.contains(ext.toLowerCase())) {
            throw new PDFException("File extension is unknown: " + file.getName()); //$NON-NLS-1$
        }

        // open stream
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));

            // convert
            importFromStream(in, ext);
            // The stream is closed and nulled on the normal path, so the finally block only closes
            // it after an exception.
            in.close();
            in = null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Imports the given image data into the PDF document as pages.
     *
     * @param in     InputStream
     * @param format String
     * @throws IOException
     * @throws PDFException
     */
    public void importFromStream(InputStream in, String format) throws IOException, PDFException {
        if (format == null || !ImageFormats.EXTENSIONS.contains(format.toLowerCase())) {
            throw new PDFException("Unrecognized format name: " + format);
        }
        if ("jpg".equalsIgnoreCase(format) || "jpe".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            importJpeg(in);
        } else if ("tif".equalsIgnoreCase(format) || "tiff".equalsIgnoreCase(format)) { //$NON-NLS-1$ //$NON-NLS-2$
            importTiff(in);
        } else if ("png".equalsIgnoreCase(format)) { //$NON-NLS-1$
            importPng(in);
        } else if ("gif".equalsIgnoreCase(format)) { //$NON-NLS-1$
            // GIF has no resolution data used here, so it is imported at 72 dpi.
            importGif(in, 72);
        } else {
            throw new PDFException("Unrecognized format name: " + format);
        }
    }

    /**
     * Import the given JPEG stream as a page in the PDF document. The caller
     * is responsible for closing the stream.
     *
     * @param jpg    InputStream
     * @throws PDFException
     * @throws IOException
     */
    public void importJpeg(InputStream jpg) throws PDFException, IOException {
        PdfImage image = PdfImage.fromJpeg(jpg);

        // image size is in inches
        PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
        pp.addImage(image);
        addPageAt(pp, -1);
    }

    /**
     * Import the JPEG file as a page in the PDF document.
     *
     * @param filepath String
     * @throws PDFException
     * @throws IOException
     */
    public void importJpegFile(String filepath) throws PDFException, IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            throw new PDFException(new StringBuffer("File not found: ").append(filepath).toString()); //$NON-NLS-1$
        }

        // convert
        PdfImage image = PdfImage.fromJpegFile(file);

        // image size is in inches
        PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
        pp.addImage(image);
        addPageAt(pp, -1);
    }

    /**
     * Import the JPEG file as a page in the PDF document using the given
     * resolution.
     *
     * @param filepath
     *            String
     * @param scale
     *            int DPI
     * @throws PDFException
     * @throws IOException
     */
    public void importJpegFileScaled(String filepath, int scale) throws PDFException, IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            throw new PDFException(new StringBuffer("File not found: ").append(filepath).toString()); //$NON-NLS-1$
        }

        // convert
        PdfImage image = PdfImage.fromJpegFile(file);

        image.setDpi(scale, scale);

        // image size is in inches
        PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
        pp.addImage(image);
        addPageAt(pp, -1);
    }

    /**
     * Add a blank page to the end of the document.
     *
     * @param width
     *            double
     * @param height
     *            double
     *
     * @return PdfPage
     * @throws PDFException
     */
    public PdfPage addBlankPage(double width, double height) throws PDFException {
        PdfPage pp = createBlankPage(width, height);
        addPageAt(pp, -1);
        return pp;
    }

    public PdfPage addPage(double width, double height) throws PDFException {
        return addBlankPage(width, height);
    }

    /**
     * Adds a page made for this document (such as a StampPage) as it is; a page of another
     * document is appended as a copy.
     */
    public PdfPage addPage(PdfPage pp) throws PDFException {
        if (pp.getDocument() == this && !pages.contains(pp)) {
            addPageAt(pp, -1);
            return pp;
        }
        return appendPage(pp);
    }

    /**
     * Gives an empty document one blank page of the given size.
     */
    public void setPageSize(double width, double height) throws PDFException {
        if (getPageCount() == 0) {
            addBlankPage(width, height);
        }
    }

    /**
     * Opens an attached file with the program the system has for its type.
     *
     * @return true if it was handed to that program
     */
    public boolean openEmbedded(IEmbeddedFile file) {
        return EmbeddedFileOpener.open(file, null);
    }

    /**
     * Appends a copy of the given page to the end of the PDF document.
     *
     * @param pp PdfPage
     * @throws PDFException
     */
    public PdfPage appendPage(PdfPage pp) throws PDFException {
        // check permissions of each document
        checkPermissions(this);
        checkPermissions(pp.getDocument());

        // book keeping
        updateVersion(pp.getDocument());
        checkFormMerge(pp.getDocument());

        Hashtable fMap = collectFieldRefs(this);
        Hashtable rMap = collectAnnotationRefs(this);
        Hashtable a2aHash = new Hashtable();

        mapAnnotationRefs(fMap, rMap, pp, a2aHash);

        // add the page
        PdfPage retPage = copyPage(pp, -1, a2aHash);

        // let listeners know it's been added
        fireDocumentEvent(new DocumentEvent(this, 3, pages.size() - 1));

        return retPage;
    }

    /**
     * Import the given PNG stream as a page in the PDF document.
     *
     * @param png    InputStream
     * @throws PDFException
     * @throws IOException
     */
    public void importPng(InputStream png) throws PDFException, IOException {
        // get reader
        ImageReader reader = null;
        Iterator iter = ImageIO.getImageReadersBySuffix("png"); //$NON-NLS-1$
        if (iter.hasNext()) {
            reader = (ImageReader) iter.next();
        } else {
            throw new PDFException("no reader for for PNG files."); //$NON-NLS-1$
        }
        // set input
        reader.setInput(ImageIO.createImageInputStream(png));

        // PNGs without a pHYs chunk default to 72 dpi, so one pixel becomes one point.
        double dpiX = 72, dpiY = 72;
        IIOMetadata iioMD = reader.getImageMetadata(0);
        Element iioTree = (Element) iioMD.getAsTree("javax_imageio_png_1.0"); //$NON-NLS-1$
        NodeList phys = iioTree.getElementsByTagName("pHYs"); //$NON-NLS-1$
        if (phys != null && phys.getLength() > 0) {
            Element pil = (Element) phys.item(0);
            int iX = PdfUtil.parseInt(pil.getAttribute("pixelsPerUnitXAxis"), 72); //$NON-NLS-1$
            int iY = PdfUtil.parseInt(pil.getAttribute("pixelsPerUnitYAxis"), 72); //$NON-NLS-1$
            String s = pil.getAttribute("unitSpecifier"); //$NON-NLS-1$
            if ("meter".equalsIgnoreCase(s)) { //$NON-NLS-1$
                // conversion from meter to inch
                dpiX = (iX / 100.0) * 2.54;
                dpiY = (iY / 100.0) * 2.54;
            } else {
                dpiX = iX;
                dpiY = iY;
            }
        }

        // Fractional dpi is truncated by the int casts.
        PdfImage image = new PdfImage(reader.read(0), (int) dpiX, (int) dpiY, 0, 0.0F);

        // image size is in inches
        PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
        pp.addImage(image);
        addPageAt(pp, -1);
    }

    /**
     * Import the PNG file as a page in the PDF document.
     *
     * @param filepath
     *            String
     * @throws PDFException
     * @throws IOException
     */
    public void importPngFile(String filepath) throws PDFException, IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            throw new PDFException(new StringBuffer("File not found: ").append(filepath).toString()); //$NON-NLS-1$
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            importPng(fin);
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    /**
     * Converts the given text into pages appended to the PDF document.
     *
     * @param txt      InputStream
     * @param settings TextToPDFSettings
     * @throws PDFException
     */
    public void importText(InputStream txt, TextToPDFSettings settings) throws PDFException {
        checkPermissions(this);

        try {
            // font of text
            Font f = settings.getFont();

            // current page state
            PdfPage newPage = null;
            Graphics2D canvas = null;
            FontMetrics fm = null;
            // y is the text baseline in page units, measured from the top margin.
            float y = (float) settings.getMarginTop();
            Character pgBreakChar = settings.getPageBreakChar();

            // bgnd image
            BufferedImage bgndImage = null;
            AffineTransform xform = null;
            if (settings.isUseBackground() && settings.getBgndFile() != null && settings.getBgndFile().trim().length() > 0) {
                // open it
                File bgndFile = new File(settings.getBgndFile());
                if (!bgndFile.exists()) {
                    throw new PDFException(new StringBuffer("Background file missing: ").append(bgndFile.getName()).toString()); //$NON-NLS-1$
                }

                // read it
                bgndImage = ImageIO.read(bgndFile);

                // scale it
                xform = AffineTransform.getScaleInstance((settings.getPageWidth() / (double) bgndImage.getWidth()), (settings.getPageHeight() / (double) bgndImage.getHeight()));
            }

            // reader of text
            BufferedReader reader = new BufferedReader(new InputStreamReader(txt, settings.getCharset()));
            String currLine = reader.readLine();
            while (currLine != null) {
                String newLine;
                boolean pgBreak = false;

                // if needed, create a new page
                if (newPage == null) {
                    newPage = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
                    canvas = newPage.createGraphics();
                    canvas.setFont(f);
                    fm = canvas.getFontMetrics();

                    y = (float) settings.getMarginTop();

                    // bgnd
                    if (bgndImage != null) {
                        canvas.drawImage(bgndImage, xform, null);
                    }
                }

                // check for page break char
                if (pgBreakChar != null && currLine.indexOf(pgBreakChar.charValue()) != -1) {
                    pgBreak = true;
                    newLine = null;

                    // text before the break
                    String subLine = currLine.substring(0, currLine.indexOf(pgBreakChar.charValue()));

                    // everything after
                    newLine = currLine.substring(currLine.indexOf(pgBreakChar.charValue()) + 1);

                    currLine = subLine;
                } else {
                    newLine = null;
                }

                // if has text
                if (currLine.trim().length() > 0) {

                    // get string and break it up
                    AttributedString aString = new AttributedString(currLine);
                    aString.addAttribute(TextAttribute.FONT, f, 0, currLine.length());

                    LineBreakMeasurer lbm = new LineBreakMeasurer(aString.getIterator(), canvas.getFontRenderContext());

                    // max width of string
                    float maxWidth = (float) (settings.getPageWidth() - (settings.getMarginLeft() + settings.getMarginRight()));

                    int limit = 0;
                    // LineBreakMeasurer wraps the line at the width between the margins. Each
                    // chunk is drawn, and the position advances until limit reaches the end of the
                    // line.
                    while (limit < currLine.length()) {
                        // get chars to put on this line
                        limit = lbm.nextOffset(maxWidth);

                        // draw it
                        canvas.drawString(currLine.substring(lbm.getPosition(), limit), (float) settings.getMarginLeft(), y);

                        lbm.setPosition(limit);

                        // next line in the page
                        y += fm.getHeight();
                        // Wrapping past the bottom margin starts a new page immediately, because
                        // the rest of the same input line still has to be drawn.
                        if (y >= (settings.getPageHeight() - settings.getMarginBottom())) {
                            newPage = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
                            canvas = newPage.createGraphics();
                            canvas.setFont(f);
                            fm = canvas.getFontMetrics();

                            y = (float) settings.getMarginTop();

                            // bgnd
                            if (bgndImage != null) {
                                canvas.drawImage(bgndImage, xform, null);
                            }
                        }
                    }
                }

                // need new page ?
                if (pgBreak) {
                    newPage = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
                    canvas = newPage.createGraphics();
                    canvas.setFont(f);
                    fm = canvas.getFontMetrics();

                    y = (float) settings.getMarginTop();

                    // bgnd
                    if (bgndImage != null) {
                        canvas.drawImage(bgndImage, xform, null);
                    }

                    // continue with the text after the break
                    currLine = newLine;
                } else {
                    // After a whole input line, the page is only marked full. The next page is
                    // created lazily when another line arrives, so there is no trailing empty
                    // page.
                    y += fm.getHeight();
                    if (y >= (settings.getPageHeight() - settings.getMarginBottom())) {
                        newPage = null;
                    }

                    // next line
                    currLine = reader.readLine();
                }
            }

            // no current page, add one
            if (newPage == null) {
                newPage = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
                canvas = newPage.createGraphics();

                // draw bgnd
                if (bgndImage != null) {
                    canvas.drawImage(bgndImage, xform, null);
                }
            }

            reader.close();
        } catch (PDFException ex) {
            throw new PDFException(new StringBuffer("Error converting text to PDF: ").append(ex.getMessage()).toString()); //$NON-NLS-1$
        } catch (IOException ex) {
            throw new PDFException(new StringBuffer("Error converting text to PDF: ").append(ex.getMessage()).toString()); //$NON-NLS-1$
        }
    }

    /**
     * Reads the file as text and converts it into pages in the PDF document.
     *
     * @param filepath String
     * @param settings TextToPDFSettings
     * @throws PDFException
     * @throws IOException
     */
    public void importTextFile(String filepath, TextToPDFSettings settings) throws PDFException, IOException {
        File f = new File(filepath);
        if (!f.exists()) {
            throw new PDFException(new StringBuffer("File not found: ").append(filepath).toString()); //$NON-NLS-1$
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);

            // convert
            importText(fin, settings);
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    /**
     * Import the given TIFF stream as pages in the PDF document.
     *
     * @param tiff   InputStream
     * @throws PDFException
     * @throws IOException
     */
    public void importTiff(InputStream tiff) throws PDFException, IOException {
        // get reader
        ImageReader reader = null;
        Iterator iter = ImageIO.getImageReadersBySuffix("tiff"); //$NON-NLS-1$
        if (iter.hasNext()) {
            reader = (ImageReader) iter.next();
        } else {
            throw new PDFException("no reader for for TIFF files."); //$NON-NLS-1$
        }

        // set input
        reader.setInput(ImageIO.createImageInputStream(tiff));

        // number of images
        int numPgs = reader.getNumImages(true);

        // create new pages
        for (int i = 0; i < numPgs; i++) {
            // Each TIFF image uses its own resolution, taken from that image's metadata.
            int[] res = TiffHelper.getResolution(reader.getImageMetadata(i));
            PdfImage image = new PdfImage(reader.read(i), res[0], res[1], 0, 0.0F);

            // image size is in inches
            PdfPage pp = createBlankPage(image.getWidthInches() * 72.0, image.getHeightInches() * 72.0);
            pp.addImage(image);
            addPageAt(pp, -1);
        }
    }

    public void importTiffFile(String filepath) throws PDFException, IOException {
        FileInputStream fin = new FileInputStream(filepath);
        try {
            importTiff(fin);
        } finally {
            fin.close();
        }
    }

    /**
     * Removes the security settings from the document when it is saved.
     *
     * @param userPwd String
     */
    public void removeSecurityFile(String userPwd) throws PDFException {
        removeSecurity(userPwd);
    }

    /**
     * Removes the security settings from the document when it is saved.
     *
     * @param userPwd String
     */
    public void removeSecurity(String userPwd) throws PDFException {
        // A document without a security handler is left untouched, and no event is fired.
        SecurityHandler sec = pdfFile.getSecurityHandler();
        if (sec != null) {
            try {
                sec.checkPassword(userPwd);
            } catch (PDFPermissionException pe) {
                // rethrown unless the 0x40 flag is set
                if ((DebugLog.getFlags() & 0x40) == 0) {
                    throw pe;
                }
            }

            if (isSigned()) {
                throw new PDFException("Cannot clear security because the document is signed."); //$NON-NLS-1$
            }

            ((PdfFileWriter) pdfFile).clearSecurity();

            // Marked modified so the next non-incremental save runs prepareFullSave, which writes
            // the file without encryption.
            modified = true;

            fireDocumentEvent(new DocumentEvent(this, 7, 0));
        }
    }

    /**
     * Creates an empty root Bookmark.
     *
     * @return Bookmark
     * @throws PDFException
     */
    public Bookmark createRootBookmark() throws PDFException {
        checkPermissions(this);

        PdfDictionary outlinesDic = new PdfDictionary();
        outlinesDic.put("Type", new PdfName("Outlines")); //$NON-NLS-1$ //$NON-NLS-2$
        outlinesDic.put("Count", new PdfInteger(0)); //$NON-NLS-1$

        // build our tree
        PdfDictionary rootDic = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
        rootBookmark = new BookmarkNode(null, outlinesDic, rootDic, this, renderContext, ((ElementContext) getResourceManager()).getResourceProvider(), true);

        PdfReference outlinesRef = pdfFile.addObject(outlinesDic);
        rootDic.put("Outlines", outlinesRef); //$NON-NLS-1$

        return rootBookmark;
    }

    /**
     * Creates a bookmark for each page in the document.
     *
     * @throws PDFException
     */
    public void createPageBookmarks() throws PDFException {
        PermissionChecker.checkAnnotate(this);
        for (int i = 0; i < getPageCount(); i++) {
            PdfPage pp = getPageObject(i);
            pp.createBookmark();
        }
    }

    /**
     * Deletes the specified page.
     *
     * @param index int 0-based
     * @throws PDFException
     */
    public void removePage(int index) throws PDFException {
        removePageInternal(index, true, true);
    }

    /**
     * Embeds the given font data into the PDF document.
     *
     * @param fontData    InputStream
     * @param fontType    int (0 = TrueType, otherwise Type1)
     * @return the loaded font
     * @throws IOException
     * @throws FontFormatException
     * @throws PDFException
     */
    @SuppressWarnings("deprecation")
    private Font embedFont(InputStream fontData, int fontType) throws IOException, FontFormatException, PDFException {
        // read font file
        byte[] data = IOUtil.readAll(fontData);

        // font object for metric data of font
        Font font = Font.createFont(fontType, new ByteArrayInputStream(data));

        // embed the font data into the PDF
        PdfStreamObject stream = new PdfStreamObject();
        stream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
        stream.setData(data);
        stream.put("Length1", new PdfInteger(data.length)); //$NON-NLS-1$

        // get metrics of widths, ascent and descent
        FontMetrics fontMetrics = new JButton().getFontMetrics(font.deriveFont(1000.0F));
        int ascentHeight = fontMetrics.getAscent();
        int descentHeight = fontMetrics.getDescent();

        // get widths
        PdfArray widths = new PdfArray();
        int totalWidth = 0;
        // Widths cover codes 0 through 255, matching FirstChar 0 and LastChar 255 with
        // WinAnsiEncoding.
        for (int c = 0; c < 256; c++) {
            widths.add(new PdfInteger(fontMetrics.charWidth(((char) c))));
            totalWidth = Math.max(totalWidth, fontMetrics.charWidth(((char) c)));
        }
        PdfReference widthsRef = pdfFile.addObject(widths);

        int left = 0;
        int right = totalWidth;
        // When the data parses as TrueType, the font's own tables replace the AWT ascent, descent
        // and box values. Any failure is logged, and the AWT-derived values are kept.
        try {
            // load typeface
            TrueTypeFont face = new TrueTypeFont(ByteBuffer.wrap(data));

            // get accurate ascent and descent values
            ascentHeight = (int) Math.round(1000.0 * face.getAscent() / face.getUnitsPerEm());
            // The sign is flipped here so descentHeight stays positive, matching AWT's convention.
            // It is negated again when written to the descriptor.
            descentHeight = -(int) Math.round(1000.0 * face.getDescent() / face.getUnitsPerEm());

            // get bbox
            Rectangle r = face.getBoundingBox();
            left = (int) Math.round(1000 * r.getMinX() / face.getUnitsPerEm());
            right = (int) Math.round(1000 * r.getMaxX() / face.getUnitsPerEm());
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // create bbox array
        PdfArray fontBBox = new PdfArray();
        fontBBox.add(new PdfInteger(left));
        fontBBox.add(new PdfInteger(-descentHeight));
        fontBBox.add(new PdfInteger(right));
        fontBBox.add(new PdfInteger(ascentHeight));

        // create the font descriptor
        PdfDictionary fd = new PdfDictionary();
        fd.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
        fd.put("Ascent", new PdfInteger(ascentHeight)); //$NON-NLS-1$
        fd.put("CapHeight", new PdfInteger(ascentHeight)); //$NON-NLS-1$
        fd.put("Descent", new PdfInteger(-descentHeight)); //$NON-NLS-1$
        fd.put("Flags", new PdfInteger(4)); //$NON-NLS-1$
        fd.put("FontBBox", fontBBox); //$NON-NLS-1$
        fd.put("FontName", new PdfName(font.getPSName())); //$NON-NLS-1$
        fd.put("ItalicAngle", new PdfInteger(0)); //$NON-NLS-1$
        fd.put("StemV", new PdfInteger(1)); //$NON-NLS-1$

        // create indirect for the font file
        PdfReference dataRef = pdfFile.addObject(stream);

        // check TrueType
        if (fontType == Font.TRUETYPE_FONT) {
            fd.put("FontFile2", dataRef); //$NON-NLS-1$

        } else {
            fd.put("FontFile", dataRef); //$NON-NLS-1$

        }

        // create reference
        PdfReference fdRef = pdfFile.addObject(fd);

        // create the font dictionary
        PdfDictionary fdic = new PdfDictionary();
        fdic.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
        if (fontType == Font.TRUETYPE_FONT) {
            fdic.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            fdic.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        fdic.put("Name", new PdfName(font.getPSName())); //$NON-NLS-1$
        fdic.put("BaseFont", new PdfName(font.getPSName())); //$NON-NLS-1$
        fdic.put("FirstChar", new PdfInteger(0)); //$NON-NLS-1$
        fdic.put("LastChar", new PdfInteger(255)); //$NON-NLS-1$
        fdic.put("Widths", widthsRef); //$NON-NLS-1$
        fdic.put("FontDescriptor", fdRef); //$NON-NLS-1$
        fdic.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

        PdfReference fdicRef = pdfFile.addObject(fdic);

        // cache it
        fontCache.put(font.getFontName(), fdicRef);

        return font;
    }

    /**
     * Loads the font file and embeds it into the document.
     *
     * @param filepath
     *            String
     * @param fontType
     *            int (0 = TrueType, otherwise Type1)
     * @return the loaded font
     * @throws IOException
     * @throws PDFException
     */
    public Font loadFont(String filepath, int fontType) throws IOException, FontFormatException, PDFException {
        FileInputStream in = null;

        try {
            in = new FileInputStream(filepath);

            return embedFont(in, fontType);
        } finally {
            if (in != null) {
                in.close();
            }

        }
    }

    /**
     * Exports the annotations as an FDF stream.
     *
     * @param os OutputStream
     * @param pdfFilepath String
     * @throws PDFException
     * @throws IOException
     */
    public void exportFdf(OutputStream os, String pdfFilepath) throws PDFException, IOException {
        exportFdfWithFields(os, pdfFilepath, null);
    }

    public void exportFdf(OutputStream os, String pdfFilepath, Set exportFields) throws PDFException, IOException {
        exportFdfWithFields(os, pdfFilepath, exportFields);
    }

    /**
     * Exports the annotations as an FDF stream.
     *
     * @param os           OutputStream
     * @param pdfFilepath  String
     * @param exportFields Set
     * @throws PDFException
     * @throws IOException
     */
    public void exportFdfWithFields(OutputStream os, String pdfFilepath, Set exportFields) throws PDFException, IOException {
        PermissionChecker.checkAnnotate(this);

        // Pages are synced before export so annotation edits not yet written to dictionaries are
        // included.
        for (int i = 0; i < getPageCount(); i++) {
            PdfPage pp = getPageObject(i);
            pp.update((PdfDictionary) null);
        }

        FdfFile nwPdf = new FdfFile();
        PdfOutputStream fcs = new PdfOutputStream(os);

        // collect annotation values
        PdfArray fArray = new PdfArray();
        PdfPage pp;
        for (int i = 0; i < getPageCount(); i++) {
            pp = getPageObject(i);
            pp.exportAnnotations(nwPdf, fArray, i, exportFields);
        }

        // create dictionary to hold 'Annots' field
        PdfDictionary aDic = new PdfDictionary();
        aDic.put("Annots", fArray); //$NON-NLS-1$

        // get file name
        String dir = source.getName();
        // F and ID are written only when the source has a name. A non-empty pdfFilepath overrides
        // that name.
        if (dir != null) {
            if (!PdfUtil.isEmpty(pdfFilepath)) {
                dir = pdfFilepath;
            }
            aDic.put("F", new PdfEncoding(dir)); //$NON-NLS-1$
        }

        // if file name not null and we have IDs
        if (dir != null && getFileOriginalID() != null && getFileModifiedID() != null) {
            PdfArray ids = new PdfArray();
            ids.add(new PdfEncoding(getFileOriginalID()));
            ids.add(new PdfEncoding(getFileModifiedID()));
            aDic.put("ID", ids); //$NON-NLS-1$
        }

        // make annotation object indirect
        PdfReference ref = nwPdf.addObject(aDic);

        // create dictionary to hold 'FDF' field
        PdfDictionary fdfDic = new PdfDictionary();
        fdfDic.put("FDF", ref); //$NON-NLS-1$

        // make 'FDF' dictionary object indirect
        PdfReference fdfRef = nwPdf.addObject(fdfDic);

        // set root
        PdfDictionary fdfTrailer = nwPdf.getTrailer();
        fdfTrailer.put("Root", fdfRef); //$NON-NLS-1$

        // write file
        nwPdf.write(fcs);
    }

    /**
     * Exports the annotations as an FDF file.
     *
     * @param fileName
     *            String
     * @throws PDFException
     */
    public void exportFdfFile(String fileName) throws PDFException {
        exportFdfFileWithFields(fileName, (Set) null);
    }

    public void exportFdfFile(String fileName, Set exportFields) throws PDFException {
        exportFdfFileWithFields(fileName, exportFields);
    }

    /**
     * Exports the annotations as an FDF file.
     *
     * @param fileName
     *            String
     * @param exportFields
     *            Set
     * @throws PDFException
     */
    public void exportFdfFileWithFields(String fileName, Set exportFields) throws PDFException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);

            // The file reference is written relative to the FDF location.
            exportFdfWithFields(fos, FileUtil.getRelativePath(new File(fileName).getCanonicalFile(), source), exportFields);
        } catch (IOException ex) {
            throw new PDFException(new StringBuffer("Error writing to file ").append(ex.getMessage()).toString()); //$NON-NLS-1$
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                throw new PDFException(new StringBuffer("Error writing to file ").append(ex.getMessage()).toString()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Exports the annotations as an XFDF stream.
     *
     * @param os       OutputStream
     * @param fileName String
     * @throws PDFException
     */
    public void exportXfdf(OutputStream os, String fileName) throws PDFException {
        PermissionChecker.checkAnnotate(this);

        try {
            for (int i = 0; i < getPageCount(); i++) {
                PdfPage pp = getPageObject(i);
                pp.update((PdfDictionary) null);
            }

            // root element
            AnnotationType ae = new AnnotationType("xfdf"); //$NON-NLS-1$
            ae.setAttribute("xmlns", "http://ns.adobe.com/xfdf/"); //$NON-NLS-1$ //$NON-NLS-2$
            ae.setAttribute("xml:space", "preserve"); //$NON-NLS-1$ //$NON-NLS-2$

            // file element
            String docId = source.getName();
            if (docId != null) {
                AnnotationType f = new AnnotationType("f"); //$NON-NLS-1$
                if (PdfUtil.isEmpty(fileName)) {
                    fileName = docId;
                }
                f.setAttribute("href", fileName); //$NON-NLS-1$
                ae.addChild(f);
            }

            // id element
            if (getFileOriginalID() != null && getFileModifiedID() != null) {
                AnnotationType fido = new AnnotationType("ids"); //$NON-NLS-1$
                fido.setAttribute("original", PdfEncoding.toHexString(getFileOriginalID().getBytes(), false, true)); //$NON-NLS-1$
                fido.setAttribute("modified", PdfEncoding.toHexString(getFileModifiedID().getBytes(), false, true)); //$NON-NLS-1$
                ae.addChild(fido);
            }

            // annotations
            AnnotationType aae = new AnnotationType(ANNOTS_KEY);
            ae.addChild(aae);
            PdfPage pp;
            for (int i = 0; i < getPageCount(); i++) {
                pp = getPageObject(i);
                pp.ensureAnnotationNames(aae, Integer.valueOf(i));
            }

            // write-out results
            ae.write(os);
        } catch (IOException ie) {
            throw new PDFException("Error writing to outputstream (" + ie.getMessage() + ")");
        }
    }

    /**
     * Exports the annotations as an XFDF file.
     *
     * @param filepath String
     * @throws PDFException
     */
    public void exportXfdfFile(String filepath) throws PDFException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);

            exportXfdf(fos, FileUtil.getRelativePath(new File(filepath).getCanonicalFile(), source));
        } catch (IOException ex) {
            throw new PDFException(new StringBuffer("Error writing to file ").append(ex.getMessage()).toString()); //$NON-NLS-1$
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                throw new PDFException(new StringBuffer("Error writing to file ").append(ex.getMessage()).toString()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the hidden state of the annotations on all pages.
     *
     * @param hidden boolean
     * @throws PDFException
     */
    public void setAnnotationsHidden(boolean hidden) throws PDFException {
        PermissionChecker.checkModify(this);
        for (int i = 0; i < getPageCount(); i++) {
            PdfPage pp = getPageObject(i);
            pp.setAnnotationsHidden(hidden);
        }
    }

    /**
     * Flattens annotations and/or form fields on all pages.
     *
     * @param inFlatAnnotations boolean
     * @param inFlatAcroForm    boolean
     * @throws PDFException
     */
    public void flattenForm(boolean inFlatAnnotations, boolean inFlatAcroForm) throws PDFException {
        PermissionChecker.checkModify(this);
        for (int i = 0; i < getPageCount(); i++) {
            PdfPage pp = getPageObject(i);
            pp.flatten(inFlatAnnotations, inFlatAcroForm);
        }

        PdfDictionary rootDic = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
        // The AcroForm entry is removed only when the catalog has one, and the in-memory form is
        // always cleared.
        if (rootDic != null && rootDic.get("AcroForm") != null) { //$NON-NLS-1$
            rootDic.remove("AcroForm"); //$NON-NLS-1$
            modified = true;

            FormUtil.clearForm(rootDic);

        }

        // set our AcroForm to null
        acroForm = null;
    }

    /**
     * Returns the AcroForm (if any) that is found in the document.
     *
     * @return null if none found
     */
    public AcroForm getAcroForm() {
        return super.getAcroForm();
    }

    /**
     * Retrieves the DocumentInfo object for this PDF document.
     *
     * @return DocumentInfo
     */
    public DocumentInfo getDocumentInfo() {
        return super.getDocumentInfo();
    }

    /**
     * Gets the list of embedded files the document contains.
     *
     * @return Vector
     */
    public Vector getEmbeddedFiles() {
        return super.getEmbeddedFiles();
    }

    public String getLicenseeName() {
        return DebugLog.getLicensee();
    }

    public int getLicenseLevel() {
        return DebugLog.getLevel();
    }

    /**
     * Returns the file the document is representing.
     *
     * @return File
     */
    public File getFile() {
        return super.getFile();
    }

    /**
     * Returns value of the modified ID.
     *
     * @return String
     */
    public String getFileModifiedID() {
        return super.getFileModifiedID();
    }

    /**
     * Returns the name of the file the document is representing.
     *
     * @return String
     */
    public String getFileName() {
        return super.getFileName();
    }

    /**
     * Returns value of the original ID.
     *
     * @return String
     */
    public String getFileOriginalID() {
        return super.getFileOriginalID();
    }

    /**
     * Returns the page as an IPDFPage.
     *
     * @param pageIndex int 0-based page index
     * @return IPDFPage
     */
    public IPDFPage getIPage(int pageIndex) {
        return super.getIPage(pageIndex);
    }

    /**
     * Get the Layer at the given index.
     *
     * @param inIndex int
     * @return Layer
     */
    public Layer getLayer(int inIndex) {
        return super.getLayer(inIndex);
    }

    /**
     * Get the number of layers in the document.
     *
     * @return int
     */
    public int getLayerCount() {
        return super.getLayerCount();
    }

    /**
     * Returns the page object.
     *
     * @param pageIndex int 0-based page index
     * @return PdfPage
     */
    public PdfPage getPageObject(int pageIndex) {
        return (PdfPage) pages.get(pageIndex);
    }

    /**
     * Returns the document as a java.awt.print.Pageable for printing.
     *
     * @param printJob PrinterJob
     * @return Pageable
     */
    public Pageable getPageable(PrinterJob printJob) {
        return super.getPageable(printJob);
    }

    /**
     * Returns the total number of pages.
     *
     * @return int
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * Returns the PDF version string.
     *
     * @return String
     */
    public String getVersionString() {
        return new StringBuffer(String.valueOf(pdfFile.getMajorVersion())).append(".").append(pdfFile.getMinorVersion()).toString(); //$NON-NLS-1$
    }

    /**
     * Returns the PrintSettings object used for printing.
     *
     * @return PrintSettings
     */
    public PrintSettings getPrintSettings() {
        return super.getPrintSettings();
    }

    /**
     * Gets the root bookmark for the PDF document. May be null.
     *
     * @return Bookmark
     */
    public Bookmark getRootBookmark() {
        return super.getRootBookmark();
    }

    /**
     * Returns the text contents of the document.
     *
     * @return String
     */
    public String getText() throws PDFException {
        return super.getText();
    }

    /**
     * Returns the text contained within the specified page.
     *
     * @param index int 0-based page index
     * @return String
     */
    public String getText(int index) throws PDFException {
        return super.getText(index);
    }

    /**
     * Get all annotations in the document.
     *
     * @return Vector of Annotation
     * @throws PDFException
     */
    public Vector getAllAnnotations() throws PDFException {
        Vector annotList = new Vector();
        for (int i = 0; i < getPageCount(); i++) {
            // getAnnotationsOnPage takes a 1-based page number, hence i + 1.
            annotList.addAll(getAnnotationsOnPage(i + 1));
        }
        return annotList;
    }

    /**
     * Get all annotations on a page.
     *
     * @param pageNum int page number (not page index)
     * @return Vector of Annotation objects
     * @throws PDFException
     */
    public Vector getAnnotationsOnPage(int pageNum) throws PDFException {
        return super.getAnnotationsOnPage(pageNum);
    }

    public boolean isLicenseValid() {
        return DebugLog.isActive();
    }

    public boolean isLicenseExpired() {
        return DebugLog.isExpired();
    }

    /**
     * Imports annotations from the FDF stream.
     *
     * @param fdfPath InputStream
     * @throws PDFException
     */
    @SuppressWarnings("unchecked")
    public void importFdf(InputStream fdfPath) throws PDFException {
        PermissionChecker.checkAnnotate(this);

        Hashtable annotsImported = new Hashtable();

        try {
            // open the FDF file
            FdfFile fdfFile = new FdfFile(fdfPath);

            PdfDictionary p = fdfFile.getTrailer();
            if (p == null) {
                throw new PDFException("Unable to parse document"); //$NON-NLS-1$
            }

            // get the root
            PdfDictionary rootDic = (PdfDictionary) p.get("Root"); //$NON-NLS-1$
            // get the FDF
            PdfDictionary fdfDic = (PdfDictionary) rootDic.get("FDF"); //$NON-NLS-1$
            if (fdfDic == null) {
                throw new PDFException("Invalid FDF File"); //$NON-NLS-1$
            }
            // table of pages
            if (getPageCount() > 0) {
                Integer[] pageIndex = new Integer[getPageCount()];
                for (int j = 0; j < getPageCount(); j++) {
                    pageIndex[j] = Integer.valueOf(j);
                }

                PdfArray f = (PdfArray) fdfDic.get("Annots"); //$NON-NLS-1$

                // replies are linked to their parents after all annotations are read
                if (f != null && f.size() > 0) {
                    // Reply links are resolved after every annotation is read, because a reply can
                    // come before its parent. LinkedHashMap keeps the file order for linking.
                    LinkedHashMap<Annotation2, String> mapChildren = new LinkedHashMap<Annotation2, String>();
                    Map<String, Annotation2> mapNamesToAnnot = new HashMap<String, Annotation2>();
                    for (int k = 0; k < f.size(); k++) {
                        PdfDictionary childAnnotDic = (PdfDictionary) f.get(k);

                        // get the page number
                        if (childAnnotDic.getObject("Page") != null) { //$NON-NLS-1$
                            // The FDF Page value is used as a 0-based index into the pages.
                            // Out-of-range or missing values are logged and skipped.
                            int pageNum = ((PdfInteger) childAnnotDic.getObject("Page")).intValue(); //$NON-NLS-1$

                            // make sure we have a valid page number
                            if (pageNum >= 0 && pageNum < getPageCount()) {
                                PdfPage pp = getPageObject(pageNum);

                                if (pp != null) {

                                    Annotation2 annot = Annotation2.create(childAnnotDic, (ElementContext) getResourceManager(), renderContext, pp.getPageTop());
                                    if (annot != null) {
                                        // This call's return value is ignored.
                                        findAnnotByName(pp, annot);

                                        // see if an existing annot has the same name
                                        Annotation2 oldAnnot = findAnnotByName(pp, annot);

                                        if (oldAnnot != null) {
                                            // only replace the existing annotation if the incoming one is newer
                                            if (annot.getModifiedDate() != null
                                                    && oldAnnot.getModifiedDate() != null
                                                    && !annot.getModifiedDate().after(oldAnnot.getModifiedDate())
                                                    ) {
                                                // keep the existing annotation so that replies can refer to it by name
                                                mapNamesToAnnot.put(oldAnnot.getName(), oldAnnot);
                                                continue;
                                            } else {
                                                // remove old annotation, it is replaced below
                                                pp.removeAnnotation(oldAnnot);
                                                oldAnnot = null;
                                            }
                                        }

                                        // add to the pages
                                        mapNamesToAnnot.put(((PdfEncoding) childAnnotDic.get("NM")).getString(), annot); //$NON-NLS-1$
                                        if (annot.hasInReplyTo()) {
                                            String id = ((PdfEncoding) childAnnotDic.get("IRT")).getString(); //$NON-NLS-1$
                                            mapChildren.put(annot, id);
                                        }
                                        pp.attachAnnotation(annot, false);
                                        // add to the table
                                        Integer pageKey = pageIndex[pageNum];
                                        if (annotsImported.containsKey(pageKey)) {
                                            ((Vector) annotsImported.get(pageKey)).add(annot);
                                        } else {
                                            Vector newList = new Vector();
                                            newList.add(annot);
                                            annotsImported.put(pageKey, newList);
                                        }
                                    } else {
                                        DebugLog.log(new StringBuffer("PDFDocument.ImportAnnotsFDF: Null annot index ").append(k).toString()); //$NON-NLS-1$
                                    }
                                }
                            } else {
                                DebugLog.log(new StringBuffer("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index ").append(k).toString()); //$NON-NLS-1$
                            }
                        } else {
                            DebugLog.log(new StringBuffer("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index ").append(k).toString()); //$NON-NLS-1$
                        }
                    }

                    // now link the replies to their parents
                    Object[] mapKeys = mapChildren.keySet().toArray();
                    for (int i = 0; i < mapKeys.length; i++) {
                        Annotation2 child = (Annotation2) mapKeys[i];
                        Annotation2 parAnnot = (mapNamesToAnnot.get(mapChildren.get(child)));
                        if (parAnnot != null) {
                            if (child.isGrouped()) {
                                parAnnot.addGroupMember(child);
                            } else if (child.getDictionary().get("StateModel") != null) { //$NON-NLS-1$
                                // get first parent
                                Annotation2 base = parAnnot;

                                // walk up to the top-most parent
                                while (base != null && mapChildren.containsKey(base)) {
                                    base = (mapNamesToAnnot.get(mapChildren.get(base)));
                                }

                                // possibly null if invalid
                                if (base != null) {
                                    base.addState(child.getDictionary().get("StateModel").stringValue(), child); //$NON-NLS-1$
                                }

                            }
                            // Grouped children are linked to the parent without being treated as a
                            // reply.
                            child.setInReplyTo(parAnnot, !child.isGrouped());
                        } else {
                            DebugLog.log("PDFDocument.ImportAnnotsFDF: Child's parent IRT annot is null"); //$NON-NLS-1$
                        }
                    }
                }
            }

        } catch (IOException ex) {
            throw new PDFException("Error reading PDF document."); //$NON-NLS-1$
        }

        // propagate the event
        fireDocumentEvent(new DocumentEvent(this, 5, -1, annotsImported));
    }

    /**
     * Returns the same-named existing annotation only when the incoming one is not newer. With
     * either date missing, no existing annotation is returned.
     */
    private Annotation2 findExistingAnnot(PdfPage pp, Annotation2 annot) throws PDFException {
        // see if an existing annot has the same name
        Annotation2 oldAnnot = findAnnotByName(pp, annot);

        if (oldAnnot != null) {
            if (annot.getModifiedDate() == null || oldAnnot.getModifiedDate() == null || annot.getModifiedDate().after(oldAnnot.getModifiedDate())) {
                // do not consider old annot if the incoming is newer
                oldAnnot = null;
            }
        }

        return oldAnnot;
    }

    /**
     * Imports annotations from an FDF file.
     *
     * @param filepath String
     * @throws PDFException
     */
    public void importFdfFile(String filepath) throws PDFException {
        try {
            BufferedInputStream fin = new BufferedInputStream(new FileInputStream(filepath));

            // The stream is closed whether or not the import succeeds.
            try {
                importFdf(fin);
            } finally {
                fin.close();
            }

        } catch (FileNotFoundException fe) {
            throw new PDFException(new StringBuffer("File not found: ").append(filepath).toString()); //$NON-NLS-1$
        } catch (IOException ie) {
            throw new PDFException(new StringBuffer("Error reading FDF file: ").append(filepath).toString()); //$NON-NLS-1$
        }
    }

    public void importXfdf(InputStream is) throws PDFException {
        try {
            AnnotationType xfdf = new AnnotationType();
            xfdf.read(is);
            importXfdfElement(xfdf);
        } catch (XmlException xe) {
            throw new PDFException(xe.getMessage());
        } catch (IOException ie) {
            throw new PDFException(new StringBuffer("Error reading from input stream (").append(ie.getMessage()).append(")").toString()); //$NON-NLS-1$
        }
    }

    public void importXfdfFile(String fileName) throws PDFException {
        try {
            AnnotationType xfdf = new AnnotationType();
            xfdf.readFile(new File(fileName));
            importXfdfElement(xfdf);
        } catch (XmlException xe) {
            throw new PDFException(xe.getMessage());
        } catch (IOException ie) {
            throw new PDFException(new StringBuffer("Error reading ").append(fileName).append("(").append(ie.getMessage()).append(")").toString());
        }
    }

    /**
     * Adds a blank page with the given size at the given index.
     *
     * @param width     double
     * @param height    double
     * @param pageIndex int index of the new page, -1 to append
     * @throws PDFException
     * @return the new page
     */
    public PdfPage addPage(double width, double height, int pageIndex) throws PDFException {
        checkPermissions(this);

        PdfPage newPage = createBlankPage(width, height);
        addPageAt(newPage, pageIndex);
        return newPage;
    }

    /**
     * Inserts a copy of the given page into the document.
     *
     * @param pp        PdfPage
     * @param pageIndex int index of the new page
     * @return PdfPage
     * @throws PDFException
     */
    public PdfPage insertPage(PdfPage pp, int pageIndex) throws PDFException {
        checkPermissions(this);
        checkPermissions(pp.getDocument());

        // check bounds on insertion
        pageIndex = Math.max(0, Math.min(pages.size(), pageIndex));

        PdfPage newPage;

        // book keeping
        updateVersion(pp.getDocument());
        checkFormMerge(pp.getDocument());

        Hashtable fMap = collectFieldRefs(this);
        Hashtable rMap = collectAnnotationRefs(this);
        Hashtable a2aHash = new Hashtable();

        mapAnnotationRefs(fMap, rMap, pp, a2aHash);
        newPage = copyPage(pp, pageIndex, a2aHash);

        fireDocumentEvent(new DocumentEvent(this, 3, pageIndex));

        return newPage;
    }

    public boolean isDemoLicense() {
        return pdfFile.isDemo();
    }

    public boolean isLicensed() {
        return DebugLog.isActive();
    }

    /**
     * Returns true if the document is a PDF Portfolio.
     *
     * @return true if it is a Portfolio
     * @throws PDFException
     */
    public boolean isCollection() throws PDFException {
        // A Collection entry in the catalog marks the document as a portfolio.
        if (getRootDictionary().getRaw("Collection") != null) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    /**
     * Moves the given page to the new given index.
     *
     * @param from from-index (0-based)
     * @param to   to-index (0-based)
     * @throws PDFException
     */
    public void movePage(int from, int to) throws PDFException {
        checkPermissions(this);

        // simple case
        if (from == to) {
            return;
        }

        // basic ranges
        if ((from < 0) || (to < 0) || (from > (getPageCount() - 1) || (to > (getPageCount() - 1)))) {
            throw new PDFException(new StringBuffer("Invalid from / to index: ").append(from).append(" -> ").append(to).toString());
        }

        PdfPage pp = getPageObject(from);
        pages.remove(from);
        PageContext.removePage(getPagesDictionary(), from);
        // One remove event and one insert event are fired, not a single move event.
        fireDocumentEvent(new DocumentEvent(this, 4, from));

        pages.insertElementAt(pp, to);
        PageContext.insertPage(pdfFile, getPagesDictionary(), pp.getPageDictionary(), to, pp.getPageRotation());
        fireDocumentEvent(new DocumentEvent(this, 3, to));
    }

    /**
     * Prints a page of the document into the Graphics context.
     *
     * @param graphic    Graphics
     * @param pageFmt    PageFormat
     * @param pageNumber int 0-based page to print
     * @return int status (one of Printable class constants)
     * @throws PrinterException if an error occurs while printing.
     */
    public int print(Graphics graphic, PageFormat pageFmt, int pageNumber) throws PrinterException {
        return super.print(graphic, pageFmt, pageNumber);
    }

    /**
     * Prints the document.
     *
     * @param printSettings   PrintSettings
     * @throws PDFPermissionException
     * @throws PrinterException
     */
    public void print(PrintSettings printSettings) throws PDFPermissionException, PrinterException {
        super.print(printSettings);
    }

    /**
     * Prints the document to a file.
     *
     * @param filename      String name of output file
     * @param printSettings PrintSettings
     * @throws PDFPermissionException
     * @throws PrinterException
     */
    public void printToFile(String filename, PrintSettings printSettings) throws PDFPermissionException, PrinterException {
        super.printToFileWithAttributes(filename, printSettings, null);
    }

    /**
     * Prints the document to a file using the given attributes.
     *
     * @param filename      String name of output file
     * @param printSettings PrintSettings
     * @param atts          PrintRequestAttributeSet
     * @throws PDFPermissionException
     * @throws PrinterException
     */
    public void printToFileWithAttributes(String filename, PrintSettings printSettings, PrintRequestAttributeSet atts) throws PDFPermissionException, PrinterException {
        super.printToFileWithAttributes(filename, printSettings, atts);
    }

    /**
     * Removes a IDocumentListener from this document.
     *
     * @param listener IDocumentListener
     */
    public void removeDocumentListener(IDocumentListener listener) {
        documentListeners.remove(listener);
    }

    /**
     * Removes the given file attachment from the PDF document.
     *
     * @param file IEmbeddedFile
     * @return true if file removed
     * @throws IOException
     * @throws PDFException
     */
    public boolean detachFile(IEmbeddedFile file) throws IOException, PDFException {
        PermissionChecker.checkAnnotate(this);

        PdfDictionary rootDic = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
        boolean ret = embeddedFiles.detach(file, rootDic);
        if (ret) {
            embeddedFiles.getFiles().remove(file);
            fireDocumentEvent(new DocumentEvent(this, 15, -1, file));
        }

        return ret;
    }

    /**
     * Copies page data to the PDF dictionaries before saving.
     *
     * @throws PDFException
     */
    private void syncPages() throws PDFException {
        PdfPage pageObj;
        for (int i = 0; i < pages.size(); i++) {
            pageObj = (PdfPage) pages.elementAt(i);

            // sync up the page
            pageObj.update(getPagesDictionary());

            // demo watermark
            if (DebugLog.isDemo()) {
                pageObj.drawWatermarkText(getHelveticaFont(pdfFile));
            }
        }
    }

    /**
     * Returns true if the document is or will be signed. Also sets up a
     * pending signature.
     *
     * @return true if the file is being signed
     * @throws PDFException
     * @throws IOException
     */
    private boolean signIfNeeded() throws PDFException, IOException {
        // Returns true if any field is already signed, a new signature is pending, or the catalog
        // carries usage rights. In each of these cases the caller saves incrementally.
        boolean doSign = false;
        if (acroForm != null) {
            // The form is prepared before hasSignedFields inspects the signature fields.
            acroForm.prepareForSave();
            doSign = hasSignedFields();

            if (signatureField != null) {
                SignatureBuilder sc = new SignatureBuilder(signingInfo);
                // The signature dictionary is added as an indirect object before the appearance is
                // built, so the field and the DocMDP entry can both refer to the same object.
                PdfReference sig = pdfFile.addObject(sc);

                // try to create an appearance
                PdfDictionary ap = sc.createAppearance(this, signatureField, signingInfo.getSignatureAppearance(), null);

                PdfReference apRef = null;
                if (ap != null) {
                    apRef = pdfFile.addObject(ap);
                }
                signatureField.setSignatureReferences(sig, apRef);

                // A certifying signature is registered under Perms/DocMDP in the catalog. A Perms
                // dictionary is created when the catalog lacks one.
                if (signingInfo.isCertifyingSignature()) {
                    // Add certifying signature information
                    PdfDictionary p = (PdfDictionary) getRootDictionary().get("Perms"); //$NON-NLS-1$
                    if (p == null) {
                        p = new PdfDictionary();
                        getRootDictionary().put("Perms", p); //$NON-NLS-1$
                    }

                    p.put("DocMDP", sig); //$NON-NLS-1$
                }

                ((PdfFileWriter) pdfFile).setSignature(sc);
                doSign = true;
            }
        }

        if (!doSign) {
            // Usage rights (UR or UR3) also count as signed, so those documents take the
            // incremental path as well.
            doSign = hasPermsEntry();
        }

        return doSign;
    }

    /**
     * Only the presence of the UR or UR3 key is checked; its value is never inspected. A Perms
     * entry that is not a dictionary is treated as absent.
     */
    private boolean hasPermsEntry() throws PDFException {
        // check for usage rights in the permissions dictionary
        PdfObject p = getRootDictionary().get("Perms"); //$NON-NLS-1$
        if (p != null && p instanceof PdfDictionary) {
            PdfObject s = ((PdfDictionary) p).get("UR"); //$NON-NLS-1$
            if (s != null) {
                return true;
            }

            s = ((PdfDictionary) p).get("UR3"); //$NON-NLS-1$
            if (s != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves the PDF document to an OutputStream.
     *
     * @throws IOException
     * @throws PDFException
     */
    public void saveToStream(OutputStream os) throws IOException, PDFException {
        // copy over page dictionaries
        syncPages();

        // check if we need to sign
        boolean signed = signIfNeeded();

        // A pending signature or usage rights means the file is appended to incrementally so the
        // bytes already covered by earlier signatures stay unchanged. A certifying signature, or a
        // security change flagged through markSecurityChanged, forces a full rewrite instead.
        if (signed && !certifyingSigned) {
            ((PdfFileWriter) pdfFile).saveIncremental(os);
        } else {
            // prepareFullSave runs only when the document was flagged as modified. After that the
            // flag is cleared, so the next save does not repeat the preparation unless something
            // changes again.
            if (modified) {
                ((PdfFileWriter) pdfFile).prepareFullSave();
                modified = false;
            }

            ((PdfFileWriter) pdfFile).save(os);
            // Clears the flag set by markSecurityChanged once a full save has written the new
            // state.
            certifyingSigned = false;
        }

        // The pending signature is used by a single save only. Call sign again before saving again
        // if another signature is wanted.
        signingInfo = null;
        signatureField = null;
    }

    /**
     * Gives the document the given source, under whose name it is then shown and saved; the
     * content stays as it is (an empty document opened on an EmptyPDFSource stays empty).
     */
    public void open(PDFSource src) {
        source = src;
    }

    public void writePdf(OutputStream os) throws IOException, PDFException {
        saveToStream(os);
    }

    /**
     * Writes the whole document as a new file (never an incremental update).
     */
    public void exportLinearized(OutputStream os) throws IOException, PDFException {
        syncPages();
        ((PdfFileWriter) pdfFile).prepareFullSave();
        ((PdfFileWriter) pdfFile).save(os);
    }

    /**
     * Saves the PDF document to a file.
     *
     * @param filePath String
     * @throws IOException
     * @throws PDFException
     */
    public void saveToFile(String filePath) throws IOException, PDFException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            saveToStream(fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Exports the PDF document as a TIFF file.
     *
     * @param outputStream OutputStream
     * @param desiredDPI   double
     * @param TIFFClass    String
     * @throws PDFException
     * @throws IOException
     */
    public void exportTiff(OutputStream outputStream, double desiredDPI, String TIFFClass) throws PDFException, IOException {
        PermissionChecker.checkExport(this);
        TiffHelper.export(outputStream, this, new TIFFOptions((int) desiredDPI, TIFFClass));
    }

    /**
     * Exports the PDF document as a TIFF file.
     *
     * @param outputStream OutputStream
     * @param options      TIFFOptions
     * @throws PDFException
     * @throws IOException
     */
    public void exportTiffWithOptions(OutputStream outputStream, TIFFOptions options) throws PDFException, IOException {
        PermissionChecker.checkExport(this);
        TiffHelper.export(outputStream, this, options);
    }

    /**
     * Set the page the PDF document opens at.
     *
     * @param page int page index; values below 0 are set to 0 and values past
     *             the last page are set to the last page.
     * @throws PDFException
     */
    public void setCurrentPage(int page) throws PDFException {
        // The page is clamped to 0 through the last index. On a document with no pages this gives
        // 0.
        if ((page + 1) > pages.size()) {
            page = pages.size() - 1;
        }

        if (page < 0) {
            page = 0;
        }

        initialPage = page;
        // The stored open action is reapplied so it points at the new current page.
        if (!pages.isEmpty()) {
            setOpenAction(openAction);
        }
    }

    /**
     * Set the document to use the given compression setting.
     *
     * @param compression boolean
     */
    public void setCompression(boolean compression) {
        pdfFile.setCompression(compression);
    }

    /**
     * Sets the open action of the document. Accepts a zoom percentage or one
     * of "FitActual", "FitV", "Fit", "FitBH", "FitH".
     *
     * @param openState String
     * @throws PDFException
     */
    public void setOpenAction(String openState) throws PDFException {
        // reset
        if (PdfUtil.isEmpty(openState) && initialPage == 0) {
            getRootDictionary().remove("OpenAction"); //$NON-NLS-1$

            openAction = null;
            return;
        }

        // array of parameters
        PdfPage pp = getPageObject(initialPage);
        PdfArray openParams = new PdfArray();
        openParams.add(pp.getPageDictionary().getReference());

        boolean mapped = false;
        try {
            // A numeric state is a zoom percentage. For example, "150" becomes an XYZ destination
            // with zoom 1.5 at left 0 and the crop-box height as top.
            double zoom = Double.parseDouble(openState) / 100.0;
            mapped = true;

            PdfName name = new PdfName("XYZ"); //$NON-NLS-1$
            PdfInteger type1 = new PdfInteger(0);
            PdfNumber right = new PdfNumber(pp.getCropBox().getHeight());
            PdfNumber type2 = new PdfNumber(zoom);
            openParams.add(name);
            openParams.add(type1);
            openParams.add(right);
            openParams.add(type2);
        } catch (Exception ex) {
            // not a zoom value, check the named modes below
        }

        // An empty state on another page gives XYZ with three null placeholders, meaning position
        // and zoom are kept.
        if (openState == null || openState.equals("")) { //$NON-NLS-1$
            openParams.add(new PdfName("XYZ")); //$NON-NLS-1$
            openParams.add(new PdfReference());
            openParams.add(new PdfReference());
            openParams.add(new PdfReference());
        } else if (openState.equals("FitActual")) { //$NON-NLS-1$
            PdfName name = new PdfName("XYZ"); //$NON-NLS-1$
            PdfInteger type1 = new PdfInteger(0);
            PdfNumber right = new PdfNumber(pp.getCropBox().getHeight());
            PdfNumber type2 = new PdfNumber(1.0);
            openParams.add(name);
            openParams.add(type1);
            openParams.add(right);
            openParams.add(type2);
        } else if (openState.equals("FitV")) { //$NON-NLS-1$
            PdfName name = new PdfName("FitV"); //$NON-NLS-1$
            PdfInteger type = new PdfInteger(0);
            openParams.add(name);
            openParams.add(type);
        } else if (openState.equals("Fit")) { //$NON-NLS-1$
            PdfName name = new PdfName("Fit"); //$NON-NLS-1$
            openParams.add(name);
        } else if (openState.equals("FitBH")) { //$NON-NLS-1$
            PdfName name = new PdfName("FitBH"); //$NON-NLS-1$
            PdfNumber type = new PdfNumber(pp.getCropBox().getHeight());
            openParams.add(name);
            openParams.add(type);
        } else if (openState.equals("FitH")) { //$NON-NLS-1$
            PdfName name = new PdfName("FitH"); //$NON-NLS-1$
            PdfNumber type = new PdfNumber(pp.getCropBox().getHeight());
            openParams.add(name);
            openParams.add(type);
        } else if (!mapped) {
            throw new IllegalArgumentException("Invalid value: " + openState); //$NON-NLS-1$
        }

        openAction = openState;

        // set the open action
        PdfDictionary action = new PdfDictionary();
        action.put("S", new PdfName("GoTo")); //$NON-NLS-1$ //$NON-NLS-2$
        action.put("D", openParams); //$NON-NLS-1$

        PdfReference actionRef = pdfFile.createIndirect(action);

        // set on root dic
        getRootDictionary().put("OpenAction", actionRef); //$NON-NLS-1$
    }

    /**
     * Sets the page layout used when the document is opened; null removes it.
     *
     * @param pageLayout String
     * @throws PDFException
     */
    public void setPageLayout(String pageLayout) throws PDFException {
        if (pageLayout != null) {
            getRootDictionary().put("PageLayout", new PdfName(pageLayout)); //$NON-NLS-1$
            this.pageLayout = pageLayout;
        } else {
            getRootDictionary().remove("PageLayout"); //$NON-NLS-1$
            this.pageLayout = null;
        }
    }

    /**
     * Sets the page mode used when the document is opened; null removes it.
     *
     * @param pageMode String
     * @throws PDFException
     */
    public void setPageMode(String pageMode) throws PDFException {
        if (pageMode != null) {
            getRootDictionary().put("PageMode", new PdfName(pageMode)); //$NON-NLS-1$
            this.pageMode = pageMode;
        } else {
            getRootDictionary().remove("PageMode"); //$NON-NLS-1$
            this.pageMode = null;
        }
    }

    /**
     * Sets the source of the document.
     */
    public void setPdfSource(PDFSource source) {
        this.source = source;
    }

    @Override
    public void setPrintSettings(PrintSettings printSettings) {
        super.setPrintSettings(printSettings);
    }

    /**
     * Secures the PDF document with the given security data. Applied when the
     * document is saved.
     *
     * @param userPwd  String
     * @param ownerPwd String
     * @param perms    PasswordPermissions
     * @param docId    String
     * @param encVer   int
     * @throws PDFException
     */
    public void applySecurity(String userPwd, String ownerPwd, PasswordPermissions perms, String docId, int encVer) throws PDFException {
        changeSecurity(userPwd, ownerPwd, perms, docId, encVer);
    }

    /**
     * Secures the PDF document with the given security data. Applied when the
     * document is saved.
     *
     * @param userPwd  String
     * @param ownerPwd String
     * @param perms    PasswordPermissions, must not be null
     * @param docId    String
     * @param encVer   int
     * @throws PDFException
     */
    public void changeSecurity(String userPwd, String ownerPwd, PasswordPermissions perms, String docId, int encVer) throws PDFException {

        // get the previous security (if any)
        SecurityHandler sec = pdfFile.getSecurityHandler();

        // When the document is already secured, the password passed as docId must pass the
        // existing handler's check before security can be replaced.
        if (sec != null) {
            sec.checkPassword(docId);
        }

        // Security cannot change on a signed document because re-encrypting it would alter the
        // signed bytes.
        if (isSigned()) {
            throw new PDFException("Cannot change security because the document is signed."); //$NON-NLS-1$
        }

        // get the ids from the trailer, create them if missing
        PdfArray ids = (PdfArray) trailer.get("ID"); //$NON-NLS-1$
        if (ids == null) {
            ids = createIdArray();

            trailer.put("ID", ids); //$NON-NLS-1$
        }

        // doc-id
        PdfEncoding idIdent = (PdfEncoding) ids.get(0);

        // replace an indirect ID entry with a direct array
        if (trailer.getRaw("ID") instanceof PdfReference) { //$NON-NLS-1$
            PdfArray newids = new PdfArray();
            newids.add(idIdent);

            PdfEncoding idMod = new PdfEncoding(idIdent.getValue(), 1);
            if (ids.size() > 1 && (ids.get(1) instanceof PdfEncoding)) {
                idMod = (PdfEncoding) ids.get(1);
                idMod.setType(1);
            }
            newids.add(idMod);

            // add ID
            trailer.put("ID", newids); //$NON-NLS-1$
        }

        // The null check on perms comes after the trailer ID has been written. A null perms
        // therefore still leaves the ID entry in place.
        if (perms == null) {
            throw new PDFException("Null permissions object is invalid"); //$NON-NLS-1$
        }

        // set the encryption
        ((PdfFileWriter) pdfFile).setSecurity(userPwd, ownerPwd, perms, idIdent.getValue(), encVer);

        fireDocumentEvent(new DocumentEvent(this, 7, 0));
    }

    /**
     * Returns the permission object for the document.
     *
     * @return PDFPermissions
     */
    public final PDFPermissions getPermissions() {
        return super.getPermissions();
    }

    /**
     * Returns the permission object for the document.
     *
     * @return AllPDFPermissions
     */
    public final AllPDFPermissions getPDFPermissions() {
        return super.getPDFPermissions();
    }

    public void validateDocument() throws PDFException {
        super.validateDocument();
    }

    /**
     * Signs the document using this information when it is saved.
     *
     * @param signatureField SignatureField
     * @param signingInfo    SigningInformation
     * @throws PDFException
     */
    public void signField(SignatureField signatureField, SigningInformation signingInfo) throws PDFException {
        PermissionChecker.checkSign(this);

        // a certifying signature must be the first one
        if (signingInfo != null && signingInfo.isCertifyingSignature() && isSigned()) {
            throw new PDFException(Messages.BUNDLE.getString("CertifyingMustBeFirst")); //$NON-NLS-1$
        }

        // now save both
        this.signatureField = ((SignatureField2) signatureField);
        this.signingInfo = signingInfo;

        // Passing null for either argument leaves the pending signature cleared and changes no
        // form flags.
        if (this.signatureField != null && this.signingInfo != null) {
            AcroFormImpl af = (AcroFormImpl) getAcroForm();
            if (af == null) {
                af = createAcroForm();
            }

            // SignaturesExist | AppendOnly
            af.setSigFlags(af.getSigFlags() | 3);
        }
    }

    /**
     * Returns true if the given operation is allowed. If no security is used,
     * this method always returns true.
     *
     * @param operation String
     * @return boolean
     * @throws PDFException
     */
    public boolean isPermitted(String operation) throws PDFException {
        SecurityHandler sec = pdfFile.getSecurityHandler();

        if (sec != null) {
        	return sec.isPermitted(operation); 
        }

        // there is no security
        return true;
    }

    protected RenderContext getRenderContext() {
        return renderContext;
    }

    protected ResourceProvider getFontProvider() {
        return ((ElementContext) getResourceManager()).getResourceProvider();
    }

    protected IPDFPage createPage(BaseDocument doc, PageContext pages, PdfDictionary pageDic, int index) throws PDFException {
        return new PdfPage((PdfDocument) doc, pageDic, pages);
    }

    /**
     * Creates a new empty page.
     *
     * @param pageWidth
     * @param pageHeight
     * @return PdfPage
     * @throws PDFException
     */
    protected PdfPage createBlankPage(double pageWidth, double pageHeight) throws PDFException {
        return new PdfPage(this, pageWidth, pageHeight);
    }

    protected PdfDictionary getRootDictionary() throws PDFException {
        return (PdfDictionary) trailer.get("Root");
    }

    protected DocumentInfo createDocumentInfo(PdfDictionary rootDic) {
        return new DocumentInfoImpl(pages.size(), trailer, pdfFile);
    }

    protected PdfFile createParser(PDFSource inStream, IPassword pwd) throws IOException, PDFException {
        return new PdfFileWriter(inStream, pwd);
    }

    protected boolean isWritable() {
        return true;
    }

    /**
     * Adds the form fields of the widgets on the copied page to this
     * document's AcroForm, grouped under a new parent field.
     */
    private void mergeWidgetFields(AcroFormImpl srcForm, PdfDictionary pageDic, Hashtable refs) throws PDFException {
        Vector fieldRefs = new Vector();
        PdfObject annots = pageDic.get("Annots"); //$NON-NLS-1$
        if (annots != null && annots instanceof PdfArray) {
            HashSet fieldNames = null;
            HashSet mapNames = null;
            if (acroForm != null) {
                Vector fieldList = acroForm.getFieldList();
                fieldNames = new HashSet();
                mapNames = new HashSet();
                for (int i = 0; i < fieldList.size(); i++) {
                    String fieldName = ((FormField2) fieldList.get(i)).getFieldName();
                    if (fieldName != null) {
                        fieldNames.add(fieldName);
                    }
                    String mapFieldName = ((FormField2) fieldList.get(i)).getMapFieldName();
                    if (mapFieldName != null) {
                        mapNames.add(mapFieldName);
                    }
                }
            }
            PdfArray annotArray = (PdfArray) annots;
            for (int i = 0; i < annotArray.size(); i++) {
                PdfDictionary annotDic = (PdfDictionary) annotArray.get(i);
                PdfName subType = (PdfName) annotDic.getObject("Subtype"); //$NON-NLS-1$
                if (subType != null && subType.nameEquals("Widget")) { //$NON-NLS-1$
                    PdfDictionary fieldDic = null;
                    if (annotDic.get("FT") != null || annotDic.get("Parent") != null) { //$NON-NLS-1$ //$NON-NLS-2$
                        // the field to group is the top of the widget's parent chain
                        fieldDic = annotDic;
                        while (fieldDic.get("Parent") != null) { //$NON-NLS-1$
                            fieldDic = (PdfDictionary) fieldDic.get("Parent"); //$NON-NLS-1$
                        }
                    }
                    if (fieldDic != null && fieldDic.getReference() != null && !fieldRefs.contains(fieldDic.getReference())) {
                        ensureUniqueName(fieldDic, "T", fieldNames); //$NON-NLS-1$
                        ensureUniqueName(fieldDic, "TM", mapNames); //$NON-NLS-1$
                        fieldRefs.add(fieldDic.getReference());
                    }
                }
            }
        }
        if (srcForm != null && fieldRefs.size() > 0) {
            PdfArray fields;
            if (acroForm == null) {
                acroForm = createAcroForm();
                PdfDictionary formDic = acroForm.getDictionary();
                if (srcForm.getDefaultAppearance() != null) {
                    formDic.put("DA", new PdfEncoding(srcForm.getDefaultAppearance())); //$NON-NLS-1$
                }
                PdfDictionary srcResources = srcForm.getDefaultResources();
                if (srcResources != null) {
                    // copied with the objects it refers to (refs maps those the page reached)
                    formDic.put("DR", pdfFile.copyObject(srcResources.getReference(), srcResources, refs)); //$NON-NLS-1$
                }
                fields = new PdfArray();
                formDic.put("Fields", fields); //$NON-NLS-1$
            } else {
                PdfDictionary formDic = acroForm.getDictionary();
                PdfDictionary resources = acroForm.getDefaultResources();
                PdfDictionary srcResources = srcForm.getDefaultResources();
                if (srcForm.getDefaultAppearance() != null && formDic.get("DA") == null) { //$NON-NLS-1$
                    formDic.put("DA", new PdfEncoding(srcForm.getDefaultAppearance())); //$NON-NLS-1$
                }
                if (srcResources != null) {
                    srcResources = (PdfDictionary) pdfFile.copyObject(srcResources.getReference(), srcResources, refs).resolve();
                    if (resources == null) {
                        formDic.putIndirect("DR", srcResources); //$NON-NLS-1$
                    } else {
                        resources.merge(srcResources, refs);
                    }
                }
                fields = (PdfArray) formDic.get("Fields"); //$NON-NLS-1$
                if (fields == null) {
                    fields = new PdfArray();
                    formDic.put("Fields", fields); //$NON-NLS-1$
                }
            }
            // group the copied fields under a new parent field
            PdfDictionary groupDic = new PdfDictionary();
            fields.addIndirect(groupDic);
            PdfArray kids = new PdfArray();
            groupDic.put("Kids", kids); //$NON-NLS-1$
            groupDic.put("T", new PdfEncoding(acroForm.nextFieldName("form"))); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < fieldRefs.size(); i++) {
                kids.add((PdfReference) fieldRefs.get(i));
                ((PdfDictionary) ((PdfReference) fieldRefs.get(i)).resolve()).put("Parent", groupDic.getReference()); //$NON-NLS-1$
            }
            acroForm.addField(groupDic.getReference(), (ElementContext) getResourceManager(), renderContext);
            return;
        }
    }

    private void mergeAppearanceResources(PdfPage d, Hashtable dupes) throws PDFException {
        if (d.getPageResourceNamer() != null) {
            d.getPageResourceNamer().collectResources(dupes);
        }
    }

    void checkPermissions(PdfDocument dpp) throws PDFException {
        PermissionChecker.checkAssemble(dpp);
    }

    private void mapAnnotationRefs(Hashtable m1, Hashtable form, PdfPage dp, Hashtable dupes) throws PDFException {

        // get the appearance context
        AppearanceContext a = dp.getPageResourceNamer();
        if (a == null) {
            return;
        }

        // update resources
        a.remapResources(m1, dupes);

        // update annotation references
        a.remapAnnotationRefs(form, dupes);
    }

    /**
     * The version is compared as a major/minor pair and raised to the higher one. For example, 1.4
     * with 1.7 gives 1.7.
     */
    private void updateVersion(PdfDocument doc) {
        // keep up to the latest version from all the appended docs
        if (pdfFile.getMajorVersion() < doc.pdfFile.getMajorVersion()) {
            pdfFile.setMajorVersion(doc.pdfFile.getMajorVersion());
            pdfFile.setMinorVersion(doc.pdfFile.getMinorVersion());
        } else if (pdfFile.getMajorVersion() == doc.pdfFile.getMajorVersion()) {
            if (pdfFile.getMinorVersion() < doc.pdfFile.getMinorVersion()) {
                pdfFile.setMajorVersion(doc.pdfFile.getMajorVersion());
                pdfFile.setMinorVersion(doc.pdfFile.getMinorVersion());
            }
        }
    }

    /**
     * updatePageTree also removes references from the render context and bookmarks, and marks the
     * document modified so it is fully rewritten. Widgets on the page are always removed from the
     * form.
     */
    private void removePageInternal(int index, boolean updatePageTree, boolean checkPermissions) throws PDFException {
        if (checkPermissions) {
            checkPermissions(this);
        }

        // remove from ours
        PdfPage p = (PdfPage) pages.remove(index);
        PdfDictionary pDic = p.getPageDictionary();

        PageContext.removePage(getPagesDictionary(), index);

        if (updatePageTree) {
            renderContext.removePageReferences(getRootDictionary(), pDic, getPagesDictionary(), index);

            // fix bookmarks
            if (rootBookmark != null) {
                ((BookmarkNode) rootBookmark).removePage(pDic, p);
            }
            modified = true;
        }

        // fix fields
        if (acroForm != null && acroForm.getFieldList().size() > 0) {
            // remove the widgets that were on this page from the form
            Vector annots = p.getAnnotations();
            for (int i = 0; i < annots.size(); i++) {
                Annotation2 annot = (Annotation2) annots.get(i);

                if (annot instanceof FormWidget) {
                    acroForm.removeWidget((FormWidget) annot);
                }
            }
        }

        fireDocumentEvent(new DocumentEvent(this, 4, index));
    }

    /**
     * Collects the widget annotations of the page and the references of
     * destinations and actions of its annotations.
     *
     * @param pg
     * @return widget annotation dictionaries, or null if none
     * @throws PDFException
     */
    private Vector collectWidgets(PdfDictionary pg, HashSet m1) throws PDFException {
        Vector<PdfDictionary> fieldDics = null;

        PdfObject pageContext = pg.get("Annots"); //$NON-NLS-1$
        if (pageContext != null && (pageContext instanceof PdfArray)) {
            PdfArray annotsRef = (PdfArray) pageContext;

            PdfDictionary pDic = null;
            PdfName subType = null;
            for (int i = 0; i < annotsRef.size(); i++) {
                PdfObject objContext = annotsRef.get(i);
                pDic = (PdfDictionary) objContext;

                subType = (PdfName) pDic.getObject("Subtype"); //$NON-NLS-1$
                if ((subType != null) && subType.nameEquals("Widget")) { //$NON-NLS-1$
                    if (fieldDics == null) {
                        fieldDics = new Vector();
                    }

                    fieldDics.add(pDic);
                }

                if (subType != null && subType.nameEquals("Link")) { //$NON-NLS-1$
                    RenderContext.collectDestination(pDic, "Dest", m1); //$NON-NLS-1$
                }
                // do Actions
                RenderContext.collectActions(pDic.getObject("A"), m1); //$NON-NLS-1$

                // do Additional Action Objects
                PdfDictionary acDic = (PdfDictionary) pDic.getObject("AA"); //$NON-NLS-1$

                if (acDic != null) {
                    // 'E' mouse enter
                    RenderContext.collectActions(acDic.get("E"), m1); //$NON-NLS-1$

                    // 'X' mouse exit
                    RenderContext.collectActions(acDic.get("X"), m1); //$NON-NLS-1$

                    // 'D' mouse down
                    RenderContext.collectActions(acDic.get("D"), m1); //$NON-NLS-1$

                    // 'U' mouse up
                    RenderContext.collectActions(acDic.get("U"), m1); //$NON-NLS-1$

                    // 'Fo' receive focus
                    RenderContext.collectActions(acDic.get("Fo"), m1); //$NON-NLS-1$

                    // 'Bl' loss of focus
                    RenderContext.collectActions(acDic.get("Bl"), m1); //$NON-NLS-1$
                }

            }

            return fieldDics;
        }

        if (pageContext != null) {
            pg.remove("Annots"); //$NON-NLS-1$
        }

        return fieldDics;
    }

    /**
     * Returns a new ID Array
     *
     * @return PdfArray
     */
    private PdfArray createIdArray() {
        // A new file gets the same generated value as both its original and its modified ID.
        PdfEncoding idIdent = new PdfEncoding(PdfUtil.createFileId(), 1);

        PdfArray ids = new PdfArray();
        ids.add(idIdent);
        ids.add(idIdent);

        return ids;
    }

    private Hashtable collectFieldRefs(PdfDocument doc) throws PDFException {
        Hashtable fHash = new Hashtable();

        for (int i = 0; i < doc.pages.size(); i++) {
            mergeAppearanceResources((PdfPage) doc.pages.get(i), fHash);
        }

        return fHash;
    }

    private Hashtable collectAnnotationRefs(PdfDocument doc) throws PDFException {
        Hashtable mHash = new Hashtable();

        for (int i = 0; i < doc.pages.size(); i++) {
            PdfPage pController = (PdfPage) doc.pages.get(i);

            if (pController.getPageResourceNamer() != null) {
                pController.getPageResourceNamer().collectAnnotationRefs(mHash);
            }
        }

        return mHash;
    }

    /**
     * A missing Pages node is created empty and indirect, so later page-tree edits always have a
     * root.
     */
    private PdfDictionary getPagesDictionary() throws PDFException {
        PdfDictionary root = getRootDictionary();

        PdfDictionary pages = (PdfDictionary) root.get("Pages"); //$NON-NLS-1$
        if (pages == null) {
            pages = new PdfDictionary();
            pages.put("Kids", new PdfArray()); //$NON-NLS-1$
            pages.put("Count", new PdfInteger(0)); //$NON-NLS-1$
            pages.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$

            root.put("Pages", pdfFile.addObject(pages)); //$NON-NLS-1$
        }

        return pages;
    }

    /**
     * Returns true if the document is signed.
     *
     * @return boolean
     */
    private boolean isSigned() throws PDFException {
        if (hasSignedFields()) {
            return true;
        }

        // check for usage rights
        return hasPermsEntry();
    }

    private boolean hasSignedFields() {
        if (acroForm != null) {
            Vector v = acroForm.getSignatureFields();

            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    SignatureField sf = (SignatureField) v.get(i);
                    if (sf.hasBeenSigned()) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    private void importXfdfElement(AnnotationType xfdf) throws PDFException {
        PermissionChecker.checkAnnotate(this);

        // annotations that were imported
        Hashtable annotsImported = new Hashtable();
        Vector importIds = new Vector();

        // annotations
        AnnotationType annotNode = xfdf.getChild(ANNOTS_KEY);

        if (annotNode != null) {
            Vector childNodes = annotNode.getChildren();
            if (childNodes != null) {
                // table of pages
                Integer[] pageIndex = new Integer[getPageCount()];
                for (int j = 0; j < getPageCount(); j++) {
                    pageIndex[j] = new Integer(j);
                }

                // replies are linked to their parents after all annotations are read
                LinkedHashMap<Annotation2, String> mapChildren = new LinkedHashMap<Annotation2, String>();
                Map<String, Annotation2> mapNamesToAnnot = new HashMap<String, Annotation2>();

                int k, pageNum;
                Integer pageKey;
                AnnotationType childAnnot;

                Annotation2 annot = null;
                for (k = 0; k < childNodes.size(); k++) {
                    childAnnot = (AnnotationType) childNodes.get(k);

                    // get the page number
                    pageNum = PdfUtil.toInt(childAnnot.getAttributeValue("page")); //$NON-NLS-1$

                    // make sure we have a valid page number
                    if (pageNum >= 0 && pageNum < getPageCount()) {
                        PdfPage pp = getPageObject(pageNum);

                        if (pp != null) {
                            PdfDictionary rootDic = Annotation2.createDictionary(childAnnot);

                            if (rootDic != null) {
                                annot = Annotation2.create(rootDic, (ElementContext) getResourceManager(), renderContext, pp.getPageTop());
                                if (annot != null) {
                                    Annotation2 oldAnnot = findAnnotByName(pp, annot);
                                    if (oldAnnot != null) {
                                        // check if the new annot is newer than the old one
                                        if (annot.getModifiedDate() == null || oldAnnot.getModifiedDate() == null
                                                || annot.getModifiedDate().after(oldAnnot.getModifiedDate())) {
                                            // remove old one, it is replaced below
                                            pp.removeAnnotation(oldAnnot);
                                            oldAnnot = null;
                                        } else {
                                            // old annot is newer than the imported one
                                            annot = oldAnnot;

                                            importIds.add(annot);
                                        }
                                    }

                                    String irtName = childAnnot.getAttribute("inreplyto"); //$NON-NLS-1$

                                    mapNamesToAnnot.put(childAnnot.getAttribute("name"), annot); //$NON-NLS-1$

                                    if (!PdfUtil.isEmpty(irtName)) {
                                        mapChildren.put(annot, irtName);

                                        String replyType = childAnnot.getAttribute("replyType"); //$NON-NLS-1$
                                        if (replyType != null && PdfUtil.matches(replyType, "group")) { //$NON-NLS-1$
                                            annot.setGrouped(true);
                                        }
                                    }

                                    if (oldAnnot == null) {
                                        pp.attachAnnotation(annot, false);

                                        // add to the table
                                        pageKey = pageIndex[pageNum];
                                        if (annotsImported.containsKey(pageKey)) {
                                            ((Vector) annotsImported.get(pageKey)).add(annot);
                                        } else {
                                            Vector newList = new Vector();
                                            newList.add(annot);

                                            annotsImported.put(pageKey, newList);
                                        }
                                    }
                                } else {
                                    DebugLog.log("PDFDocument.importAnnotsXFDF: Null Annot"); //$NON-NLS-1$
                                }
                            } else {
                                DebugLog.log("PDFDocument.importAnnotsXFDF: Couldn't create Annot Dict"); //$NON-NLS-1$
                            }
                        }
                    }
                }

                // now link the replies to their parents
                Object[] mapKeys = mapChildren.keySet().toArray();
                for (int i = 0; i < mapKeys.length; i++) {
                    Annotation2 child = (Annotation2) mapKeys[i];
                    // only process newly added annots
                    if (!importIds.contains(child)) {
                        Annotation2 parAnnot = mapNamesToAnnot.get(mapChildren.get(child));
                        if (parAnnot != null) {

                            if (child.isGrouped()) {
                                parAnnot.addGroupMember(child);
                            } else if (child.getDictionary().get("StateModel") != null) { //$NON-NLS-1$
                                // get first parent
                                Annotation2 base = parAnnot;

                                // walk up to the top-most parent
                                while (base != null && mapChildren.containsKey(base)) {
                                    base = (mapNamesToAnnot.get(mapChildren.get(base)));
                                }

                                // possibly null if invalid
                                if (base != null) {
                                    base.addState(child.getDictionary().get("StateModel").stringValue(), child); //$NON-NLS-1$
                                }

                            }
                            child.setInReplyTo(parAnnot, !child.isGrouped());
                        } else {
                            DebugLog.log("PDFDocument.ImportAnnotsXFDF: Child's parent IRT annot is null"); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        // propagate the event
        fireDocumentEvent(new DocumentEvent(this, 5, -1, annotsImported));
    }

    /**
     * Annotations are matched only by name, within one page. getName is assumed to be non-null on
     * existing annotations.
     */
    private Annotation2 findAnnotByName(PdfPage existPage, Annotation2 annot) throws PDFException {
        // look for an existing annot with the same name
        for (int i = 0; i < existPage.getAnnotations().size(); i++) {
            Annotation2 an = (Annotation2) existPage.getAnnotations().get(i);

            if (an.getName().equals(annot.getName())) {
                return an;
            }
        }

        return null;
    }

    /**
     * Without a form here, the source form dictionary is copied and remapped through refs, then
     * reloaded. Otherwise the two forms are merged field by field.
     */
    private void mergeAcroForm(PdfDocument src, Hashtable refs) throws PDFException {
        if (acroForm == null) {
            PdfDictionary srcDic = src.acroForm.getDictionary();
            PdfReference oldRef = srcDic.getReference();
            PdfReference newRef = pdfFile.copyObject(oldRef, srcDic, refs);

            // add to root
            PdfDictionary rootDic = getRootDictionary();
            rootDic.put("AcroForm", newRef); //$NON-NLS-1$

            acroForm = createAcroForm(pdfFile, rootDic, renderContext);
        } else {
            // do the merge
            acroForm.importFields(src.acroForm, pdfFile, ((ElementContext) getResourceManager()), renderContext, refs);
        }

    }

    /**
     * Collisions get a numeric prefix. For example, "name" becomes "n1name", or "n2name" if that
     * is taken too.
     */
    private void ensureUniqueName(PdfDictionary newFormDic, String fieldName, HashSet curNames) throws PDFException {
        if (curNames != null && newFormDic.get(fieldName) != null) {
            String fName = newFormDic.get(fieldName).stringValue();

            // the name is already used, prefix it to make it unique
            if (fName != null && curNames.contains(fName)) {
                int i = 1;
                String newName;

                do {
                    newName = new StringBuffer("n").append(i).append(fName).toString();
                    i++;
                } while (curNames.contains(newName));

                newFormDic.put(fieldName, new PdfEncoding(newName));
            }
        }
    }

    /**
     * Copies the given page into this document. Updates the map with the new
     * object references.
     *
     * @param dp
     * @param pageIndex
     * @param dupes
     * @return the new page
     * @throws PDFException
     */
    private PdfPage copyPage(PdfPage dp, int pageIndex, Hashtable dupes) throws PDFException {
        // The source page is synced into its dictionary before copying, so in-memory edits are
        // carried over.
        dp.update(getPagesDictionary());

        PdfDictionary pDic = dp.getPageDictionary().deepCopy();

        AppearanceContext.copyInheritedAttributes(pDic);

        // map the old page reference to the copy
        PdfReference pRef = dp.getPageDictionary().getReference();
        if (pRef != null) {
            // The old reference first maps to a holder for the copy, so self-references remap
            // while the copy has no reference of its own yet.
            dupes.put(pRef, new DirectReference(pDic));
        }

        // take out parents
        pDic.remove("Parent");

        // re-map
        pDic.remapReferences(dupes);

        // collect the widgets that appear on the page
        HashSet curNames = new HashSet();
        // The page dictionary is seeded into the set so collected destinations and actions can
        // refer back to it.
        curNames.add(pDic);
        Vector fields = collectWidgets(pDic, curNames);

        PdfPage np = wrapPage(pDic);

        if (pageIndex == -1) {
            pages.add(np);

            // append to the page tree
            PageContext.appendPage(pdfFile, getPagesDictionary(), pDic, dp.getPageRotation(), dupes);
        } else {
            pages.insertElementAt(np, pageIndex);

            // insert into the page tree
            PageContext.insertPage(pdfFile, getPagesDictionary(), pDic, pageIndex, dp.getPageRotation(), dupes);
        }

        // After insertion the copy has its own reference, which replaces the placeholder mapping.
        if (pRef != null) {
            dupes.put(pRef, pDic.getReference());
        }

        // now the fields
        PdfDocument pDoc = dp.getDocument();
        if (fields != null && pDoc.acroForm != null) {
            mergeWidgetFields(pDoc.acroForm, pDic, dupes);
        }

        return np;
    }

    PdfPage wrapPage(PdfDictionary pDic) throws PDFException {
        return new PdfPage(this, pDic, new PageContext());
    }

    private void addPageAt(PdfPage page, int pageIndex) throws PDFException {
        checkPermissions(this);

        if (pageIndex == -1) {
            pages.add(page);

            // add to pages tree
            PageContext.appendPage(pdfFile, getPagesDictionary(), page.getPageDictionary(), page.getPageRotation());

            pageIndex = getPageCount() - 1;
        } else {
            pages.insertElementAt(page, pageIndex);

            // add to pages tree
            PageContext.insertPage(pdfFile, getPagesDictionary(), page.getPageDictionary(), pageIndex, page.getPageRotation());
        }

        fireDocumentEvent(new DocumentEvent(this, 3, pageIndex));
    }

    AcroFormImpl createAcroForm() throws PDFException {
        acroForm = new AcroFormImpl(this, renderContext);

        getRootDictionary().putIndirect("AcroForm", acroForm.getDictionary());
        return acroForm;
    }

    /**
     * Listeners run synchronously in registration order. A listener that throws stops the
     * remaining ones.
     */
    void fireDocumentEvent(DocumentEvent event) {
        // notify each listener
        for (int i = 0; i < documentListeners.size(); i++) {
            IDocumentListener dl = (IDocumentListener) documentListeners.get(i);

            dl.documentChanged(event);
        }
    }

    /**
     * A direct AcroForm entry is converted to an indirect one, so callers always get a reference.
     */
    PdfReference getAcroFormDictionary() throws PDFException {
        PdfObject acroRef = getRootDictionary().get("AcroForm");
        if (acroRef == null) {
            return null;
        }

        // make the entry indirect if it is not
        if (!(acroRef instanceof PdfReference)) {
            return getRootDictionary().putIndirect("AcroForm", acroRef);
        }

        return (PdfReference) acroRef;
    }

    protected PdfFile getXref() {
        return pdfFile;
    }

    PdfFile getObjectManager() {
        return pdfFile;
    }

    /**
     * Graphics states with the same alphas and blend mode share one object.
     */
    PdfReference getExtGState(double fillAlpha, double strokeAlpha, String blendMode) {
        String key = fillAlpha + "/" + strokeAlpha + "/" + blendMode; //$NON-NLS-1$ //$NON-NLS-2$
        PdfReference ref = (PdfReference) extGStateCache.get(key);
        if (ref == null) {
            ref = pdfFile.addObject(new ExtGState((float) fillAlpha, (float) strokeAlpha, blendMode));
            extGStateCache.put(key, ref);
        }
        return ref;
    }

    int indexOf(Page pageObject) {
        return pages.indexOf(pageObject);
    }

    /**
     * Equal fonts (same kerning, size and typeface) reuse the instance already in fontList, which
     * is created lazily. Note that addObject is called on every request.
     */
    PdfReference findOrAddCustomFont(double pointSize, double kerning, String typeface) throws PDFException {
        CustomFont retObj = null;

        // the object to check
        CustomFont obj = new CustomFont(kerning, pointSize, typeface);

        if (fontList != null) {
            // if it exists
            CustomFont other;
            for (int i = 0; i < fontList.size(); i++) {
                other = (CustomFont) fontList.get(i);
                if (other.equals(obj)) {
                    retObj = other;
                    break;
                }
            }
        } else {
            fontList = new Vector();
        }

        // if one is not found
        if (retObj == null) {
            fontList.add(obj);
            retObj = obj;
        }

        return pdfFile.addObject(retObj);
    }

    /**
     * Lookup order is: the cache by font name, then a standard Type1 mapping cached by PostScript
     * name, then embedded metrics only when embed is true. Otherwise the method returns null.
     */
    PdfReference getFontReference(Font font, boolean embed) {
        PdfReference fDic = (PdfReference) fontCache.get(font.getFontName());
        if (fDic != null) {
            return fDic;
        }

        // if we can map the font to a Type1 font, create a Type1 font dictionary
        String psName = Type1FontMapper.getPostScriptName(font);
        if (psName != null) {
            // check cache
            PdfReference typeFont = (PdfReference) fontCache.get(psName);
            if (typeFont != null) {
                return typeFont;
            }

            // otherwise create a new font
            PdfDictionary fontDic = new PdfDictionary();
            fontDic.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("Name", new PdfName(psName)); //$NON-NLS-1$
            fontDic.put("BaseFont", new PdfName(psName)); //$NON-NLS-1$

            // add encoding - do not add an encoding for the symbol fonts
            if (!("ZapfDingbats".equalsIgnoreCase(font.getName())) && !("Symbol".equalsIgnoreCase(font.getName()))) { //$NON-NLS-1$ //$NON-NLS-2$
                fontDic.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // add to the file
            PdfReference fontRef = pdfFile.addObject(fontDic);
            fontCache.put(font.getFontName(), fontRef);

            return fontRef;

        } else if (!embed) {
            return null;
        }

        // embed the font
        Map attrs = new HashMap();
        // SIZE 1000 with an identity transform gives widths directly in 1/1000 em units.
        attrs.put(TextAttribute.WIDTH, new Float(1.0));
        attrs.put(TextAttribute.SIZE, new Float(1000.0f));

        // create widths
        PdfArray widths = new PdfArray();

        // get metrics
        FontMetrics fm = metricsFor(font.deriveFont(attrs).deriveFont(new AffineTransform()));

        // widths for all 256 character codes
        int rightBound = 0;
        EncodingTable altEncoding = EncodingTable.getInstance();
        for (int c = 0; c < 256; c++) {
            // Each code 0 to 255 is translated through the encoding table, so the width array
            // lines up with the character each code represents.
            char ch = altEncoding.toChar((byte) c);
            widths.add(new PdfInteger(fm.charWidth(ch)));

            rightBound = Math.max(rightBound, fm.charWidth(ch));
        }

        PdfReference widthsRef = pdfFile.addObject(widths);

        // create the font descriptor
        PdfDictionary fd = new PdfDictionary();
        fd.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
        fd.put("Ascent", new PdfInteger(fm.getAscent())); //$NON-NLS-1$

        fd.put("CapHeight", new PdfInteger(fm.getAscent())); //$NON-NLS-1$
        fd.put("Descent", new PdfInteger(-fm.getDescent())); //$NON-NLS-1$
        fd.put("Flags", new PdfInteger(4)); //$NON-NLS-1$

        fd.put("FontBBox", RectangleUtil.toArray(0.0, -fm.getDescent(), rightBound, fm.getAscent())); //$NON-NLS-1$
        fd.put("FontName", new PdfName(font.getPSName())); //$NON-NLS-1$
        fd.put("ItalicAngle", new PdfInteger(0)); //$NON-NLS-1$
        fd.put("StemV", new PdfInteger(1)); //$NON-NLS-1$

        PdfReference descRef = pdfFile.addObject(fd);

        // create the font dictionary
        PdfDictionary fontDic = new PdfDictionary();
        fontDic.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

        fontDic.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
        fontDic.put("Name", new PdfName(font.getPSName())); //$NON-NLS-1$
        fontDic.put("BaseFont", new PdfName(font.getPSName())); //$NON-NLS-1$
        fontDic.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
        fontDic.put("Widths", widthsRef); //$NON-NLS-1$
        fontDic.put("FontDescriptor", descRef); //$NON-NLS-1$
        fontDic.put("FirstChar", new PdfInteger(0)); //$NON-NLS-1$
        fontDic.put("LastChar", new PdfInteger(255)); //$NON-NLS-1$

        // add to the file
        PdfReference fontRef = pdfFile.addObject(fontDic);
        fontCache.put(font.getFontName(), fontRef);

        return fontRef;
    }

    /**
     * A JButton is used only to obtain FontMetrics.
     */
    private FontMetrics metricsFor(final Font font) {
        final JButton[] button = new JButton[1];

        // create the component on the event dispatch thread
        if (SwingUtilities.isEventDispatchThread()) {
            button[0] = new JButton();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        button[0] = new JButton();
                    }
                });
            } catch (Exception ex) {
                button[0] = new JButton();
                if (DebugLog.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }

        return button[0].getFontMetrics(font);
    }

    /**
     * Images are cached by the Image instance, so drawing the same image again reuses a single PDF
     * image object.
     */
    PdfReference getImageReference(Image image, ImageOptions imageContext) throws PDFException {
        // check if we have this image
        PdfReference ref = (PdfReference) imageCache.get(image);
        if (ref == null) {
            PdfImage iob = new PdfImage(image, imageContext);

            ref = pdfFile.createIndirect(iob);
            imageCache.put(image, ref);
        }

        return ref;
    }

    /**
     * The Helvetica font object is created once per document and reused by demo-mode watermarking.
     */
    final PdfReference getHelveticaFont(PdfFile cosFile) {
        if (helveticaFont == null) {
            PdfDictionary fontDic = new PdfDictionary();
            fontDic.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("Name", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("BaseFont", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
            fontDic.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

            // cache it
            helveticaFont = cosFile.addObject(fontDic);
        }
        return helveticaFont;
    }

    /**
     * The first dictionary stored under a name wins. Later calls with a different dictionary for
     * the same name return the cached reference.
     */
    protected PdfReference getCachedFont(String fontName, PdfDictionary fontDic) {
        PdfReference fontRef = (PdfReference) fontCache.get(fontName);
        if (fontRef == null) {
            // add to file
            fontRef = pdfFile.addObject(fontDic);
            fontCache.put(fontName, fontRef);
        }

        return fontRef;
    }

    void markModified() {
        modified = true;
    }

    void markSecurityChanged() {
        certifyingSigned = true;
    }

    /**
     * Export writes the pages, catalog and trailer via ExportWriter, using the document's current
     * version and security handler.
     */
    public void exportPdf(OutputStream os) throws PDFException, IOException {
        PermissionChecker.checkModify(this);
        // the pages as a save writes them (drawn content, demo mark)
        syncPages();

        // get all the pages
        Iterator iter = pages.iterator();
        List<PdfDictionary> lPageDic = new ArrayList<PdfDictionary>();
        while (iter.hasNext()) {
            PdfPage p = (PdfPage) iter.next();
            PdfDictionary pageDic = p.getPageDictionary();
            lPageDic.add(pageDic);
        }

        ExportData dociD = new ExportData(trailer, lPageDic, pdfFile.getSecurityHandler());
        ExportWriter writer = new ExportWriter(dociD, pdfFile.getMajorVersion(), pdfFile.getMinorVersion());

        // write it
        PdfOutputStream fcos = new PdfOutputStream(os);
        writer.write(fcos);
    }

    /**
     * Setting the version directly bypasses updateVersion's rule of only raising the version, and
     * flags the change for the writer.
     */
    public void setVersion(int major, int minor) {
        pdfFile.setMajorVersion(major);
        pdfFile.setMinorVersion(minor);
        ((PdfFileWriter) pdfFile).setVersionChanged(true);
    }

    public static class Launcher extends KeyRequester {
        static final byte Launcher_ID = 18;

        public static void main(String[] args) {
            Launcher laucher = new Launcher();
            laucher.process(args, PdfDocument.PRODUCT_NAME, Launcher_ID, "jPDFProcess.keyreq", "jPDFProcess.jar");
        }
    }


}
