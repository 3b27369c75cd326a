package com.solvalio.pdfViewer.document;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.actions.ActionFactory;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.imaging.ImageUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ColorValue;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.builder.TextBuilder;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.render.ops.DrawString;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.render.ops.NonImageOp;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SaveState;
import com.solvalio.pdf.render.text.TextBlockBuilder;
import com.solvalio.pdf.render.text.TextContent;
import com.solvalio.pdf.render.text.TextObject;
import com.solvalio.pdf.render.text.TextObjectCollector;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.selection.TextSelectionImpl;
import com.solvalio.pdf.xref.OffsetTokenReader;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.RectangleUtil;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdf.util.MultiStreamInput;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.ProductInfo;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.fonts.FontFactory;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.encoding.Encodings;
import com.solvalio.pdfViewer.fonts.standard.FontDefaults;
import com.solvalio.pdfViewer.ui.fonts.AwtFonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class AbstractPage implements IPDFPage {
	/**
	 * Fonts for the watermark and for error messages.
	 */
	protected static final FontMetricsInfo titleFont = FontFactory.createFont("Helvetica", 72, Encodings.get("StandardEncoding"), FontDefaults.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
	protected static final FontMetricsInfo headingFont = FontFactory.createFont("Helvetica", 24, Encodings.get("StandardEncoding"), FontDefaults.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
	protected static final FontMetricsInfo textFont = FontFactory.createFont("Helvetica", 12, Encodings.get("StandardEncoding"), FontDefaults.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$

	protected BaseDocument document;
	protected PdfDictionary pageDict;
	protected Vector annotations;
	protected AppearanceContext resources;
	protected int rotation;
	protected Rectangle2D mediaBox;
	protected Rectangle2D cropBox;
	protected SoftReference contentsCache = new SoftReference(null);
	protected SoftReference textCache = new SoftReference(null);
	private TriggerActions triggerActions;
	protected static String watermarkText;
	
	static{
		if (ProductInfo.isPdfStudio()){
			watermarkText = "PDF Studio - PDF Editor for Mac, Windows, Linux. For Evaluation. http://www.software.example/pdfstudio"; //$NON-NLS-1$
		} else {
			watermarkText = "Example Software - For Evaluation Only - http://www.software.example"; //$NON-NLS-1$
		}
	}
	
	public AbstractPage(BaseDocument document) {
		this.document = document;
	}
	
	/**
	 * Builds the page from its dictionary. Boxes and rotation missing from the
	 * dictionary are taken from the info object.
	 * 
	 * @param document
	 * @param fullDict - the page dictionary
	 * @param info
	 * @throws PDFException 
	 */
	public AbstractPage(BaseDocument document, PdfDictionary fullDict, PageContext info) throws PDFException {
		this.document = document;
		this.pageDict = fullDict;

		PdfDictionary resDict = null;
		PdfObject resDictOb = fullDict.get("Resources");
		
		if (resDictOb != null && resDictOb instanceof PdfDictionary) {
			resDict = (PdfDictionary) resDictOb;
		}
		
		// Resources from the info object and the page's own Resources dictionary are combined
		// here; resDict stays null when the entry is missing or is not a dictionary.
		resources = ((ElementContext) document.getResourceManager()).createResources(info.getResources(), resDict);

		PdfArray mediaBox = (PdfArray) fullDict.get("MediaBox");

		if (mediaBox != null) {
			this.mediaBox = RectangleUtil.toRectangle(mediaBox);
		} else if (info.getMediaBox() != null) {
			this.mediaBox = info.getMediaBox().getBounds2D();
		} else {
			// Without a MediaBox in the page or the info object, the page falls back to 612 x 792
			// units, which is 8.5 x 11 inches at 72 units per inch.
			this.mediaBox = new Rectangle2D.Float(0, 0, 612, 792);
		}

		PdfArray cropBox = (PdfArray) fullDict.get("CropBox");
		if (cropBox != null) {
			this.cropBox = RectangleUtil.toRectangle(cropBox);
		} else if (info.getCropBox() != null) {
			this.cropBox = info.getCropBox().getBounds2D();
		} else {
			// getBounds2D gives the crop box its own rectangle, so the later intersection never
			// changes mediaBox itself.
			this.cropBox = this.mediaBox.getBounds2D();
		}
		
		/*
		 * restrict the crop box to the mediabox 
		 */
		this.cropBox = this.cropBox.createIntersection(this.mediaBox);

		// The value is read before checking for absence, so a missing Rotate first yields whatever
		// getIntValue returns for null and is then replaced from the info object.
		rotation = PdfUtil.getIntValue(fullDict.get("Rotate"));
		if (fullDict.get("Rotate") == null) { // fall back to the rotation from the info object
			if (info != null) {
				rotation = info.getRotation();
			}
		}
		
		triggerActions = ActionFactory.createTriggerActions((PdfDictionary) fullDict.get("AA"), this.document, this.document.getRenderContext(), ((ElementContext)this.document.getResourceManager()).getActionContext());
	}

	/**
	 * Searches the page text and returns the results with their context.
	 * 
	 * @param searchText
	 *            to search for
	 * @param caseSensitive
	 *            True if case should be used to match text
	 * @return Vector of search results
	 * @throws PDFException
	 */
	@Override
	public Vector findTextWithContext(String searchText, boolean caseSensitive, boolean searchTextOnly) throws PDFException {
		return getTextContent().findTextWithContext(searchText, getPageIndex() + 1, caseSensitive, searchTextOnly);
	}
	
	/**
	 * 
	 * @param p to search for
	 * @return Vector of search results
	 * @throws PDFException
	 */
	public Vector findTextPattern(Pattern p) throws PDFException {
		return getTextContent().findPattern(p,getPageIndex()+1);
	}
	
	/**
	 * Searches the page text.
	 * 
	 * @param searchText
	 *            to search for
	 * @param caseSensitive
	 *            True if case should be used to match text
	 * @return Vector of search results
	 * @throws PDFException
	 */
	@Override
	public Vector findText(String searchText, boolean caseSensitive, boolean searchTextOnly) throws PDFException {
		return getTextContent().findText(searchText, getPageIndex(), caseSensitive, searchTextOnly);
	}

	/**
	 * Simple search on the page text.
	 * 
	 * @param searchText
	 *            Text to search for
	 * @throws PDFException
	 */
	Vector findTextSimple(String searchText) throws PDFException {
		return getTextContent().findTextSimple(searchText);
	}

	/**
	 * Obtain a vector of annotations for this page
	 * 
	 * @return a list of Annotations
	 * @throws PDFException 
	 */
	@Override
	public Vector getAnnotations() throws PDFException {
		// The lazy load is synchronized so that two threads never load and assign the annotation
		// list twice; the clone below happens outside the lock.
		synchronized (this) {
			if (annotations == null) {
				annotations = loadAnnotations();
			}
		}
		// A clone goes to the caller, so adding or removing items in the returned vector leaves
		// the cached list unchanged; the annotation objects themselves are still shared.
		return (Vector) annotations.clone();
	}

	@Override
	public Rectangle2D getArtBox() {
		try {
			Rectangle2D artBox = RectangleUtil.toRectangle((PdfArray) pageDict.get("ArtBox"));
			if (artBox != null)
				return artBox;
		} catch (PDFException e) {
			// ignore exceptions
		}

		// Missing or unreadable ArtBox, BleedBox or TrimBox entries all fall back to the clipped
		// crop box.
		return cropBox;
	}

	@Override
	public Rectangle2D getBleedBox() {
		try {
			Rectangle2D bleedBox = RectangleUtil.toRectangle((PdfArray) pageDict.get("BleedBox"));
			if (bleedBox != null)
				return bleedBox;
		} catch (PDFException e) {
			// ignore exceptions
		}

		return cropBox;
	}

	@Override
	public Rectangle2D getTrimBox() {
		try {
			Rectangle2D trimbox = RectangleUtil.toRectangle((PdfArray) pageDict.get("TrimBox"));
			if (trimbox != null)
				return trimbox;
		} catch (PDFException e) {
			// ignore exceptions
		}

		return cropBox;
	}

	@Override
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	@Override
	public double getDisplayHeight() {
		return cropBox.getHeight();
	}

	@Override
	public double getDisplayWidth() {
		return cropBox.getWidth();
	}

	@Override
	public double getDisplayX() {
		return cropBox.getX();
	}
	
	/**
	 * Distance from the top of the media box to the top of the crop box,
	 * for the awt side where (0,0) is the upper-left corner of the page. 
	 */
	public double getDisplayY() {
		// Worked example: media box y=0, height 792 and crop box y=36, height 720 give 792 + 0 -
		// (36 + 720) = 36, so the crop box starts 36 units below the top of the media box.
		return mediaBox.getHeight() + mediaBox.getY() - (cropBox.getY() + cropBox.getHeight()); 
	}

	/**
	 * Renders the page into an image of the given width and height. If compact is
	 * true, the page is scaled uniformly to fit; otherwise it is stretched to the
	 * requested size.
	 */
	@Override
	public BufferedImage getImage(int w, int h, boolean compact) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		ContentStreamWriter csw = new ContentStreamWriter(img);

		csw.graphics.clipRect(0, 0, w, h);
		csw.graphics.setColor(Color.white);
		csw.graphics.fillRect(0, 0, w, h);

		AffineBox ab = getPageBox();
		double imageWidth = Math.abs(ab.size.getX());
		double imageHeight = Math.abs(ab.size.getY());

		// scale to fit requested image size
		if (compact) {
			// Uniform scale fits the whole page inside w x h: a 612 x 792 page in a 306 x 306
			// image gives min(0.5, 0.386) = 0.386, leaving blank space on the right.
			double scale = Math.min(w / imageWidth, h / imageHeight);
			csw.graphics.scale(scale, scale);
		} else {
			csw.graphics.scale(w / imageWidth, h / imageHeight);
		}

		// rotate, if necessary
		csw.graphics.transform(ab.transform);
		// The order of scale, then rotate, then shift by the crop offset matters, because each
		// step is applied in the space the step before it set up.
		csw.graphics.translate(-getDisplayX(), -getDisplayY());
		// paint
		paintPageContents(csw);
		paintAnnotations(csw, false, PDFRenderHints.isRenderComments(), true);
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) csw.graphics.create();
			g2d.transform(PdfUtil.getWatermarkTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int)PdfUtil.getPageWidth(this), (int)PdfUtil.getPageHeight(this));
		}
		
		csw.graphics.dispose();
		return (ImageUtil.convert(img));
	}

	@Override
	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	@Override
	public abstract int getPageIndex();

	/** The page's dictionary in the file. */
	public PdfDictionary getPageDictionary() {
		return pageDict;
	}

	@Override
	public int getPageRotation() {
		return rotation;
	}

	public TextContent getTextContent() throws PDFException {
		TextContent textObjectArray = (TextContent) textCache.get();

		if (textObjectArray == null) {

			// Errors are cleared first so that only problems raised while building this page's
			// contents make the text extraction fail.
			PDFErrorHandling.clearErrors();
			Vector contents = getContents();
			Vector errors = PDFErrorHandling.getErrors();

			// A page that rendered with errors throws here, and nothing is cached, so the next
			// call parses again.
			if (errors != null && errors.size() > 0) {
				throw new PDFException("Error getting text content for the page.");
			}

			Vector lbtos = new TextObjectCollector(getCropBox()).collect(contents);
			textObjectArray = new TextContent(lbtos);

			// These transforms flip the coordinates for java
			textObjectArray.setDisplayTransform(getDisplayTransform());
			textObjectArray.setFlipTransform(getFlipTransform());

			textCache = new SoftReference(textObjectArray);
		}

		return textObjectArray;
	}

	public void clearTextCache() {
		TextContent textObjectArray = (TextContent) textCache.get();
		if (textObjectArray != null) {
			textObjectArray.clear();
			textCache.clear();
		}
	}
	
	/**
	 * Returns the text contained within a given rectangle.
	 * 
	 * @param sel
	 *            The area to test
	 * @return the selected text, or null if there is none
	 * @throws PDFException
	 */
	@Override
	public TextSelection getTextInArea(Rectangle2D sel) throws PDFException {
		PermissionChecker.checkTextAccess(document); // throw exception if text is restricted
		
		TextSelectionImpl retVal = null;

		if (sel != null) {
			// This builds the same display transform as getDisplayTransform, so the selection
			// rectangle and the characters are compared in display coordinates.
			AffineTransform at = PdfUtil.getRotatedBox( Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight()).transform;

			at.translate( -getDisplayX(), -getDisplayY());
			at.concatenate(new AffineTransform(1, 0, 0, -1, 0, getMediaTop()));

			Vector contents = getContents();
			Vector lbtos = new TextObjectCollector(getCropBox()).collect(contents);

			if (lbtos == null || lbtos.size() == 0)
				return null;

			// add letters to sorted array which will keep then in position order
			if (lbtos != null) {
				// The TreeSet orders the characters it collects and drops duplicates according to
				// their own ordering.
				TreeSet textRow = new TreeSet();

				for (int i = 0; i < lbtos.size(); i++) {
					TextObject op = (TextObject) lbtos.get(i);
					op.addCharsInArea(textRow, sel, at);
				}
				
				if (textRow.size() > 0)
					retVal = new TextSelectionImpl(textRow);
			}
		}

		return retVal;
	}

	@Override
	public TextSelection getTextSelection(Rectangle2D selectionRect) throws PDFException {
		return getTextInArea(selectionRect);
	}

	@Override
	public TextSelection getTextWithCursors(Point2D startPoint, Point2D endPoint) throws PDFException {
		PermissionChecker.checkTextAccess(document); // throw exception if text is restricted
		
		TextContent textObjectArray = getTextContent();
		textObjectArray.setStartPoint(startPoint);
		textObjectArray.setEndPoint(endPoint);

		return textObjectArray.getSelection();
	}

	public AffineTransform getDisplayTransform() {
		AffineBox ab = getPageBox();
		// getPageBox returns a fresh AffineBox on each call, so changing its transform here does
		// not affect other callers.
		ab.transform.translate( -getDisplayX(), -getDisplayY());
		ab.transform.concatenate(new AffineTransform(1, 0, 0, -1, 0, getMediaTop()));
		return ab.transform;
	}

	private AffineTransform getFlipTransform() {
		return new AffineTransform(1, 0, 0, -1, 0, getMediaTop());
	}

	private AffineBox getPageBox() {
		return PdfUtil.getRotatedBox( Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight());
	}

	/**
	 * Accessor for text blocks on the page.
	 * 
	 * @throws PDFException
	 */
	public Vector getTextBlocks() throws PDFException {
		Vector operators = getContents();
		return new TextBlockBuilder(getCropBox()).build(operators, getPageIndex());
	}

	/***
	 * Read the tab order from the page.
	 */
	public String getTabbingOrder() {
		try {
			// get reading order from the page
			PdfObject obj = pageDict.get("Tabs");
			if (obj == null || !(obj instanceof PdfName)) {
				return null;
			}

			PdfName tabs = (PdfName) obj;
			return tabs.getValue();
		} catch (PDFException e) {
			DebugLog.log(e);
			return null;
		}
	}

	/* Paint a PDF page without annotations */
	@Override
	public void paintPage(Graphics2D g2d) {
		// draw the Contents
		AffineBox ab = getPageBox();
		int width = (int) Math.abs(ab.size.getX());
		int height = (int) Math.abs(ab.size.getY());

		// paint white background
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, width, height);

		// The caller's transform is saved so it can be restored after rotation and offset; the
		// two-argument paintPage below does not restore it.
		AffineTransform transform = g2d.getTransform();

		g2d.transform(ab.transform);
		g2d.translate(-getDisplayX(), -getDisplayY());

		paintPageContents(new ContentStreamWriter(g2d));
		
		if (document.getWatermark() != null) {
			Graphics2D g2dw = (Graphics2D) g2d.create();
			g2dw.transform(PdfUtil.getWatermarkTransform(this));
			document.getWatermark().drawWatermark(g2dw, 2, getPageIndex(), (int)PdfUtil.getPageWidth(this), (int)PdfUtil.getPageHeight(this));
		}
		
		// restore the caller's transform
		g2d.setTransform(transform);
	}

	@Override
	public void paintPage(Graphics2D g2d, boolean paintComments) {
		// draw the Contents
		AffineBox ab = getPageBox();
		int width = (int) Math.abs(ab.size.getX());
		int height = (int) Math.abs(ab.size.getY());

		// paint white background
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, width, height);
		
		// rotate, if necessary
		g2d.transform(ab.transform);
		g2d.translate(-getDisplayX(), -getDisplayY());
		
		// paint
		ContentStreamWriter writer = new ContentStreamWriter(g2d);
		paintPageContents(writer);
		if (paintComments) {
			paintAnnotations(writer, false, PDFRenderHints.isRenderComments(), true);
		}
	}

	@Override
	public void printPage(Graphics2D g2d, PageFormat pageFormat, PrintSettings printSettings) {

		double paperHeight = pageFormat.getHeight();
		double paperWidth = pageFormat.getWidth();

		double paperImageableHeight = pageFormat.getImageableHeight();
		double paperImageableWidth = pageFormat.getImageableWidth();
		double paperImageableX = pageFormat.getImageableX();
		double paperImageableY = pageFormat.getImageableY();

		Point2D bottomRight = new Point2D.Double(getDisplayWidth(), getDisplayHeight());
		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(getPageRotation()));
		bottomRight = transform.transform(bottomRight, null);
		double imageHeight = Math.abs(bottomRight.getY());
		double imageWidth = Math.abs(bottomRight.getX());

		// auto rotate the page
		if (printSettings.m_AutoRotate) {
			boolean rotate = false;
			// Auto-rotate turns the page a quarter turn when its orientation differs from the
			// printable area, for example a landscape page on portrait paper, and then swaps the
			// paper width/height and imageable x/y to match.
			if (pageFormat.getImageableHeight() > pageFormat.getImageableWidth()) {
				if (imageWidth > imageHeight) {
					rotate = true;
				}
			} else {
				if (imageHeight > imageWidth) {
					rotate = true;
				}
			}
			if (rotate) {
				g2d.rotate(- (Math.PI / 2.0));
				paperHeight = pageFormat.getWidth();
				paperWidth = pageFormat.getHeight();
				paperImageableHeight = pageFormat.getImageableWidth();
				paperImageableWidth = pageFormat.getImageableHeight();
				paperImageableX = pageFormat.getImageableY();
				paperImageableY = pageFormat.getImageableX();
				g2d.translate(-pageFormat.getHeight(), 0);
			}
		}

		// scale
		// fill 100% of the printable area
		double scale = 1;

		// Shrink applies only when the page is larger than the printable area and expand only when
		// it is smaller in both directions, so at most one of the two changes the scale.
		if (printSettings.m_ShrinkToMargins && (paperImageableHeight < imageHeight || paperImageableWidth < imageWidth)) {
			scale = Math.min(paperImageableHeight / imageHeight, paperImageableWidth / imageWidth);
			imageHeight = imageHeight * scale;
			imageWidth = imageWidth * scale;
			paperHeight = paperImageableHeight;
			paperWidth = paperImageableWidth;
		}

		if (printSettings.m_ExpandToMargins && paperImageableHeight > imageHeight && paperImageableWidth > imageWidth) {
			scale = Math.min(paperImageableHeight / imageHeight, paperImageableWidth / imageWidth);
			imageHeight = imageHeight * scale;
			imageWidth = imageWidth * scale;
			paperHeight = paperImageableHeight;
			paperWidth = paperImageableWidth;
		}

		// move to the top of the printable area
		if (printSettings.m_ShrinkToMargins || printSettings.m_ExpandToMargins) {
			g2d.translate(paperImageableX, paperImageableY);
		}

		// center in page
		if (printSettings.m_CenterInPage) {
			if (paperHeight > imageHeight) {
				g2d.translate(0, (paperHeight - imageHeight) / 2);
			}
			if (paperWidth > imageWidth) {
				g2d.translate((paperWidth - imageWidth) / 2, 0);
			}
		}

		g2d.rotate(Math.toRadians(getPageRotation()));
		g2d.scale(scale, scale);

		// The page corner is rotated by the opposite angle; a negative coordinate means the
		// rotation moved the page out of the positive quadrant, and the translate brings it back.
		Point2D bottombRight = new Point2D.Double(getDisplayWidth(), getDisplayHeight());
		transform = AffineTransform.getRotateInstance(-Math.toRadians(getPageRotation()));
		bottombRight = transform.transform(bottombRight, null);
		if (bottombRight.getX() < 0)
			g2d.translate(-getDisplayWidth(), 0);
		if (bottombRight.getY() < 0)
			g2d.translate(0, -getDisplayHeight());

		// The clip holds the output to the crop box size, so content outside the crop box is not
		// printed.
		g2d.clip(new Rectangle2D.Double(0, 0, getDisplayWidth(), getDisplayHeight()));
		g2d.translate(-getDisplayX(), -getDisplayY());

		ContentStreamWriter writer = new ContentStreamWriter(g2d);
		
		paintPageContents(writer);
		// When printing, annotations use print() and not paint(), and comments appear only if
		// rendering hints and print settings both allow them.
		paintAnnotations(writer, true, PDFRenderHints.isRenderComments() & printSettings.isPrintAnnotations(), true);
		if (document.getWatermark() != null) {
			Graphics2D g2dw = (Graphics2D) g2d.create();
			g2dw.transform(PdfUtil.getWatermarkTransform(this));
			document.getWatermark().drawWatermark(g2dw, 1, getPageIndex(), (int)PdfUtil.getPageWidth(this), (int)PdfUtil.getPageHeight(this));
		}
	}
	
	protected void addAnnotation(Vector annotsC, FormWidget formWidget) {
		annotsC.add(formWidget);	
	}

	public void paintAnnotations(ContentStreamWriter csw, boolean paintPrintAnnotationFlaggedOnly, boolean paintComments, boolean paintFormAnnotations) {
		try {
			Vector annots = getAnnotations();
			if (annots != null) {
				for (int i = 0; i < annots.size(); i++) {
					Annotation2 annot = (Annotation2) annots.get(i);
					
					// skip replies that are neither plain replies nor state changes
					try {
						// Replies that are neither plain replies nor state-model replies are
						// skipped; parents of plain and state replies are linked in linkReplies.
						if (annot.isReply() && !annot.isPlainReply() && annot.getDictionary().get("StateModel") == null)  {//$NON-NLS-1$
							continue;
						}
					} catch (PDFException e1) {
						e1.printStackTrace();
					}
					
					boolean paintAnnot = false;

					if (annot instanceof FormWidget) { // form fields
						paintAnnot = paintFormAnnotations;
					}  else { // comment annotations
						paintAnnot = paintComments;
					}

					if (paintAnnot) {
						Rectangle2D annotRectangle = annot instanceof FormWidget ? new Rectangle2D.Double() : annot.getPageBox();

						// Annotations paint in their own local space, so the graphics move to the
						// annotation's origin and back again after painting; a widget paints at its
						// rectangle in page space, so it is not moved.
						csw.graphics.translate(annotRectangle.getX(), annotRectangle.getY());
						// a comment paints at the scale of its view, and these graphics are in page units
						double viewScale = annot instanceof FormWidget || annot.getScale() <= 0 ? 1 : annot.getScale();
						csw.graphics.scale(1 / viewScale, 1 / viewScale);

						if (paintPrintAnnotationFlaggedOnly) {
							annot.print(csw.graphics);
						} else {
							annot.paint(csw.graphics);
						}

						// now we have to move back
						csw.graphics.scale(viewScale, viewScale);
						csw.graphics.translate(-annotRectangle.getX(), -annotRectangle.getY());
					}
				}
			}
		} catch (PDFException e) {
			// annotations that cannot be loaded are not painted
		}
	}

	/**
	 * Paints the page contents.
	 * 
	 * @param csw
	 */
	protected final void paintPageContents(ContentStreamWriter csw) {
		// This will smooth the image, must be above setClip
		csw.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());

		// Setup painting
		csw.graphics.setColor(Color.black);

		AffineTransform transform = csw.graphics.getTransform();

		// flip coord
		AffineTransform flip = new AffineTransform(1, 0, 0, -1, 0, getMediaTop());
		csw.graphics.transform(flip);

		// initialize the graphics state
		csw.initGraphicsState();

		Vector contents = null;
		try {
			contents = getContents();

			if (contents != null) {
				for (int i = 0; i < contents.size(); ++i) {
					((DrawOperator) contents.elementAt(i)).draw(csw);
				}

			}
		} catch (PDFException pdfe) {
			DebugLog.log(pdfe);
		} catch (Throwable e) {
			DebugLog.log(e);
		} finally {
			// reset state
			csw.graphics.setTransform(transform);
		}
	}

	/**
	 * Get an image of the page at a specified dpi.
	 * 
	 * @param dpi
	 * @return
	 * @throws PDFException
	 */
	public BufferedImage getImageForDpi(int dpi) throws PDFException {
		AffineBox ab = PdfUtil.getScaledRotatedBox(Math.toRadians(getPageRotation()), dpi / 72.0,
				getDisplayWidth(), getDisplayHeight());

		int width = (int) Math.abs(ab.size.getX());
		int height = (int) Math.abs(ab.size.getY());

		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		ContentStreamWriter csw = new ContentStreamWriter(
				img);

		// Unlike getImage, this image starts fully transparent, not white.
		csw.graphics.setColor(new Color(255, 255, 255, 0));
		csw.graphics.fillRect(0, 0, width, height);
		csw.graphics.clipRect(0, 0, width, height);
		csw.graphics.transform(ab.transform);
		csw.graphics.translate(-getDisplayX(), -getDisplayY());

		// Errors from painting are collected and turned into a PDFException after the image is
		// built, so a partly rendered page throws and does not return.
		PDFErrorHandling.clearErrors();
		paintPageContentsFiltered(csw);
		paintAnnotations(csw, false, PDFRenderHints.isRenderComments(), true);
		if (document.getWatermark() != null) {
			Graphics2D g2d = (Graphics2D) csw.graphics.create();
			g2d.transform(PdfUtil.getWatermarkTransform(this));
			document.getWatermark().drawWatermark(g2d, 0, getPageIndex(), (int)PdfUtil.getPageWidth(this), (int)PdfUtil.getPageHeight(this));
		}

		csw.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");

		return (ImageUtil.convert(img));
	}
	
	/**
	 * Same as paintPageContents, but skips NonImageOp operators.
	 * @param csw
	 */
	protected final void paintPageContentsFiltered(ContentStreamWriter csw) {
		// This will smooth the image, must be above setClip
		csw.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());

		// Setup painting
		csw.graphics.setColor(Color.black);

		AffineTransform transform = csw.graphics.getTransform();

		// flip coord
		AffineTransform flip = new AffineTransform(1, 0, 0, -1, 0, getMediaTop());
		csw.graphics.transform(flip);

		// initialize the graphics state
		csw.initGraphicsState();

		Vector contents = null;
		try {
			contents = getContents();

			if (contents != null) {
				for (int i = 0; i < contents.size(); ++i) {
					DrawOperator dp = (DrawOperator) contents.elementAt(i);
					// NonImageOp operators are skipped here; every other operator draws as in
					// paintPageContents.
					if (!(dp instanceof NonImageOp)){
						dp.draw(csw);
					}					
				}

			}
		} catch (PDFException pdfe) {
			DebugLog.log(pdfe);
		} catch (Throwable e) {
			DebugLog.log(e);
		} finally {
			// reset state
			csw.graphics.setTransform(transform);
		}
	}

	protected AcroFormImpl createAcroForm() throws PDFException {
		return new AcroFormImpl(document, document.getRenderContext());
	}

	private double getMediaTop() {
		return mediaBox.getHeight() + mediaBox.getY();
	}

	private void loadAnnotation(PdfArray annotsC, int i,
			Vector annotations, HashMap annotMapDict, HashMap dictMapAnnot, ElementContext resManager) throws PDFException {

		PdfDictionary annotDict = (PdfDictionary) annotsC.get(i);
		if (annotDict == null) {
			return;
		}
		
		AcroFormImpl acroForm = (AcroFormImpl) document.getAcroForm();

		PdfName subType = (PdfName) annotDict.getValue("Subtype");

		RenderContext renderContext = document.getRenderContext();

		// Annotation2.create handles the types it knows; widgets and popups come back null and are
		// handled by subtype below.
		Annotation2 annotation = Annotation2.create(annotDict, resManager, renderContext, getMediaTop());
		if (annotation != null) {
			annotations.add(annotation);
			dictMapAnnot.put(annotation, annotDict);
			annotMapDict.put(annotDict, annotation);
		} else if (subType != null) {
			if (subType.nameEquals("Widget")) {
				if (acroForm == null) {
					acroForm = createAcroForm();
					document.acroForm = acroForm;
				}
								
				Vector widgets = acroForm.getFieldList();
				// A widget is matched to its form field by the object and generation numbers of
				// its reference in the Annots array.
				PdfReference rect = (PdfReference) annotsC.getReference(i);
				FormWidget annot = null;
				for (int w = 0; annot == null && w < widgets.size(); ++w) {
					FormField2 widget = (FormField2) widgets.get(w);
					annot = FormField2.findWidget(widget, rect.getObjectNumber(), rect.getGeneration());
				}
			
				// A widget that no AcroForm field owns gets a new field built from its dictionary,
				// so it still appears and paints.
				if (annot == null) { //widget not found in acroform, create a Field and Widget from this Annotation
					if (DebugLog.isDebug()) {
						System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation" ); //$NON-NLS-1$ //$NON-NLS-2$
					}
					FormField2 field = acroForm.createField(acroForm.getResources(), (PdfReference)annotsC.getReference(i), resManager, renderContext);
					if (field != null && field.getWidgets().size() > 0) {
						annot = getWidgetAnnotation(field);
					} else {
						if (DebugLog.isDebug()) {
							System.out.println("Couldn't create Widget " + i ); //$NON-NLS-1$
						}
					}
				}
				if (annot != null) {
					annot.setPdfY(getMediaTop());
					addAnnotation(annotations, annot);
				}
			} else if (subType.nameEquals("Popup")) {
				// Popup annotations are intentionally not added as separate annotations.
				;
			} else {
				DebugLog.warn("Unknown annotation type:" + subType.getName()); //$NON-NLS-1$
			}
		} else { 
			DebugLog.warn("Couldn't add annotation index " + i + " in PDFPage.getAnnotations "); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		
	}

	protected FormWidget getWidgetAnnotation(FormField2 field) throws PDFException {
		FormWidget annot = (FormWidget) field.getWidgets().get(0);
		verifySignature(annot);
		return annot;
	}

	private void verifySignature(FormWidget annot) throws PDFException {
		if (annot == null || !(annot instanceof SignatureAnnotation)){
			return;
		}
		
		
		// A signature is verified against the full source content only when the field has been
		// signed; an IOException becomes a PDFException.
		if (((SignatureField2) annot.getField()).hasBeenSigned()) {
			try {
				((AcroFormImpl) document.getAcroForm()).verifySignature((SignatureField2)annot.getField(), new OffsetTokenReader(document.getSource().getContent()));
			} catch (IOException e) {
				throw new PDFException("Error reading content during digital signature verification."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Creates the annotations listed in the page's Annots array and fills the
	 * maps between annotations and their dictionaries.
	 * 
	 * @param annotations
	 * @param annotMapDict
	 * @param dictMapAnnot
	 * @throws PDFException 
	 */
	private void loadAnnotationDicts(final Vector annotations, final HashMap annotMapDict, final HashMap dictMapAnnot) throws PDFException {
			PdfObject annotsObj = pageDict.get("Annots");
			if (annotsObj != null && annotsObj instanceof PdfArray) {

				PdfArray annotsA = (PdfArray) annotsObj;
				ElementContext resManager = (ElementContext) document.getResourceManager();
			
				for (int i = 0; i < annotsA.size(); ++i) {
					// Each annotation loads on its own, so one bad entry is dropped and the rest
					// of the page's annotations still load.
					try {
						loadAnnotation(annotsA, i, annotations, annotMapDict, dictMapAnnot, resManager);
					} catch (PDFException e) {
						if (DebugLog.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
	}


	private void linkReplies(Vector annotations, HashMap annotMapDict, HashMap dictMapAnnot) throws PDFException {
		for (int i = 0; i < annotations.size(); ++i) {
			Annotation2 annot = (Annotation2) annotations.get(i);
			boolean reply = annot.isReply();

			if (reply == true) {
				PdfDictionary annotDict = (PdfDictionary) dictMapAnnot.get(annot);
				// get the replyTo Annotation
				PdfDictionary replyToDict = (PdfDictionary) annotDict.get("IRT");
				
				// The IRT dictionary is the map key, so a reply links only when its parent was
				// itself loaded as an annotation on this page.
				Annotation2 replyTo = (Annotation2) annotMapDict.get(replyToDict);

				if (replyTo != null) {
					if (annot.isPlainReply() == true) {
						replyTo.addReply(annot);
					} else {
						if (annot.getDictionary().get("StateModel") != null) { //$NON-NLS-1$
							PdfDictionary intentRepliedToDict = replyToDict;
							HashSet visited = new HashSet();
							// A state reply walks up the IRT chain past other state replies to the
							// annotation being reviewed; a dictionary that refers to itself ends
							// the walk.
							while (true && intentRepliedToDict.get("IRT") != null && (intentRepliedToDict.get("StateModel") != null)) { //$NON-NLS-1$
								if (intentRepliedToDict == (PdfDictionary)intentRepliedToDict.get("IRT") || !visited.add(intentRepliedToDict)) {
									break;
								}
								intentRepliedToDict = (PdfDictionary)intentRepliedToDict.get("IRT");
							}
							((Annotation2) annotMapDict.get(intentRepliedToDict)).addStateReply(annot.getDictionary().get("StateModel").getStringValue(), annot);
						} else {
							// a group member (/RT /Group) joins its head's group as the Group menu item joins it
							annot.setParentAnnotation(replyTo, true);
						}
					}
					annot.setInReplyTo(replyTo, !annot.isPlainReply() && !annot.isGrouped());
				}
			}
		}
	}

	protected Vector loadAnnotations() throws PDFException {
		// Suspend change tracking while loading; restored below.
		boolean setDirty = document.changeTracker.suspend();
		
		Vector annotations = new Vector();

		HashMap annotMapDict = new HashMap();
		HashMap dictMapAnnot = new HashMap();
		
		try {
			loadAnnotationDicts(annotations, annotMapDict, dictMapAnnot);
			linkReplies(annotations, annotMapDict, dictMapAnnot);
		} finally {
			document.changeTracker.restore(setDirty);
		}
		
		return annotations;
	}

	/**
	 * Returns the text lines of the page.
	 * 
	 * @return
	 * @throws PDFException
	 */
	Vector getTextLineList() throws PDFException {
		return getTextContent().getTextLines(getPageIndex());
	}

	/**
	 * Transformed text objects without additional sorting.
	 * 
	 * @return the objects, or null if the page has no text
	 * @throws PDFException
	 */
	Vector getTransformedTextObjects() throws PDFException {
		PDFErrorHandling.clearErrors();
		Vector contents = getContents();
		Vector lbtos = new TextObjectCollector(getCropBox()).collect(contents);

		// Null is returned for a page with no text objects before any error check happens.
		if (lbtos == null || lbtos.size() == 0)
			return null;

		Vector errors = PDFErrorHandling.getErrors();

		if (errors != null && errors.size() > 0) {
			throw new PDFException("Error getting text content for the page.");
		}

		Vector retVal = new Vector();
		AffineTransform at = getPageBox().transform;
		at.translate( -getDisplayX(), -getDisplayY());
		at.concatenate(new AffineTransform(1, 0, 0, -1, 0, getMediaTop()));

		for (int i = 0; i < lbtos.size(); i++) {
			Object op = lbtos.get(i);
			if (op instanceof TextObject) {
				((TextObject) op).addTransformed(retVal, at);
			}
		}
		return retVal;
	}

	/**
	 * Returns the page's draw operators, cached in a soft reference.
	 * 
	 * @return
	 * @throws PDFException
	 */
	public synchronized Vector getContents() throws PDFException {
		Vector operators = (Vector) contentsCache.get();

		if (operators == null) {
			operators = createPageContents();
			// A soft reference lets the parsed operators be reclaimed under memory pressure; the
			// next call simply parses the page again.
			contentsCache = new SoftReference(operators);
		}

		return operators;
	}

	/**
	 * Parses the page's content stream(s) into draw operators. On failure the
	 * returned operators paint an error message instead.
	 * 
	 * @throws PDFException
	 */
	protected Vector createPageContents() throws PDFException {

		ContentParser contentParser = createContentParser();

		ContentStream contentStream = null;

		// The contents are either an array of streams or a single stream.
		PdfObject contents = pageDict.get("Contents");
		// Only a non-empty array takes this branch; an empty array, a missing entry or any other
		// type leaves contentStream null, and the page parses to whatever operators the parser
		// holds with nothing fed to it.
		if (contents instanceof PdfArray && ((PdfArray) contents).size() > 0) {

			Vector pdfContentsStream = new Vector();
			PdfArray cArray = (PdfArray) contents;

			for (int i = 0; i < cArray.size(); i++) {
				pdfContentsStream.addElement(cArray.get(i));
			}
			contentStream = new ContentStream(new MultiStreamInput(cArray));
		} else if (contents instanceof PdfStreamObject) {
			contentStream = new ContentStream(((PdfStreamObject) contents).getInputStream());

			if (DebugLog.isContentDebug()) {
				PdfReference streamRef = ((PdfStreamObject) contents).getReference();
				System.out.println("***** Start Stream " + streamRef.toString() + " *****"); //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println(new String(((PdfStreamObject) contents).getData()));
			}
		}
		try {
			if (contentStream != null) {
				contentParser.parse(contentStream);
				contentStream.close();
			}

			// add the evaluation watermark
			if (DebugLog.isEvaluation()) {
				Vector operators = contentParser.getOperators();
				// Evaluation mode puts a BeginText at the start and a RestoreState at the end of
				// the operator list, then appends the watermark operators.
				operators.insertElementAt(new BeginText(), 0);
				operators.add(new RestoreState());

				addWatermarks(operators);
			}
		} catch (Throwable e) {
			// malformed page or failure during content stream processing
			PDFErrorHandling.addError(e, "Error Rendering Page: " + getPageIndex());
			if (contentStream != null) {
				try {
					contentStream.close();
				} catch (Throwable t) {
					// ignore
				}
			}

			// build an array of drawop to paint an error message
			int x = (int) (getMediaBox().getWidth() / 2);
			int y = (int) (getMediaBox().getHeight() / 2);
			Vector operators = new Vector();
			DrawString dop = new DrawString("Error Rendering Page", x, y, headingFont, ColorValue.DEFAULT, 0);
			operators.add(dop);
			if (e instanceof OutOfMemoryError) {
				dop = new DrawString("Out Of Memory", x, y - 24, textFont, ColorValue.DEFAULT, 0);
				operators.add(dop);
			} else {
				if (e.getMessage() != null) {
					dop = new DrawString(e.getMessage(), x, y - 24, textFont, ColorValue.DEFAULT, 0);
					operators.add(dop);
				}
			}
			return operators;
		}
		return contentParser.getOperators();
	}

	/**
	 * Parses a stream object into a Vector of draw operators.
	 * 
	 * @param stream
	 * @return
	 * @throws PDFException
	 */
	protected Vector renderStreamObject(PdfStreamObject stream) throws PDFException {
		ContentParser contentParser = createContentParser();
		ContentStream contentStream = new ContentStream(stream.getInputStream());
		try {
			contentParser.parse(contentStream);
		} finally {
			try {
				contentStream.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return contentParser.getOperators();
	}

	protected ContentParser createContentParser() {
		return new ContentParser(resources, (ElementContext) document.getResourceManager(), pageDict);
	}

	protected void addWatermarks(Vector operators) {
		
		if (ProductInfo.isPdfStudio()){
			operators.add(new MarkedContentTag("WI5dtTmiNf"));
		}

		// Watermark sizes scale from a 612 x 792 page: a 1224 x 792 crop box gives scaleX 2, so
		// the title becomes 72 * 2 = 144 points.
		double scaleX = cropBox.getWidth() / 612;
		double scaleY = cropBox.getHeight() / 792;

		// large diagonal text across the page
		double fontSize = 72 * Math.max(scaleX, scaleY);
		Rectangle2D bounds = AwtFonts.getFont((float) fontSize).getStringBounds("Example Software", new FontRenderContext(null, true, true));
		// This is the width of the text box turned 45 degrees: with w and h as the box's sides,
		// w/sqrt(2) + h/sqrt(2).
		double textWidth = Math.sqrt(bounds.getWidth() * bounds.getWidth() / 2.0) + Math.sqrt(bounds.getHeight() * bounds.getHeight() / 2.0);
		
		double x = (cropBox.getWidth() - textWidth) / 2 + Math.sqrt(bounds.getHeight() * bounds.getHeight() / 2.0) - 10.0 * scaleX + cropBox.getX();
		double y = (cropBox.getHeight() - textWidth) / 2 + 10.0 * scaleY + cropBox.getY();

		DrawString ff = new DrawString("Example Software", x, y, titleFont.deriveFont((float) fontSize), new ColorValue(0.85f,
				0.85f, 0.85f), 2);
		ff.setRotation(-45);
		operators.add(ff);

		// evaluation notice near the top of the page
		double noticeFontSize = 12 * Math.max(scaleX, scaleY);
		bounds = AwtFonts.getFont((float) noticeFontSize).getStringBounds(watermarkText, new FontRenderContext(null, true, true));

		x = (cropBox.getWidth() - bounds.getWidth()) / 2 + cropBox.getX();
		y = cropBox.getHeight() - 20.0 * scaleY + cropBox.getY();

		operators.add(new DrawString(watermarkText, x, y, titleFont.deriveFont((float) noticeFontSize), new ColorValue(0, 0.17f, 0.65f),
				2));

		if (ProductInfo.isPdfStudio()) {
			// For PdfStudio a SaveState closes the list, after the marked-content tag that was
			// added first.
			SaveState restoreState = new SaveState();
			operators.add(restoreState);
		}
	}

	
	/**
	 * Sets the start of a text selection.
	 * 
	 * @param cpto  A Point2D with the selection start
     *            
     * @return the page text with the start point set, or null on error
	 */
	public TextContent getTextStartingAt(Point2D cpto) {

		TextContent textObjectArray;
		try {
			textObjectArray = getTextContent();
		} catch (PDFException e) {
			return null;
		}
		textObjectArray.setStartPoint(cpto);

		return textObjectArray; // return null on error
	}

	/**
	 * Sets the end of a text selection.
	 * 
	 * @param cpfrom
	 *            A Point2D with the selection end
	 * 
	 * @return the page text with the end point set, or null on error
	 */
	public TextContent getTextEndingAt(Point2D cpfrom) {

		TextContent to;
		try {
			to = getTextContent();
		} catch (PDFException e) {
			return null;
		}
		to.setEndPoint(cpfrom);

		return to;
	}

	/**
	 * Get all the text of the page.
	 */
	@Override
	public String getText() throws PDFException {
		PermissionChecker.checkTextAccess(document);// throw exception if text is restricted

		return getTextContent().getText();
	}

	/**
	 * Obtain a TextBuilder for the current contents of the page.
	 * 
	 * @return TextBuilder on current rendering
	 * @throws PDFException 
	 */
	public TextBuilder getTextBuilder() throws PDFException {
		return new TextBuilder(this);
	}
	
	public BaseDocument getDocument(){
		return document;
	}

	public TriggerActions getTriggerActions() {
		return triggerActions;
	}

	public FormField createFormField(String fieldType, String formName, Rectangle2D location) throws PDFException {
		return null;
	}

	/**
	 * Retrieves the named resource object from the page resources
	 * @param res
	 * @return
	 * @throws PDFException
	 */
	public PdfObject getResourceObject(String res) throws PDFException {
		return resources.getResource(res);
	}

	public boolean hasText() throws PDFException {
		return PdfUtil.isNotEmpty((Object) getTextContent().getText());
	}
}
