package com.solvalio.pdf.document;

import com.solvalio.document.annotation.AnnotationReference;
import com.solvalio.document.content.AnnotationPainter;
import com.solvalio.document.content.AnnotationUpdater;
import com.solvalio.document.content.BmpWriter;
import com.solvalio.document.content.ContentStream;
import com.solvalio.document.content.GradientPattern;
import com.solvalio.document.content.ImageInfo;
import com.solvalio.document.content.ImageSource;
import com.solvalio.document.content.JpegWriter;
import com.solvalio.document.content.LayerContentPage;
import com.solvalio.document.content.PngWriter;
import com.solvalio.document.content.TiffWriter;
import com.solvalio.document.ocr.OcrEngine;
import com.solvalio.document.ocr.OcrParams;
import com.solvalio.xml.AnnotationType;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.annotations.widgets.WidgetGroup;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.imaging.ImageUtil;
import com.solvalio.pdf.objects.DirectReference;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.LayerImpl;
import com.solvalio.pdf.util.PageLabels;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.RectangleUtil;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.render.text.TextObjectCollector;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.xref.PdfLexer;
import com.solvalio.pdfViewer.ui.fonts.AwtFonts;
import com.solvalio.pdfViewer.document.AbstractPage;
import com.solvalio.pdfViewer.document.PageContext;
import com.solvalio.pdfViewer.fonts.encoding.DingbatsEncoder;
import com.solvalio.pdfViewer.fonts.encoding.EncodedRun;
import com.solvalio.pdfViewer.fonts.encoding.StandardEncoder;
import com.solvalio.pdfViewer.fonts.encoding.SymbolEncoder;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;
import com.solvalio.debug.DebugLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.text.Bidi;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Represents a page in a PDF Document. A page is a container for PDF Content:
 * text and drawing operators; image data and annotations.
 */
public class Page extends AbstractPage {

	public static final int MODE_NONE = 0;

	public static final int MODE_TWO = 2;

	public static final int MODE_ONE = 1;

	/**
	 * Page transform matrix.
	 */
	private AffineTransform pageTransform;

	/**
	 * Content stream for page.
	 */
	protected ContentStream contentStream;

	/**
	 * Defines the flag which determines whether events are fired to document
	 * listeners or not.
	 */
	private boolean eventsEnabled = true;

	/**
	 * A list of each gradient fill.
	 */
	private Vector gradientPatterns;

	/**
	 * Painter handed to form widgets, created on first use.
	 */
	private AnnotationPainter annotationPainter;

	/**
	 * Parent document of page.
	 */
	PdfDocument document2;

	/**
	 * Font used for OCR text.
	 */
	private static final Font ocrFont = new Font("sansserif", Font.PLAIN,
			1);

	/**
	 * Construct a new empty page of the given size.
	 * 
	 * @param doc
	 *            The <code>PdfDocument</code> this page belongs to.
	 * @param width
	 *            The page width.
	 * @param height
	 *            The page height.
	 * @throws PDFException
	 *             If the page dictionary can not be created.
	 */
	protected Page(PdfDocument doc, double width, double height)
			throws PDFException {
		super(doc);

		document2 = doc;

		// A new page has equal media and crop boxes with origin 0 and no rotation.
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);
		rotation = 0;

		// create page dictionary
		pageDict = new PdfDictionary();

		// create resource namer
		resources = ((ElementContext) doc.getResourceManager()).createResources(
				(AppearanceContext) null, (PdfDictionary) null);

		PdfArray ary = new PdfArray();
		// Box values are cast to int for the dictionary, so a width of 595.5 is written as 595.
		ary.add(new PdfInteger((int) mediaBox.getX()));
		ary.add(new PdfInteger((int) mediaBox.getY()));
		ary.add(new PdfInteger((int) mediaBox.getWidth()));
		ary.add(new PdfInteger((int) mediaBox.getHeight()));
		pageDict.set("MediaBox", ary);

		ary = new PdfArray();
		ary.add(new PdfInteger((int) cropBox.getX()));
		ary.add(new PdfInteger((int) cropBox.getY()));
		ary.add(new PdfInteger((int) cropBox.getWidth()));
		ary.add(new PdfInteger((int) cropBox.getHeight()));
		pageDict.set("CropBox", ary);

		pageDict.set("Type", new PdfName("Page"));
	}

	/**
	 * Construct a page from an existing page dictionary.
	 * 
	 * @param doc
	 *            Pdf document.
	 * @param pageDict
	 *            Page dictionary.
	 * @throws PDFException
	 *             If the page dictionary is invalid.
	 */
	Page(PdfDocument doc, PdfDictionary pageDict, PageContext r)
			throws PDFException {
		super(doc, pageDict, r);
		document2 = doc;
	}

	/**
	 * Add an annotation object to the page.
	 * 
	 * @param annot
	 *            The annotation to add to this Page.
	 * @throws PDFException
	 *             If the Annotation is not valid.
	 * 
	 * @see #getAnnotations()
	 */
	public void addAnnotation(Annotation annot) throws PDFException {
		attachAnnotation(annot, true);
	}

	/**
	 * Draws the specified image file, and concatenates the transform `xform'
	 * and user space before drawing.
	 * 
	 * @param imageFile
	 *            The image file to draw.
	 * @param posX
	 *            x position of the image.
	 * @param posY
	 *            y position of the image.
	 * @param xform
	 *            An affine transform to apply to this Page.
	 * @throws PDFException
	 *             If there is an error in drawing the image.
	 * @throws IOException
	 *             If the image file can not be read.
	 */
	public void drawImageFile(File imageFile, int posX, int posY,
			AffineTransform xform) throws PDFException, IOException {
		// ensure we can modify the document
		PermissionChecker.checkContentEdit(document2);

		// locate or create an image resource
		ImageSource isrc = ImageSource.create(imageFile);
		PdfReference isref = document2.getXref()
				.addObject(isrc);
		String imgResourceName = resources.addXObject(pageDict, isref);

		// create page content
		ContentStream content = getContentStream();

		// render page content
		content.append("q\n");

		// set transform
		AffineTransform transform = new AffineTransform(getPageTransform());
		if (xform != null) {
			transform.concatenate(xform);
		}
		transform.translate(posX, posY);

		// The image XObject fills the unit square, so these two steps stretch it to its pixel size
		// and flip it upright in the y-down drawing space. For a 200 x 100 image at (10, 20), the
		// unit corner (0, 0) lands at (10, 120) and (0, 1) at (10, 20), so the image's top edge
		// sits at y 20.
		transform.translate(0, isrc.getImageHeight());
		transform.scale(isrc.getImageWidth(), -isrc.getImageHeight());
		content.writeTransform(transform, " cm");

		content.append(new StringBuffer("/").append(imgResourceName).append(
				" Do\nQ\n").toString());

		// Invalidate the contents cache
		invalidate();
	}

	/**
	 * Create and add a SignatureField to this page. If the document does not
	 * already have an AcroForm object it will be automatically added.
	 * 
	 * @param name
	 *            The Name for the field.
	 * @param bounds
	 *            The bounds on the page in PDF Coordinates.
	 * 
	 * @return The new SignatureField object.
	 * 
	 * @throws PDFException
	 */
	public SignatureField addSignatureField(String name, Rectangle2D bounds)
			throws PDFException {
		PermissionChecker.checkFormEdit(document2);

		AcroFormImpl af = (AcroFormImpl) document2.getAcroForm();
		if (af == null)
			af = document2.createAcroForm();

		SignatureField2 sf2 = SignatureField2.create(af, null, null,
				name, bounds, getPageTop(), getPageRotation());

		// Only the first widget is placed on this page, with its y set from the page top first.
		if (sf2.getWidgets() != null && sf2.getWidgets().size() > 0) {
			FormWidget wa = (FormWidget) sf2.getWidgets().get(0);
			wa.setPdfY(getPageTop());
			attachAnnotation(wa, true);
		}

		return sf2;
	}

	/**
	 * Draws an affine transformed source page to this page instance. The page
	 * to draw is scaled by 'sx' and 'sy' and offset by 'x' and 'y'.
	 * 
	 * @param sourcePage
	 *            The page to draw onto this page.
	 * @param x
	 *            The x offset when drawing the page.
	 * @param y
	 *            The y offset when drawing the page.
	 * @param sx
	 *            The x scale of the page during rendering.
	 * @param sy
	 *            The y scale of the page during rendering.
	 * 
	 * @throws PDFException
	 */
	public void drawPage(Page sourcePage, double x, double y, double sx,
			double sy) throws PDFException {
		drawPageLayer(sourcePage, x, y, sx, sy, null);
	}

	public void drawPageLayer(Page sourcePage, double x, double y, double sx,
			double sy, Layer layer) throws PDFException {
		// locate the page content stream
		PdfArray srcPageContents = sourcePage.getContentsOrNull();
		// A source page without contents draws nothing; no layer check or resource merge happens.
		if (srcPageContents == null || srcPageContents.size() <= 0)
			return;

		// validate layers
		if (layer != null && !containsLayer(layer))
			throw new IllegalArgumentException(
					"Invalid layer: Layer is not from target document");

		// extract source page resources dictionary
		Hashtable srcResNames = loadResources((PdfDictionary) sourcePage.pageDict
				.get("Resources"));

		// get the target content stream
		ContentStream content = getContentStream();

		// get the layer content stream
		if (layer != null) {
			// With a layer, a LayerContentPage dictionary tagged with the layer's OC entry is added as a
			// form and invoked from this page's stream. content then switches to the layer page's
			// stream, so the source page ends up inside the form.
			Page page = new LayerContentPage(document2, this, mediaBox);

			// get source page content stream
			PdfDictionary layerPageDict = page.getPageDictionary();
			layerPageDict.set("OC", ((LayerImpl) layer).getDictionary());
			PdfReference layerRef = document2.getXref().addObject(
					layerPageDict);

			// use xref layer content stream
			String layerResName = resources.addForm(pageDict,
					layerRef);
			content.drawForm(layerResName);
			content = page.getContentStream();
		}

		// render page content
		content.append("\nq\n0 g\n");
		// q and 0 g before the transform give the source content a saved state and a black fill to
		// start from. The closing Q below restores this page's state.
		content.writeTransform(computeTransform(this, sourcePage, x, y, sx, sy), " cm");
		appendContentStreams(srcPageContents, content, srcResNames);
		content.append("\nQ\n");
	}

	/**
	 * Copy the contents of the stream into the target.
	 * 
	 * @param srcPageContents
	 * @param target
	 * @param srcResNames
	 * @throws PDFException
	 */
	private void appendContentStreams(PdfArray srcPageContents,
			ContentStream target, Hashtable srcResNames) throws PDFException {
		// A single space is inserted between two streams only when the previous one ended on a
		// non-whitespace byte. Without it, the last token of one stream and the first of the next
		// could run together, e.g. "Q" followed by "q" would read as "Qq". Streams that translate
		// to no bytes are skipped and leave the flag as it was.
		boolean separated = false;
		for (int idx = 0; idx < srcPageContents.size(); idx++) {
			if (separated) {
				target.append(" ");
			}

			// get translated content streams
			PdfStreamObject so = (PdfStreamObject) srcPageContents.get(idx);
			// srcResNames is null when this page adopted the source resources unchanged (see
			// loadResources). Otherwise it renames the source's resources to the names merged into
			// this page.
			byte ba[] = AppearanceContext.translateContent(
					srcResNames, so);
			if (ba.length > 0) {
				target.appendBytes(ba);
				separated = !PdfLexer.isWhitespace(ba[ba.length - 1]);
			}
		}
	}

	private boolean containsLayer(Layer l) {
		for (int i = 0; i < document.getLayerCount(); ++i) {
			// Layers are matched by identity, so an equal layer object from another document
			// fails.
			if (l == document.getLayer(i))
				return true;
		}
		return false;
	}

	/**
	 * Copy the annotation to this page.
	 * 
	 * @param annot
	 *            The Annotation to import into the page.
	 * @throws PDFException
	 */
	public Annotation importAnnotation(Annotation annot) throws PDFException {
		Annotation2 aa = (Annotation2) annot;

		// A duplicate is attached, since attachAnnotation rejects a dictionary that already has a
		// page.
		Annotation2 an = aa.duplicate();
		attachAnnotation(an, true);
		return an;
	}

	/**
	 * Copies the annotations of the source page, except widgets, to this page
	 * and uses the display transforms of both pages to position them.
	 * 
	 * @param sourcePage
	 *            The page to copy annotations from.
	 * @throws PDFException
	 */
	public void paintPageContentsFiltered(Page sourcePage) throws PDFException {
		// Source annotations are pointed at the source page dictionary and their appearances
		// rebuilt before anything is copied.
		sourcePage.attachPageToAnnotations(sourcePage.pageDict);
		Vector anots = sourcePage.getAnnotations();

		// bks maps a source annotation's reference to the reference of its copy on this page.
		// transformCopy receives the map and may add entries for related objects. An annotation
		// whose reference is already present reuses that copied dictionary instead of being copied
		// again.
		Hashtable bks = new Hashtable();

		// Java's % keeps the sign, so a source at 90 and a target at 0 give -90, not 270.
		int rotation = (getPageRotation() - sourcePage.getPageRotation()) % 360;

		// trans maps source display coordinates to target ones: first the source display
		// transform, then the inverse of this page's.
		AffineTransform trans = getDisplayTransform();
		try {
			trans = trans.createInverse();
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
		}
		trans.concatenate(sourcePage.getDisplayTransform());

		for (int idx = 0; idx < anots.size(); idx++) {
			Annotation2 annot = (Annotation2) anots.get(idx);

			if (annot instanceof Widget)
				continue;

			PdfReference existingRef = (PdfReference) bks.get(annot.getDictionary().getReference());
			if (existingRef == null) {
				Annotation2 an = annot.transformCopy(bks, trans, rotation,
						getPageTop());
				attachAnnotation(an, true);
				bks.put(annot.getDictionary().getReference(), an.getDictionary().getReference());
			} else {
				PdfDictionary ax = (PdfDictionary) existingRef.resolve();

				// remove optional content
				ax.remove("A");
				ax.remove("AA");
				ax.remove("Dest");

				// update location
				Annotation2.transformDictionary(ax, trans, rotation);

				// import annotation
				Annotation2 an = Annotation2.fromDictionary(ax,
						annot.getElementContext(), null, getPageTop());
				attachAnnotation(an, true);
				bks.put(annot.getDictionary().getReference(), an.getDictionary().getReference());
			}
		}
	}

	/**
	 * Return an appropriate Graphics2D to use when drawing to this Page.
	 * 
	 * @return The appropriate graphics object to use for drawing.
	 * @throws PDFException
	 */
	public Graphics2D createGraphics() throws PDFException {
		return new PageGraphics(this, getContentStream());
	}

	/**
	 * Return an appropriate Graphics2D to use when drawing to this Page under
	 * the control of an optional content group
	 * 
	 * @param lyr
	 *            The Layer corresponding to the optional content group
	 * @return The appropriate graphics object to use for drawing.
	 * @throws PDFException
	 */
	public Graphics2D createLayerGraphics(Layer lyr) throws PDFException {
		Page page = new LayerContentPage(document2, this, mediaBox);

		// get source page content stream
		PdfDictionary layerPageDict = page.getPageDictionary();
		layerPageDict.set("OC", ((LayerImpl) lyr).getDictionary());
		PdfReference layerRef = document2.getXref()
				.addObject(layerPageDict);

		// use xref layer content stream
		String layerResName = resources.addForm(pageDict,
				layerRef);
		// The form is invoked at the current end of this page's stream. The returned graphics
		// write into the layer page, so its drawings appear at the position of that call.
		getContentStream().drawForm(layerResName);

		// render.
		return new PageGraphics(page, page.getContentStream());
	}

	/**
	 * Removes all annotations other than widgets, link and popup annotations
	 * from the page.
	 * 
	 * @throws PDFException
	 */
	public void flattenAnnotations() throws PDFException {
		PermissionChecker.checkAnnotationEdit(document2);

		getAnnotations();

		int removedCount = 0;
		// Annotations are only removed here; nothing is drawn into the content.
		for (int idx = 0; idx < annotations.size(); idx++) {
			Annotation2 annot = (Annotation2) annotations.get(idx);

			if (annot instanceof FormWidget || annot instanceof WidgetGroup
					|| annot instanceof LinkAnnotation || annot instanceof PopupAnnotation)
				continue;

			removeAnnotationEntry(annot);
			annotations.remove(idx);

			// remove popups
			if (annot.getPopup() != null) {
				removeAnnotationDictionary(annot.getPopup().getDictionary());
			}
			// Stepping back keeps idx on the element that moved into the removed slot.
			idx--;

			removedCount++;
		}

		if (removedCount > 0) {
			// Annotations on page changed
			fireEvent(new DocumentEvent(document2,
					9, document2.indexOf(this)));
		}
	}

	/**
	 * Draws the specified image.
	 * 
	 * @param image
	 *            the image to draw.
	 * @param x
	 *            the x position of the image.
	 * @param y
	 *            the y position of the image.
	 * @param c
	 *            a background color, or null.
	 * @param xform
	 *            the transformation to apply to this Page.
	 * @param params
	 *            image options.
	 */
	public void drawImage(Image image, int x, int y, Color c,
			AffineTransform xform, ImageOptions params)
			throws PDFException {
		this.drawImage(image, x, y, 0, 0, c, xform, params);
	}

	/**
	 * Draws the specified image.
	 * <p>
	 * The image is drawn into the rectangle starting in x, y and spanning width
	 * and height; a width or height that is not positive is replaced with the
	 * image's own.
	 * <p>
	 * The rectangle containing the image is then subject to transformations
	 * using the affine transformation in xform.
	 * <p>
	 * If `c' is not null, the rectangle is first filled with it.
	 * 
	 * @param image
	 *            The image to draw.
	 * @param x
	 *            The x position of the image.
	 * @param y
	 *            The y position of the image.
	 * @param width
	 *            The target width of the image.
	 * @param height
	 *            The target height of the image.
	 * @param c
	 *            a background color, or null.
	 * @param xform
	 *            The transformation to apply to this Page.
	 * @param params
	 *            image options.
	 * @throws PDFException
	 *             If there is any error drawing the image.
	 */
	public void drawImage(Image image, int x, int y, int width, int height,
			Color c, AffineTransform xform, ImageOptions params)
			throws PDFException {
		this.drawImage(image, x, y, width, height, c, xform, params, null);
	}

	/**
	 * Draws the specified image.
	 * <p>
	 * The image is drawn into the rectangle starting in x, y and spanning width
	 * and height; a width or height that is not positive is replaced with the
	 * image's own.
	 * <p>
	 * The rectangle containing the image is then subject to transformations
	 * using the affine transformation in xform.
	 * <p>
	 * If `c' is not null, the rectangle is first filled with it.
	 * 
	 * @param image
	 *            The image to draw.
	 * @param x
	 *            The x position of the image.
	 * @param y
	 *            The y position of the image.
	 * @param width
	 *            The target width of the image.
	 * @param height
	 *            The target height of the image.
	 * @param c
	 *            a background color, or null.
	 * @param xform
	 *            The transformation to apply to this Page.
	 * @param params
	 *            image options.
	 * @param opacity
	 *            Simple Alpha opacity value.
	 * @throws PDFException
	 *             If there is any error drawing the image.
	 */
	public void drawImage(Image image, int x, int y, int width, int height,
			Color c, AffineTransform xform, ImageOptions params, Float opacity)
			throws PDFException {
		// ensure we can modify the document
		PermissionChecker.checkContentEdit(document2);

		// locate or create an image resource
		ImageInfo imgInfo = getImageInfo(image, params);

		// Non-positive sizes fall back to the image's pixel size from its XObject Width and
		// Height, so 0 means natural size.
		if (width <= 0)
			width = imgInfo.width;

		if (height <= 0)
			height = imgInfo.height;

		// acquire content stream
		ContentStream content = getContentStream();

		// render page content
		content.append("q\n");

		// set background
		if (c != null) {
			// The background is written inside the same q...Q pair with the same xform, and before
			// the cm below, so it covers the rectangle the image will fill.
			fillShape(new Rectangle2D.Double(x, y, width, height), c, 0, 0,
					xform);
		}

		// set transform
		AffineTransform transform = new AffineTransform(getPageTransform());
		if (xform != null) {
			transform.concatenate(xform);
		}
		transform.translate(x, y);

		// Same unit-square mapping as drawImageFile, with the target size. A 640 x 480 image drawn
		// at (0, 0) with width 320 and height 240 covers (0, 0) to (320, 240) in drawing space.
		transform.translate(0, height);
		transform.scale(width, -height);
		content.writeTransform(transform, " cm");

		// One opacity value is used for both fill and stroke alpha, and the whole page is marked
		// as a transparency group.
		if (opacity != null) {
			// apply transparency
			content.append("/");
			content.append(createTransparencyGroup(opacity, opacity.doubleValue(),
					null));
			content.append(" gs\n");
		}

		// draw contents
		content.append(new StringBuffer("/").append(imgInfo.name)
				.append(" Do\nQ\n").toString());

		// Invalidate the contents cache
		invalidate();
	}// drawImage

	/**
	 * Draws the specified string with the given font and paint.
	 * <p>
	 * The first character of the string is placed at coordinates (x, y) in
	 * user-space. The transform xform is concatenated before drawing.
	 * 
	 * @param s
	 *            The String to draw.
	 * @param x
	 *            The x offset location of the first character of the string.
	 * @param y
	 *            The y offset location of the first character of the string.
	 * @param xform
	 *            The xform to apply to the context's CTM.
	 * @throws PDFException
	 *             If there is a problem drawing the text.
	 */
	public void drawText(String s, Font f, Paint p, double x, double y,
			AffineTransform xform) throws PDFException {
		PermissionChecker.checkContentEdit(document2);

		// create page content
		ContentStream content = getContentStream();

		// get font
		String fontRes = getFontResourceName(f, true);
		if (fontRes == null) {
			// draw the text as outlines when there is no font resource
			GlyphVector gv = f
					.createGlyphVector(new FontRenderContext(xform, true, true),
							s);
			fillShape(gv.getOutline((float) x, (float) y),
							p, 0, 0, xform);
			invalidate();
			return;
		}// if
		else if ("ZapfDingbats".equalsIgnoreCase(f.getName())
				|| "Symbol".equalsIgnoreCase(f.getName())) {
			TextEncoder enc = null;
			if ("Symbol".equalsIgnoreCase(f.getName()))
				enc = new SymbolEncoder();
			else
				enc = new DingbatsEncoder();

			// If the symbol encoder cannot encode the string, its raw bytes are written instead,
			// still marked symbolic.
			byte[] sb = enc.encode(s, true);
			if (sb != null)
				writeTextRun(content, f, fontRes, p, x, y, xform, sb, true);
			else
				writeTextRun(content, f, fontRes, p, x, y, xform, PdfEncoding
						.toBytes(s), true);

			invalidate();
			return;
		}// else if

		// write text
		byte[] sb = StandardEncoder.getInstance().encode(s, true);
		if (sb != null) {
			writeTextRun(content, f, fontRes, p, x, y, xform, sb, false);
		} else {
			FontRenderContext frc = new FontRenderContext(xform, true, true);

			GlyphVector gv;
			// The paragraph direction follows the first strong character and defaults to
			// left-to-right.
			Bidi bidi = new Bidi(s, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			// isRightToLeft is true only when the whole string is right-to-left. Mixed text is
			// laid out run by run, and only runs at level 1 get the right-to-left flag.
			if (bidi.isMixed() || bidi.isRightToLeft()) {
				if (!bidi.isRightToLeft()) {
					int runCount = bidi.getRunCount();
					for (int i = 0; i < runCount; i++) {
						int runStart = bidi.getRunStart(i);
						int runLimit = bidi.getRunLimit(i);
						int runLevel = bidi.getRunLevel(i);

						int layoutFlags = 0;

						if (runLevel == 1)
							layoutFlags = Font.LAYOUT_RIGHT_TO_LEFT;

						gv = f.layoutGlyphVector(frc, s.toCharArray(),
								runStart, runLimit, layoutFlags);
						fillShape(gv.getOutline((float) x, (float) y),
								p, 0, 0, xform);

						// Each run's logical width moves x, so the next run starts where this one
						// ends.
						double textWidth = gv.getLogicalBounds().getWidth();
						x += textWidth;
					}
				} else {
					// whole string is right-to-left.
					gv = f.layoutGlyphVector(frc, s.toCharArray(), 0, s
							.length(), Font.LAYOUT_RIGHT_TO_LEFT);
					fillShape(gv.getOutline((float) x, (float) y),
							p, 0, 0, xform);
					double textWidth = gv.getLogicalBounds().getWidth();
					x += textWidth;
				}
			} else {
				/*
				 * Write the runs of type 0 as text and draw all other runs as
				 * glyph outlines.
				 */
				int substringStartIndex = 0;
				// The substring indexes assume each run's byte count equals its character count.
				// Type 0 runs are written as text; other runs are filled as outlines.
				Vector v = StandardEncoder.getInstance().splitRuns(s);
				EncodedRun run;

				for (int pidx = 0; pidx < v.size(); pidx++) {
					run = (EncodedRun) v.get(pidx);

					if (run.getType() != 0) {
						gv = f.createGlyphVector(frc, s.substring(
								substringStartIndex, substringStartIndex
										+ run.getBytes().length));
						fillShape(gv.getOutline((float) x, (float) y),
								p, 0, 0, xform);

						double textWidth = gv.getLogicalBounds().getWidth();
						x += textWidth;
						substringStartIndex += run.getBytes().length;
					} else {
						writeTextRun(content, f, fontRes, p, x, y, xform, run
								.getBytes(), false);
						Rectangle2D re = f.getStringBounds(s.substring(
								substringStartIndex, substringStartIndex
										+ run.getBytes().length), frc);
						x += re.getWidth();
						substringStartIndex += run.getBytes().length;
					}
				}// for.
			}
		}
		// Invalidate the contents cache
		invalidate();
	}

	/**
	 * Fills the shape in the given paint through this page's transform and the optional xform. A
	 * PDFException is rethrown as a RuntimeException carrying only its message, so the method
	 * declares no checked exception.
	 */
	public void fillShape(Shape s, Paint p, double x, double y,
			AffineTransform xform) {
		try {
			// create page content
			ContentStream content = getContentStream();

			// set fill paint
			content.setFillPaint(p, this);

			// set transform
			AffineTransform transform = new AffineTransform(getPageTransform());
			if (xform != null) {
				transform.concatenate(xform);
			}

			content.writePath(s.getPathIterator(transform), x, y, "f");
			
			// Invalidate the contents cache
			invalidate();
		} catch (PDFException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Returns the text objects of the page content, each with its text state (such as the render
	 * mode).
	 */
	public Vector getContentObjects() throws PDFException {
		return new TextObjectCollector(getCropBox()).collect(getContents());
	}

	/**
	 * Searches the page for a given string of text.
	 * 
	 * @param find
	 *            The text to search for.
	 * @param matchCase
	 *            Whether the case has to match.
	 * @param isRegExp
	 *            Whether the text is a regular expression.
	 * @throws PDFException
	 */
	public Vector findText(String find, boolean matchCase, boolean isRegExp)
			throws PDFException {
		return super.findText(find, matchCase, isRegExp);
	}

	public TextSelection getTextWithCursors(Point2D p1, Point2D p2)
			throws PDFException {
		return super.getTextWithCursors(p1, p2);
	}

	public TextSelection getTextInArea(Rectangle2D area) throws PDFException {
		return super.getTextInArea(area);
	}

	/**
	 * Writes the appearance of the annotation to the page content and removes
	 * the annotation from the page.
	 * 
	 * @param ann
	 *            The annotation to draw.
	 * @throws PDFException
	 *             If the annotation does not belong to this page or its
	 *             appearance can not be drawn.
	 * @return A handle for the drawn annotation, or null.
	 */
	public Object createAnnotationHandle(Annotation ann) throws PDFException {
		AnnotationReference arf = null;

		// load annotations
		getAnnotations();

		if (annotations != null) {
			if (annotations.indexOf(ann) < 0) {
				throw new PDFException("Invalid annotation reference");
			}// if

			// Widgets, links and popups are left in place, and the method returns null for them.
			if (!(ann instanceof FormWidget || ann instanceof WidgetGroup
					|| ann instanceof LinkAnnotation || ann instanceof PopupAnnotation)) {
				// Temporarily disable events
				setEventsEnabled(false);

				// update annotation image
				Annotation2 annot = (Annotation2) ann;
				AnnotationUpdater.updateAppearance(document2.getXref(), annot,
						document2);

				// ensure marked content
				ensureMarkedContent();

				// bmatrix holds a transform at index 0 and a name at index 1. A null result gives
				// no handle, but the annotation is still removed below.
				Object bmatrix[] = annot.flatten(getDocument2(),
						getPageDictionary(), resources, getContents());
				if (bmatrix != null) {
					arf = new AnnotationReference(this,
							(Annotation2) ann, resources,
							(AffineTransform) bmatrix[0], (String) bmatrix[1]);
				}

				// Flush the content stream to the page content
				flushContent();

				// reenable events
				setEventsEnabled(true);

				// remove the annotation from the page
				removeAnnotation(ann);
			}
		}// if annotations drawn

		return arf;
	}

	/**
	 * Writes the appearances of all visible annotations other than widgets,
	 * link and popup annotations to the page content and removes them.
	 * 
	 * @param useIndex
	 *            not used.
	 * @throws PDFException
	 *             If there is an error generating the appearance of an
	 *             annotation.
	 * @return A Vector of handles for the drawn annotations.
	 */
	public Object getAnnotationHandles(boolean useIndex) throws PDFException {
		// load annotations
		Vector handles = new Vector();

		getAnnotations();

		if (annotations != null) {
			// Temporarily disable events
			setEventsEnabled(false);

			boolean contentsUpdated = false;
			// Hidden annotations are skipped here but still removed by the flattenAnnotations call
			// at the end, so they vanish without being drawn.
			for (int idx = 0; idx < annotations.size(); idx++) {
				Annotation2 annot = (Annotation2) annotations.get(idx);

				if (annot instanceof FormWidget
						|| annot instanceof WidgetGroup
						|| annot instanceof LinkAnnotation
						|| annot instanceof PopupAnnotation
						|| annot.isHidden())
					continue;

				// Marked content is ensured once, and only if at least one annotation gets
				// flattened.
				if (!contentsUpdated) {
					ensureMarkedContent();
					contentsUpdated = true;
				}

				// An annotation without an appearance stream is marked as needing one before
				// updateAppearance runs.
				if (annot.getAppearanceStream() == null)
					annot.setAppearanceRequired(true);
				AnnotationUpdater.updateAppearance(document2.getXref(), annot,
						document2);
				Object bmatrix[] = annot.flatten(getDocument2(),
						getPageDictionary(), resources, getContents());

				if (bmatrix != null) {
					AnnotationReference arf = new AnnotationReference(this,
							(Annotation2) annot, resources,
							(AffineTransform) bmatrix[0], (String) bmatrix[1]);
					handles.add(arf);
				}
			}

			if (contentsUpdated) {
				// Write out the annotation content to the content stream
				flushContent();
			}

			// reenable events
			setEventsEnabled(true);

			// flatten annotations
			flattenAnnotations();
		}

		return handles;
	}

	public void drawWidget(Widget widget) throws PDFException {
		// load annotations
		getAnnotations();

		// Temporarily disable events
		setEventsEnabled(false);

		// Hidden widgets are not drawn but are still removed below. Only push buttons have their
		// appearance rebuilt first, and widget must be a FormWidget or the cast fails.
		if (!widget.isHidden()) {
			FormWidget annot = (FormWidget) widget;

			ensureMarkedContent();
			if (widget instanceof PushButtonWidget) {
				AnnotationUpdater.updateAppearance(document2.getXref(),
						annot, document2);
			}

			annot.flatten(getDocument2(), getPageDictionary(), resources,
					getContents());
		}

		// Write out the annotation content to the content stream
		flushContent();

		// reenable events
		setEventsEnabled(true);

		// remove the annotation from the page
		removeAnnotation(widget);
	}

	/**
	 * Retrieve the current Document.
	 * 
	 * @return The current document.
	 */
	public PdfDocument getDocument2() {
		return document2;
	}

	/**
	 * Render the PDF page into an image at 72 dpi.
	 * 
	 * @return The rendered image.
	 * @throws PDFException
	 *             if there is an error rendering the page.
	 */
	public BufferedImage toImage() throws PDFException {
		return renderImage(72);
	}

	/**
	 * Render the PDF page into an image using the display size and rotation of
	 * the page.
	 * 
	 * @param dpi
	 *            The resolution of the image.
	 * 
	 * @return The rendered image, which includes comments depending on
	 *         PDFRenderHints.isRenderComments().
	 * @throws PDFException
	 *             if there is an error rendering the page.
	 */
	public BufferedImage renderImage(int dpi) throws PDFException {
		AffineBox ab = PdfUtil.getScaledRotation(Math.toRadians(getPageRotation()),
				dpi / 72.0, getDisplayWidth(), getDisplayHeight());

		// Rotation can make the box size negative, hence the absolute values. At 144 dpi, a 612 x
		// 792 page rotated 90 degrees gives 1584 x 1224 pixels.
		int w = (int) Math.abs(ab.size.getX());
		int h = (int) Math.abs(ab.size.getY());

		// Create a new image of pre-specified dpi
		BufferedImage img = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);
		ContentStreamWriter writer = new ContentStreamWriter(img);

		// set background for alpha channel
		writer.graphics.setColor(new Color(255, 255, 255, 0));
		// Fully transparent white, so areas the page does not paint stay transparent in the ARGB
		// image.
		writer.graphics.fillRect(0, 0, w, h);
		writer.graphics.clipRect(0, 0, w, h);

		// draw the image.
		writer.graphics.transform(ab.transform);
		writer.graphics.translate(-getDisplayX(), -getDisplayY());

		// Errors are cleared before painting and checked afterwards, so any error recorded while
		// painting contents, annotations or the watermark surfaces as one PDFException.
		PDFErrorHandling.clearErrors();
		paintPageContents(writer);

		paintAnnotations(writer, false,
				PDFRenderHints.isRenderComments(), true);

		if (document.getWatermark() != null) {
			// The watermark gets its own Graphics copy, so its transform does not alter
			// writer.graphics.
			Graphics2D g = (Graphics2D) writer.graphics.create();
			g.transform(PdfUtil.getWatermarkTransform(this));

			document.getWatermark().drawWatermark(g, 0, getPageIndex(),
					(int) PdfUtil.getWatermarkWidth(this), (int) PdfUtil.getWatermarkHeight(this));
		}

		writer.graphics.dispose();
		PDFErrorHandling.checkForErrors_UsePDFException(
				"Error getting image for page.");
		return ImageUtil.convert(img);
	}

	/**
	 * Get the index of the current page. The first index is zero (0).
	 * 
	 * @return The 0-based index of the current page within the document.
	 */
	public int getPageIndex() {
		return document2.indexOf(this);
	}

	/**
	 * Get the logical page label if one was defined in the current document
	 * otherwise the index of the current page. The first page index is one (1).
	 * 
	 * @return The 1-based label of the current page within the document.
	 */
	public String getPageLabel() throws PDFException {
		int idx = getPageIndex();

		PdfObject lo = document2.getRootDictionary().get("PageLabels");
		if (lo != null && lo instanceof PdfDictionary) {
			String sPageLabel = PageLabels.getLabel((PdfDictionary) lo,
					idx);
			if (sPageLabel != null)
				return sPageLabel;
		}
		// Without a label entry, the 0-based index becomes a 1-based number, e.g. index 0 gives
		// "1".
		return Integer.toString(idx + 1);
	}

	/**
	 * This is the height of the page in points, based on the mediaBox.
	 * 
	 * @return The mediaBox height of this page.
	 */
	public double getPageHeight() {
		return (float) mediaBox.getHeight();
	}

	/**
	 * This is the width of the page in points, based on the mediaBox.
	 * 
	 * @return The mediaBox width of this page.
	 */
	public double getPageWidth() {
		return (float) mediaBox.getWidth();
	}

	/**
	 * Render a region of the PDF page into an image.
	 * 
	 * @param rect
	 *            a rectangle defining an area to render.
	 * @param desiredDPI
	 *            The resolution of the image.
	 * 
	 * @return The rendered image, which includes comments depending on
	 *         PDFRenderHints.isRenderComments().
	 * @throws PDFException
	 *             if there is an error rendering the page.
	 */
	public BufferedImage renderRegion(Rectangle2D rect, int desiredDPI)
			throws PDFException {
		double scale = desiredDPI / 72.0;
		// rect is in points at 72 dpi and rounded up: 100.2 points at 150 dpi is 208.75, which
		// gives 209 pixels.
		int w = (int) Math.ceil(rect.getWidth() * scale);
		int h = (int) Math.ceil(rect.getHeight() * scale);

		// Create a new image of pre-specified dpi
		BufferedImage img = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);
		ContentStreamWriter writer = new ContentStreamWriter(img);

		// set background for alpha channel
		writer.graphics.setColor(new Color(255, 255, 255, 0));
		writer.graphics.fillRect(0, 0, w, h);
		writer.graphics.clipRect(0, 0, w, h);

		// draw the image.
		writer.graphics.scale(scale, scale);
		// The scale comes before the translation, so rect is measured in display points after
		// rotation, e.g. an x of 50 removes 50 points, not 50 pixels.
		writer.graphics.translate(-rect.getX(), -rect.getY());

		AffineBox ab = PdfUtil.getRotation(Math.toRadians(getPageRotation()),
				getDisplayWidth(), getDisplayHeight());
		writer.graphics.transform(ab.transform);
		writer.graphics.translate(-getDisplayX(), -getDisplayY());

		PDFErrorHandling.clearErrors();
		paintPageContents(writer);

		paintAnnotations(writer, false,
				PDFRenderHints.isRenderComments(), true);

		if (document.getWatermark() != null) {
			Graphics2D g = (Graphics2D) writer.graphics.create();
			g.transform(PdfUtil.getWatermarkTransform(this));

			document.getWatermark().drawWatermark(g, 0, getPageIndex(),
					(int) PdfUtil.getWatermarkWidth(this), (int) PdfUtil.getWatermarkHeight(this));
		}

		writer.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException(
				"Error getting image for page.");
		return ImageUtil.convert(img);
	}

	public void invalidate() {
		contentsCache = new SoftReference<>(null);
		fireEvent(new DocumentEvent(document2, 1,
				document2.indexOf(this)));
	}

	/**
	 * Determines if the page has content.
	 * 
	 * @throws PDFException
	 *             Cannot determine.
	 */
	public boolean isContentEmpty() throws PDFException {
		Vector drawers = getContents();
		return drawers == null
				|| drawers.size() == 0
				|| (DebugLog.isActive() && drawers.size() == 3) ? true
				: false;
	}

	/**
	 * Draws an affine transformed source page into a new content stream that
	 * is placed before the existing page content.
	 */
	public void drawPageTransformed(Page srcPage, double x, double y,
			double sx, double sy) throws PDFException {
		drawPageWithLayer(srcPage, x, y, sx, sy, null);
	}

	/**
	 * Draws an affine transformed source page to this page instance. The page
	 * to draw is scaled by 'sx' and 'sy' and offset by 'x' and 'y'. The drawing
	 * is placed in a new content stream before the existing page content.
	 * 
	 * @param sourcePage
	 *            The page to draw onto this page.
	 * @param x
	 *            The x offset when drawing the page.
	 * @param y
	 *            The y offset when drawing the page.
	 * @param sx
	 *            The x scale of the page during rendering.
	 * @param sy
	 *            The y scale of the page during rendering.
	 * @param layer
	 *            Target layer for source page.
	 * 
	 * @throws PDFException
	 */
	public void drawPageWithLayer(Page sourcePage, double x, double y,
			double sx, double sy, Layer layer) throws PDFException {
		// locate the page content stream
		PdfArray srcPageContents = sourcePage.getContentsOrNull();
		if (srcPageContents == null || srcPageContents.size() <= 0)
			return;

		// validate layers
		if (layer != null && !containsLayer(layer))
			throw new IllegalArgumentException(
					"Invalid layer: Layer is not from target document");

		// extract source page resources dictionary
		Hashtable srcResNames = loadResources((PdfDictionary) sourcePage.pageDict
				.get("Resources"));

		// get the target content stream
		ContentStream content = new ContentStream();

		// get the layer content stream
		if (layer != null) {
			Page page = new LayerContentPage(document2, this, mediaBox);

			// get source page content stream
			PdfDictionary layerPageDict = page.getPageDictionary();
			layerPageDict.set("OC", ((LayerImpl) layer).getDictionary());
			PdfReference layerRef = document2.getXref().addObject(
					layerPageDict);

			// use xref layer content stream
			String layerResName = resources.addForm(pageDict,
					layerRef);
			// With a layer, the new stream holds only the form call, and the transformed source
			// content goes into the layer page's stream.
			content.drawForm(layerResName);

			// render page content
			ContentStream layerContent = page.getContentStream();
			layerContent.writeTransform(computeTransform(this, sourcePage, x, y, sx, sy),
					" cm");
			appendContentStreams(srcPageContents, layerContent, srcResNames);
		} else {
			// render page content
			content.writeTransform(computeTransform(this, sourcePage, x, y, sx, sy), " cm");
			appendContentStreams(srcPageContents, content, srcResNames);
		}

		// create a new content stream for the new content.
		PdfReference contsRef = document2.getXref().addObject(content);
		// The new stream goes first in Contents, so the source page is painted beneath the
		// existing content.
		getContents2().insert(contsRef, 0);
	}

	/**
	 * Removes an annotation from this page.
	 * 
	 * @param annot
	 *            The Annotation to remove from the page.
	 * @throws PDFException
	 *             If the annotation does not belong to this page.
	 */
	public void removeAnnotation(Annotation annot) throws PDFException {
		PermissionChecker.checkAnnotationEdit(document2);

		Annotation2 aa = (Annotation2) annot;

		// load annotations if needed
		getAnnotations();

		// remove the annotation
		if (annotations.indexOf(annot) >= 0) {

			// remove annotation entry
			removeAnnotationEntry(aa);
			annotations.remove(annot);

			// check if popup needs to be removed
			if (aa.getPopup() != null) {
				removeAnnotationDictionary(aa.getPopup().getDictionary());
			}

			// remove referring annotations
			if (aa.getReplyMap() != null) {
				Set sks = aa.getReplyMap().keySet();
				// Replies that are text annotations with a state model are removed too,
				// recursively. Each must be on this page, since removeAnnotation throws for one
				// that is not.
				for (Object refStr : sks) {
					Vector avi = aa.getReplyList((String) refStr);
					for (int idx = 0; idx < avi.size(); idx++) {
						Annotation2 rAnnot = (Annotation2) avi
								.get(idx);

						if (rAnnot instanceof TextAnnotation
								&& ((TextAnnotation) rAnnot).getStateModel() != null) {
							removeAnnotation(rAnnot);
						}
					}
				}
			}

			// removes widget from acroform fields
			if (annot instanceof FormWidget && getDocument2().getAcroForm() != null) {
				((FormWidget) annot).getField()
						.removeWidget((FormWidget) annot);
			}

			if (aa instanceof FileAttachmentAnnotation || aa instanceof LinkAnnotation) {
				getDocument2().markModified();
			}

			// Annotation removed from page
			fireEvent(new DocumentEvent(document2, 10, getPageIndex(), annot));
		} else {
			// An annotation not on this page is an error, not a no-op.
			throw new PDFException("Invalid annotation reference");
		}
	}

	/**
	 * Writes the current page to a BMP image with the given dpi setting.
	 * 
	 * @param out
	 *            The stream to write the image to.
	 * @param dpi
	 *            The resolution of the output image.
	 * @throws PDFException
	 *             If the page can not be rendered.
	 * @throws IOException
	 */
	public void writeImage(OutputStream out, int dpi) throws PDFException,
			IOException {
		PermissionChecker.checkImageExport(document2);

		// Smooth reduction is a static hint. It is switched on for this render and then set back
		// to the caller's value.
		boolean imageSmoothReduction = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		// call command to render page to image
		BufferedImage img = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(imageSmoothReduction);

		BmpWriter.write(out, img, dpi, dpi);
	}

	/**
	 * Writes the current page to a JPEG image with the given dpi setting.
	 * 
	 * @param out
	 *            The stream to write the image to.
	 * @param dpi
	 *            The resolution of the output image.
	 * @param quality
	 *            The quality or compression level of the image.
	 * @throws IOException
	 *             If the writing operation fails.
	 * @throws PDFException
	 *             If the page can not be rendered.
	 */
	public void writeJpeg(OutputStream out, int dpi, float quality)
			throws IOException, PDFException {
		PermissionChecker.checkImageExport(document2);

		boolean imageSmoothReduction = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		// call command to render page to image
		BufferedImage img = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(imageSmoothReduction);
		JpegWriter.write(out, img, dpi, dpi, quality);
		out.flush();
	}

	/**
	 * Writes the current page to a PNG image with the given dpi setting.
	 * 
	 * @param out
	 *            The stream to write the image to.
	 * @param dpi
	 *            The resolution of the output image.
	 * @throws IOException
	 *             If the writing operation fails.
	 * @throws PDFException
	 *             If the page can not be rendered.
	 */
	public void writePng(OutputStream out, int dpi) throws PDFException,
			IOException {
		PermissionChecker.checkImageExport(document2);

		boolean imageSmoothReduction = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		// call command to render page to image
		BufferedImage img = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(imageSmoothReduction);
		PngWriter.write(out, img, dpi, dpi);
		out.flush();
	}

	/**
	 * Writes the current page to a TIFF image with the given dpi setting.
	 * 
	 * @param out
	 *            The stream to write the image to.
	 * @param dpi
	 *            The resolution of the output image.
	 * @param tiffFormat
	 *            The TIFF compression to use.
	 * @throws IOException
	 *             If the writing operation fails.
	 * @throws PDFException
	 *             If the page can not be rendered.
	 */
	public void writeTiffDpi(OutputStream out, double dpi, String tiffFormat)
			throws IOException, PDFException {
		// dpi is truncated to an int, so 150.9 renders at 150.
		writeTiff(out, new TIFFOptions((int) dpi, tiffFormat));
	}

	/**
	 * Writes the current page to a TIFF image.
	 * 
	 * @param out
	 *            The stream to write the image to.
	 * @param options
	 *            The options to apply to the output TIFF file.
	 * @throws IOException
	 *             If the writing operation fails.
	 * @throws PDFException
	 *             If the page can not be rendered.
	 */
	public void writeTiff(OutputStream out, TIFFOptions options)
			throws IOException, PDFException {
		PermissionChecker.checkImageExport(document2);

		boolean imageSmoothReduction = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		// call command to render page to image
		BufferedImage img = renderImage(options.getDPI());
		TiffWriter.write(out, img, options);

		PDFRenderHints.setImageSmoothReduction(imageSmoothReduction);
	}

	/**
	 * Set the ArtBox for this page in PDF Points.
	 * 
	 * @param newArtBox
	 *            The new ArtBox for this page.
	 */
	public void setArtBox(Rectangle2D newArtBox) {
		PdfArray ary = RectangleUtil
				.toPdfArray(newArtBox);
		pageDict.set("ArtBox", ary);
		fireEvent(new DocumentEvent(document2, 7,
				document2.indexOf(this)));
	}

	/**
	 * Set the BleedBox for this page in PDF Points.
	 * 
	 * @param newBleedBox
	 *            The new BleedBox for this page.
	 */
	public void setBleedBox(Rectangle2D newBleedBox) {
		PdfArray ary = RectangleUtil
				.toPdfArray(newBleedBox);
		pageDict.set("BleedBox", ary);
		fireEvent(new DocumentEvent(document2, 7,
				document2.indexOf(this)));
	}

	/**
	 * Sets a path to which all subsequent drawing operations are clipped.
	 * 
	 * @param a
	 *            The new clipping path, or null to clear it.
	 */
	public void setClip(Area a) throws PDFException {
		// get content stream
		ContentStream content = getContentStream();

		// The last clip is kept in content.clipArea. An equal area writes nothing; any other area
		// first resets the clip.
		if (a == null) {
			// clear page clip
			content.resetClip();
			content.clipArea = null;
		}// if
		else if (!a.equals(content.clipArea)) {
			// clear page clip
			content.resetClip();

			// An empty area becomes a zero-size clip rectangle, so later drawing shows nothing
			// until the clip changes. The clip goes through the page transform only; no xform
			// applies.
			if (a.isEmpty()) {
				// render empty
				content.append("0 0 0 0 re\nW n\n");
			}// if
			else {
				// write the page transformed clip
				content.writePath(a.getPathIterator(getPageTransform()), 0, 0, "W n");
			}// else
			content.clipArea = a;
		}// else if
	}

	/**
	 * Set the CropBox for this page in PDF Points.
	 * 
	 * @param newCropBox
	 *            The new CropBox for this page.
	 * @throws PDFException
	 */
	public void setCropBox(Rectangle2D newCropBox) throws PDFException {
		PdfArray ary = RectangleUtil
				.toPdfArray(newCropBox);
		pageDict.set("CropBox", ary);

		// change the rectangle as well
		cropBox = (Rectangle2D) newCropBox.clone();
		pageTransform = null;

		// reallocate all annotation bounds.
		if (annotations == null)
			annotations = loadAnnotations();
		// Each annotation's page top is refreshed. getPageTop reads the media box, so every
		// annotation gets the same value.
		if (annotations != null) {
			double pagetop = getPageTop();
			for (int idx = 0; idx < annotations.size(); idx++) {
				Annotation2 annot = (Annotation2) annotations.get(idx);
				annot.updatePageTop(pagetop);
			}// for.
		}

		fireEvent(new DocumentEvent(document2, 13,
				document2.indexOf(this)));
	}

	/**
	 * Sets the rotation of this page.
	 * 
	 * @param dir
	 *            The new page rotation.
	 */
	public void setRotation(int dir) throws PDFException {
		document2.checkPermissions(document2);
		rotation = dir;

		pageDict.set("Rotate", new PdfInteger(dir));
		pageTransform = null;

		// Invalidate cached text positions
		clearTextCache();

		fireEvent(new DocumentEvent(document2, 13,
				document2.indexOf(this)));
	}

	/**
	 * Set the TrimBox for this page in PDF Points.
	 * 
	 * @param newTrimBox
	 *            The new TrimBox for this page.
	 */
	public void setTrimBox(Rectangle2D newTrimBox) {
		PdfArray ary = RectangleUtil
				.toPdfArray(newTrimBox);
		pageDict.set("TrimBox", ary);
		fireEvent(new DocumentEvent(document2, 7,
				document2.indexOf(this)));
	}

	/**
	 * Strokes the outline of a Shape with the given paint.
	 * 
	 * @param s
	 *            The shape to be drawn.
	 * @param p
	 *            The paint of the stroke.
	 * @param x
	 *            The x offset of the shape.
	 * @param y
	 *            The y offset of the shape.
	 * @param xform
	 *            The transform object to apply before applying the page
	 *            transforms.
	 */
	public void strokeShape(Shape s, Paint p, double x, double y,
			AffineTransform xform) {
		// Like fillShape but strokes. Failures become a RuntimeException with the message only.
		try {
			// create page content
			ContentStream content = getContentStream();

			// set stroke paint
			content.setStrokePaint(p, this);

			// set transform
			AffineTransform transform = new AffineTransform(getPageTransform());
			if (xform != null) {
				transform.concatenate(xform);
			}

			content.writePath(s.getPathIterator(transform), x, y, "S");
			
			// Invalidate the contents cache
			invalidate();
		} catch (PDFException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Returns the resource name of a PDF pattern for the gradient paint,
	 * creating the pattern if needed.
	 * 
	 * @param gp
	 * @throws PDFException
	 */
	public String getGradientPatternName(GradientPaint gp) throws PDFException {
		// find a similar gradient
		GradientPattern sgp = null;
		if (gradientPatterns != null) {
			for (int idx = 0; idx < gradientPatterns.size(); idx++) {
				GradientPattern igp = (GradientPattern) gradientPatterns
						.get(idx);

				// Patterns are reused within this page whenever GradientPattern.matches accepts
				// the paint, so repeated fills with the same gradient share one resource.
				if (GradientPattern.matches(gp, igp.getPaint())) {
					// found a matching pattern
					sgp = igp;
					break;
				}
			}
		} else {
			gradientPatterns = new Vector();
		}

		// construct a new pattern
		if (sgp == null) {
			// A new pattern is built against this page's top, added to the document and named in
			// this page's resources. The name is kept on the pattern so later matches return it.
			sgp = new GradientPattern("GP", gp, getPageTop());
			gradientPatterns.add(sgp);

			// add the new pattern to the document
			PdfReference pref = document2.getXref().addObject(sgp);
			String rname = resources.addPattern(pageDict, pref);
			sgp.setResourceName(rname);
		}

		return sgp.getResourceName();
	}

	/**
	 * Returns the resource name of a graphics state with the given alpha
	 * values and marks the page as a transparency group.
	 * 
	 * @param fillAlpha
	 *            The alpha value for fill operations.
	 * @param strokeAlpha
	 *            The alpha value for stroke operations.
	 */
	public String createTransparencyGroup(double fillAlpha, double strokeAlpha,
			String fontName) throws PDFException {
		// ensure we have a reference to the resource defining this alpha
		// composition
		PdfReference gsref = document2.getExtGState(fillAlpha, strokeAlpha,
						fontName);
		String grpRef = resources.addExtGState(pageDict, gsref);

		// locate transparency group dict
		PdfDictionary transGroup = (PdfDictionary) pageDict.get("Group");
		// An existing Group keeps its other entries, but its S and CS are always set to
		// Transparency and DeviceRGB.
		if (transGroup != null) {
			transGroup.set("S", new PdfName("Transparency"));
			transGroup.set("CS", new PdfName("DeviceRGB"));
		} else {
			transGroup = new PdfDictionary();
			transGroup.set("Type", new PdfName("Group"));
			transGroup.set("S", new PdfName("Transparency"));
			transGroup.set("CS", new PdfName("DeviceRGB"));
			pageDict.set("Group", transGroup);
		}// else

		return grpRef;
	}

	void ensureAnnotationNames(AnnotationType fat, Integer cnt)
			throws PDFException {
		if (annotations == null)
			return;

		Vector nmset = new Vector(annotations.size());
		for (int idx = 0; idx < annotations.size(); idx++) {
			Annotation2 annot = (Annotation2) annotations.get(idx);
			if (annot == null)
				continue;

			// ensure existence of a unique annotation name
			if (nmset.contains(annot.getName()) || annot.getName() == null) {
				String name = new String(PdfUtil.generateName());
				annot.setName(name);
			}
			nmset.add(annot.getName());

			// Widgets are not prepared for export.
			if (!(annot instanceof WidgetGroup)
					&& !(annot instanceof FormWidget))
				annot.prepareExport(fat, cnt);
		}
	}

	private Hashtable loadResources(PdfDictionary srcResDict)
			throws PDFException {
		Hashtable srcResNames = null;

		// Returns null when the source has no resources, or when this page had none and simply
		// adopts the source dictionary as an indirect object. Only a merge into existing resources
		// produces a renaming map.
		if (srcResDict != null) {
			// do we have an existing resource dictionary?
			PdfDictionary mresDict = (PdfDictionary) pageDict.get("Resources");
			if (mresDict != null) {
				// remap new resources
				srcResNames = AppearanceContext.mergeResources(
						mresDict, srcResDict);
				resources.setResourceDictionary(mresDict);
			}// if
			else {
				PdfReference mresDictRef = pageDict.setIndirect("Resources", srcResDict);
				resources.setResourceDictionary((PdfDictionary) mresDictRef.resolve());
			}// else
		}// if

		return srcResNames;
	}

	private void removeAnnotationDictionary(PdfDictionary aDict)
			throws PDFException {
		// get annotation array
		PdfArray annAry = (PdfArray) pageDict.get("Annots");
		if (annAry == null)
			throw new PDFException("Inconsistent annotation state.");

		// locate annotation index
		int annIdx;
		// Matched by identity, as in removeAnnotationEntry.
		for (annIdx = 0; annIdx < annAry.size(); annIdx++) {
			if (annAry.get(annIdx) == aDict)
				break;
		}// for

		// remove annotation
		if (annIdx < annAry.size()) {
			annAry.remove(annIdx);
		} else {
			throw new PDFException("Inconsistent annotation state.");
		}// else
	}

	private void removeAnnotationEntry(Annotation2 annot)
			throws PDFException {
		// get annotation array
		PdfArray annAry = (PdfArray) pageDict.get("Annots");
		if (annAry == null)
			throw new PDFException("Inconsistent annotation state.");

		// locate annotation index
		int annIdx;
		// Entries are matched by identity with the annotation's dictionary. A missing Annots array
		// or no match means the list and the array disagree, and an exception is raised.
		for (annIdx = 0; annIdx < annAry.size(); annIdx++) {
			if ((PdfDictionary) annAry.get(annIdx) == annot.getDictionary())
				break;
		}// for.

		// remove annotation
		if (annIdx < annAry.size()) {
			annAry.remove(annIdx);
		} else {
			throw new PDFException("Inconsistent annotation state.");
		}// else
	}

	private void setEventsEnabled(boolean bEnabled) {
		eventsEnabled = bEnabled;
	}

	/**
	 * Only events sent through here honour eventsEnabled.
	 */
	private void fireEvent(DocumentEvent de) {
		if (eventsEnabled)
			document2.fireDocumentEvent(de);
	}

	protected PdfArray getContents2() throws PDFException {
		PdfObject o = pageDict.get("Contents");
		// Normalizes Contents to an array in the page dictionary. A single stream becomes a
		// one-element array of its reference; a missing or other-typed entry becomes an empty
		// array, dropping whatever was there.
		if (o instanceof PdfArray) {
			return (PdfArray) o;
		} else if (o instanceof PdfStreamObject) {
			// load the referenced object
			PdfReference ref = (PdfReference) pageDict.getRaw("Contents");

			PdfArray ary = new PdfArray();
			ary.add(ref);

			// replace the reference
			pageDict.set("Contents", ary);

			return ary;
		} else if (o == null) {
			PdfArray ary = new PdfArray();
			pageDict.set("Contents", ary);
			return ary;
		} else {
			// replace the reference
			PdfArray ary = new PdfArray();
			pageDict.set("Contents", ary);

			return (PdfArray) ary;
		}
	}

	private PdfArray getContentsOrNull() throws PDFException {
		PdfObject o = pageDict.get("Contents");
		// Unlike getContents2, this never changes the page dictionary; a lone stream is wrapped in
		// a new, detached array.
		if (o instanceof PdfArray) {
			return (PdfArray) o;
		} else if (o instanceof PdfStreamObject) {
			PdfArray ary = new PdfArray();
			ary.add(((PdfStreamObject) o).getReference());
			return ary;
		} else
			return null;
	}

	/**
	 * Get the transform from the page's drawing space to PDF space, created
	 * from the crop box and rotation on first use.
	 */
	/* package */AffineTransform getPageTransform() {
		// page transform not defined
		if (pageTransform == null) {
			// Maps the y-down drawing space, with its origin at the crop box's top-left corner,
			// onto PDF space. For a crop box (0, 0, 612, 792), the drawing point (10, 20) becomes
			// (10, 772).
			pageTransform = new AffineTransform(1, 0, 0, -1, cropBox.getX(),
					(cropBox.getY() + cropBox.getHeight()));

			// Rotation is undone by rotating the opposite way. The crop box's far corner is then
			// rotated, and any negative coordinate becomes a shift back into view. With rotation
			// 90 and a 612 x 792 crop box, that corner becomes about (-792, 612), so the transform
			// moves by -792 along x.
			if (rotation != 0) {
				// transform page according to rotation
				pageTransform.rotate(Math.toRadians(-rotation));

				// reposition rotated page
				Point2D ccbp = new Point2D.Double(cropBox.getWidth(), cropBox
						.getHeight());
				AffineTransform.getRotateInstance(Math.toRadians(rotation))
						.transform(ccbp, ccbp);
				if (ccbp.getX() < 0) {
					pageTransform.translate(ccbp.getX(), 0);
				}// if

				if (ccbp.getY() < 0) {
					pageTransform.translate(0, ccbp.getY());
				}// if
			}// if
		}// if

		return pageTransform;
	}

	private AffineTransform computeTransform(Page targetPage,
			Page sourcePage, double x, double y, double sx, double sy) {
		// The result maps source display space into this page: the source display transform, then
		// the scale, then the offset, then the inverse of this page's display transform. With x =
		// y = 0 and sx = sy = 0.5, the source appears at half size at this page's display origin.
		AffineTransform ams = getDisplayTransform();

		try {
			ams = ams.createInverse();
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
		}
		ams.translate(x, y);
		ams.scale(sx, sy);
		ams.concatenate(sourcePage.getDisplayTransform());

		return ams;
	}

	private AnnotationPainter getAnnotationPainter() {
		if (annotationPainter == null)
			annotationPainter = new AnnotationPainter(this);

		return annotationPainter;
	}

	private void writeTextRun(ContentStream content, Font f, String fontRes,
			Paint p, double x, double y, AffineTransform xform, byte[] sb,
			boolean symbolic) throws PDFException {
		content.setTextPaint(p, this);

		// write text position and graphics state
		content.writeGraphicsState();
		content.append("BT\n");

		// compute text position
		AffineTransform tm = new AffineTransform(getPageTransform());
		if (xform != null) {
			tm.concatenate(xform);
		}
		tm.translate(x, y);

		tm.concatenate(f.getTransform());
		// The page transform flips y, so the font transform is flipped once more to keep glyphs
		// upright. The font size is written separately with Tf.
		tm.scale(1, -1);
		content.writeTransform(tm, " Tm");

		// write font specs
		content.append(new StringBuffer("/").append(fontRes).append(" ").toString());
		content.writeNumber((double) f.getSize2D());
		content.append(" Tf\n");

		// write text
		content.appendBytes(PdfEncoding.toLiteral(sb, true, symbolic));
		content.append(" Tj\n");

		// finalize text
		content.append("ET\n");
	}

	String getFontResourceName(Font f, boolean editMode) throws PDFException {
		// Obtain a reference to the font
		PdfReference fref = document2.getFontReference(f, editMode);
		// A null result means the document could not supply the font. drawText then falls back to
		// outlines, and addOcrText fails.
		if (fref != null) {
			return resources.addFont(pageDict, fref);
		}// if

		return null;
	}

	private ImageInfo getImageInfo(Image bi, ImageOptions params)
			throws PDFException {
		// Obtain a reference to the image
		PdfReference iref = document2.getImageReference(bi, params);
		String imgResourceName = resources.addXObject(pageDict, iref);

		// create image info
		ImageSource isrc = (ImageSource) iref.resolve();
		ImageInfo imgInfo = new ImageInfo();
		imgInfo.name = imgResourceName;
		imgInfo.width = PdfUtil.toInt(isrc.get("Width"));
		imgInfo.height = PdfUtil.toInt(isrc.get("Height"));
		imgInfo.reference = iref;

		return imgInfo;
	}

	/**
	 * Adds the annotation widget.
	 * 
	 * @param anots
	 *            the list of annotations associated to the page.
	 * @param an
	 *            the widget to add.
	 */
	protected void addWidget(Vector anots, FormWidget an) {
		an.setFlattener(getAnnotationPainter());
		anots.add(an);
	}

	/**
	 * Create an acroform object through the document.
	 * 
	 * @return the new acroform object.
	 */
	protected AcroFormImpl createAcroForm() throws PDFException {
		return document2.createAcroForm();
	}

	/**
	 * Returns the page's ContentStream, which is used for appending contents.
	 * This differs from getContents, which returns the PdfArray with the
	 * contents elements. When drawing on a Page object, call this method to get
	 * the content stream.
	 * 
	 * @return Page's content stream.
	 * @throws PDFException
	 */
	protected ContentStream getContentStream() throws PDFException {
		// The first request for a content stream brackets the existing page content in a
		// save/restore pair. A save-state goes at the start of the first stream and a
		// restore-state at the end of the last, so whatever graphics state the old content leaves
		// behind cannot leak into what is appended next. Both null checks below see a null stream
		// on that first call. After flushContent clears the field, the next call wraps the flushed
		// content again.
		if (contentStream == null) {
			// wrap the existing content in a saved graphics state
			PdfArray contents = getContents2();
			if (contents.size() > 0) {
				((PdfStreamObject) contents.get(0)).insertSaveState();
				((PdfStreamObject) contents.get(contents.size() - 1)).appendRestoreState();
			}
		}
		if (contentStream == null) {
			PdfArray contents = getContents2();
			// New drawing goes into one fresh stream appended at the end of the Contents array, so
			// it paints over the existing content. The same stream object is returned until
			// flushContent clears it.
			contentStream = new ContentStream();
			contents.addIndirect(contentStream);
		}
		return contentStream;
	}

	void attachAnnotation(Annotation annot, boolean notify) throws PDFException {
		Annotation2 aa = (Annotation2) annot;

		// validate annotation
		PdfDictionary adict = aa.getDictionary();
		// A null dictionary is rejected, and so is one that already has a P entry. A dictionary is
		// therefore never attached to two pages, which is why importAnnotation and
		// paintPageContentsFiltered attach copies instead.
		if (adict == null)
			throw new PDFException("Error adding annotations - null dictionary");

		// annotation already belongs to a page
		if (adict.getRaw("P") != null)
			throw new PDFException("Annotation already belongs to a page.");

		if (aa.getElementContext() == null)
			aa.setElementContext((ElementContext) document.getResourceManager());

		// ensure editability
		PermissionChecker.checkAnnotationEdit(document2);

		// load annotations
		getAnnotations();

		// get annotation array
		PdfObject rnobj = pageDict.get("Annots");
		PdfArray annAry;
		if (rnobj != null && rnobj instanceof PdfArray) {
			annAry = (PdfArray) rnobj;
		} else {
			annAry = new PdfArray();
			pageDict.set("Annots", annAry);
		}// else

		// add associated popups first
		PdfReference aref;
		// The popup is added to Annots before its parent and loses its Parent entry first. Once
		// the parent's own reference exists, Parent is set to that new reference below, so the
		// popup always points at the entry in this page's array.
		PdfDictionary popupDict = (PdfDictionary) adict.get("Popup");
		if (popupDict != null) {
			popupDict.remove("Parent");
			aref = annAry.addIndirect(popupDict);
			adict.set("Popup", aref);
		}

		// add annotation
		PdfReference eref = annAry.addIndirect(adict);
		// P is set only after the dictionary has been added, as an indirect reference to this page
		// dictionary. From then on, a second attach of the same dictionary fails.
		adict.setIndirect("P", pageDict);

		// associate popup to annotation
		if (popupDict != null) {
			popupDict.set("Parent", eref);
		}

		// A form widget also needs a field in an AcroForm. The AcroForm is created here if the
		// document has none, and the widget is registered with its field.
		if (annot instanceof FormWidget) {
			if (document2.getAcroForm() == null) {
				document2.createAcroForm();
			}
			((FormWidget) annot).getField()
					.setAcroForm((AcroFormImpl) document2.getAcroForm());
			((FormWidget) annot).getField()
					.addWidget((FormWidget) annot);
		}

		// add annotations
		annotations.add(annot);
		// The stored page top comes from this page's media box, e.g. a box at y 0 with height 792
		// gives 792.
		aa.updatePageTop(getPageTop());

		// notify listeners
		if (notify) {
			fireEvent(new DocumentEvent(document2, 8, getPageIndex(), annot));
		}
	}

	void clearAnnotations() {
		annotations = null;
	}

	void printAnnotations(boolean includePushButtons, boolean ignorePrintFlag)
			throws PDFException {
		// load annotations
		getAnnotations();

		if (annotations != null) {
			// Temporarily disable events
			setEventsEnabled(false);

			// Set once any widget has been removed. It triggers the single flush and event after
			// the loop. ensureMarkedContent runs once, before the first widget is painted.
			boolean widgetsProcessed = false;
			boolean contentMarked = false;
			// The loop runs backwards because removeAnnotation shrinks the list during iteration.
			// Every FormWidget is removed, but only visible ones that pass the push-button and
			// print-flag tests are painted into the content first.
			for (int idx = annotations.size() - 1; idx >= 0; idx--) {
				Annotation2 annot = (Annotation2) annotations.get(idx);
				if (!(annot instanceof FormWidget))
					continue;

				if ((!(annot instanceof PushButtonWidget) || includePushButtons)
						&& (annot.isPrintable() || ignorePrintFlag)
						&& !annot.isHidden()) {

					if (!contentMarked) {
						ensureMarkedContent();
						contentMarked = true;
					}

					if (annot instanceof PushButtonWidget) {
						AnnotationUpdater.updateAppearance(document2.getXref(),
								annot, document2);
					}

					annot.flatten(getDocument2(),
							getPageDictionary(), resources, getContents());
				}

				// Remove the widget
				removeAnnotation(annot);
				widgetsProcessed = true;
			}

			// reenable events
			setEventsEnabled(true);
			if (widgetsProcessed) {
				flushContent();

				fireEvent(new DocumentEvent(document2, 6, document2.indexOf(this)));
			}
		}
	}

	double getPageTop() {
		// Top edge of the media box in PDF space, e.g. a box at y 10 with height 792 gives 802.
		return mediaBox.getHeight() + mediaBox.getY();
	}

	public PdfDictionary getPageDictionary() {
		return pageDict;
	}

	AppearanceContext getPageResourceNamer() {
		return resources;
	}

	void attachPageToAnnotations(PdfDictionary pdfPageDict) throws PDFException {
		if (annotations == null)
			annotations = loadAnnotations();

		if (annotations != null) {
			for (int idx = 0; idx < annotations.size(); idx++) {
				Annotation2 annot = (Annotation2) annotations.get(idx);

				annot.getDictionary().setIndirect("P", pdfPageDict);

				// update the annotation appearance
				AnnotationUpdater.updateAppearance(document2.getXref(), (Annotation2) annot,
						document2);
			}
		}
	}

	/*!
	 * Exports copies of the annotations of this page, except widgets, to the
	 * specified annotation array.
	 */
	void exportAnnotations(CrossRefTable cman,
						   PdfArray annArray, int pageIdx, Set allowedAnnotations)
			throws PDFException {
		// check if we have annotations
		if (annotations == null)
			return;

		// nmset holds the names already exported for this page. A copy whose name repeats gets a
		// new generated name on the copy only.
		Vector nmset = new Vector(annotations.size());
		for (int idx = 0; idx < annotations.size(); idx++) {
			Annotation2 annot = (Annotation2) annotations.get(idx);
			// A non-null allowedAnnotations limits the export to annotations in that set; null
			// exports every non-widget.
			if (allowedAnnotations != null
					&& !allowedAnnotations.contains(annot))
				continue;

			// exclude widgets
			if (annot instanceof WidgetGroup
					|| annot instanceof FormWidget)
				continue;

			// replace the page reference with the page index
			PdfDictionary adict = (PdfDictionary) annot.getDictionary()
					.copy();
			// The exported copy carries the page index in Page instead of the P reference.
			adict.remove("P");
			adict.set("Page", new PdfInteger(pageIdx));

			// set annotation name
			if (adict.get("NM") == null) {
				// The generated name is also stored on the source annotation, so later exports
				// reuse it.
				String name = new String(PdfUtil.generateName());
				adict.set("NM", new PdfEncoding(name));
				annot.setName(name);
			}

			// make sure the annotation name is unique
			if (nmset.contains(((PdfEncoding) adict.get("NM")).getValue()))
				adict.set("NM", new PdfEncoding(PdfUtil.generateName()));
			nmset.add(((PdfEncoding) adict.get("NM")).getValue());

			// import popup dictionary
			PdfDictionary popDict = (PdfDictionary) adict.get("Popup");
			if (popDict != null) {
				// The popup is copied, and its P and Parent are cleared. Parent is set to the
				// exported copy's reference once that exists.
				popDict = (PdfDictionary) popDict.copy();
				popDict.remove("P");
				popDict.remove("Parent");
				adict.setIndirect("Popup", popDict);
			}

			// replace the IRT dictionary with the name of the referenced
			// annotation
			if (adict.get("IRT") instanceof PdfDictionary) {
				// An IRT held as a dictionary is replaced by that annotation's NM string when it
				// has one, so the reply link needs no object reference.
				PdfDictionary idict = (PdfDictionary) adict.get("IRT");
				if (idict.get("NM") instanceof PdfEncoding) {
					adict.set("IRT", idict.get("NM"));
				}
			}
			// attach new annotation to the export catalog
			PdfReference aref = cman.addObject(adict);
			if (popDict != null) {
				popDict.set("Parent", aref);
			}// if

			annArray.add(aref);
		}
	}

	/*!
	 * Draws watermark in blue and gray font.
	 * @param fontRef
	 */
	final void drawWatermarkText(PdfReference fontRef) throws PDFException {
		// register text with font
		String ftName = (String) resources.addFont(
				pageDict, fontRef);

		// calculate gray watermark scaling
		double xcx = cropBox.getWidth() / 612f;
		// Scale is relative to a 612 x 792 point reference, and the larger ratio wins. A 1224 x
		// 792 crop box gives xcx 2, ycx 1 and a 144 point gray line.
		double ycx = cropBox.getHeight() / 792f;

		double scalex = Math.max(xcx, ycx);
		double scaley = scalex;

		// calculate message size
		double gry = 72 * scaley;
		Rectangle2D messageBounds = AwtFonts.getFont(
				(float) gry).getStringBounds(
				"Example Vendor", new FontRenderContext(null, true, true));

		// compute message position
		double msqx = Math.sqrt(messageBounds.getWidth()
				* messageBounds.getWidth() / 2f);
		// msqx and msqy are the text width and height divided by the square root of two: their
		// extents once the 0.707 matrix below turns the text 45 degrees. msqz is the combined
		// extent used to centre it on the crop box.
		double msqy = Math.sqrt(messageBounds.getHeight()
				* messageBounds.getHeight() / 2f);
		double msqz = msqx + msqy;

		double dx = (cropBox.getWidth() - msqz) / 2f + msqy - 10 * xcx
				+ cropBox.getX();
		double dy = (cropBox.getHeight() - msqz) / 2f + 10 * ycx
				+ cropBox.getY();

		StringBuffer message = new StringBuffer();

		// The marked-content begin and end are written under the same test, so they always pair.
		if (RuntimeUtil.useMarkedContent()) {
			message.append("/WI5dtTmiNf BMC\n");
		}

		message
				.append(new StringBuffer("BT\n0.707 0.707 -0.707 0.707 ")
						.append(dx).append(" ").append(dy).append(" Tm\n")
						.toString());
		message.append("0 0 Td\n0.85 0.85 0.85 rg\n");
		message.append(new StringBuffer("/").append(ftName).append(" ").append(
				gry).append(" Tf\n").toString());
		message.append("(Example Vendor) Tj\n");
		message.append("ET\n");

		// calculate blue watermark scaling
		scalex = Math.max(xcx, ycx);
		scaley = scalex;

		// calculate message size
		gry = 12 * scaley;
		messageBounds = AwtFonts
				.getFont((float) gry).getStringBounds(watermarkText,
						new FontRenderContext(null, true, true));

		// compute message position
		dx = (cropBox.getWidth() - messageBounds.getWidth()) / 2f
				+ cropBox.getX();
		// The second line is centred horizontally and placed 20 points, scaled by ycx, below the
		// crop box top.
		dy = cropBox.getHeight() - 20 * ycx + cropBox.getY();

		message
				.append(new StringBuffer("BT\n1 0 0 1 ").append(dx).append(" ")
						.append(dy).append(" Tm\n").toString());
		message.append("0 0 Td\n0 0.17 0.65 rg\n");
		message.append(new StringBuffer("/").append(ftName).append(" ").append(
				gry).append(" Tf\n").toString());
		message.append(new StringBuffer("(").append(watermarkText).append(
				") Tj\n").toString());
		message.append("ET\n");

		if (RuntimeUtil.useMarkedContent()) {
			message.append("EMC\n");
		}

		// obtain content stream
		ContentStream content = getContentStream();
		// The watermark is bracketed in its own save/restore pair, so its colors and font do not
		// carry into later drawing.
		content.insertSaveState();
		content.appendBytes(message.toString().getBytes());
		content.appendRestoreState();
	}

	/**
	 * Causes the modifications of the page to be flushed out into the
	 * page content stream.
	 * 
	 * @throws PDFException
	 *             If an error occurs handling the flush operation.
	 */
	public void flushContent() throws PDFException {
		// obtain all content drawers.
		Vector mdrawers = getContents();

		// Drawers of the pending stream are added after the existing ones. The field is cleared so
		// the next getContentStream opens and wraps a new stream.
		if (contentStream != null) {
			mdrawers.addAll(getDrawers(contentStream));
			contentStream = null;
		}

		// encode content drawers to stream object
		PdfContentStream scone = new PdfContentStream();
		for (int idx = 0; idx < mdrawers.size(); idx++) {
			DrawOperator dr = (DrawOperator) mdrawers.get(idx);
			dr.encode(scone);
		}

		// replace contents
		pageDict.setIndirect("Contents", scone);

		// Contents now holds one indirect stream with all drawers, so cached text positions are
		// cleared.
		clearTextCache();
		
		getDocument2().markModified();
		// Sent directly through the document, so it fires even while eventsEnabled is false.
		getDocument2().fireDocumentEvent(
				new DocumentEvent(getDocument2(), 18, getPageIndex()));
	}

	/**
	 * Parses the content drawn since the last flush into drawers.
	 */
	private Vector getDrawers(ContentStream content) throws PDFException {
		ContentParser parser = createContentParser();
		parser.parse(content.toBytes());
		return parser.getOperators();
	}

	/**
	 * Wraps the page content in a pair of drawers when it needs to be
	 * enclosed before further content is appended.
	 * 
	 * @throws PDFException
	 */
	void ensureMarkedContent() throws PDFException {
		Vector contents = getContents();
		// The list returned by getContents is changed in place: one BeginText goes at the front
		// and one RestoreState at the end, enclosing everything.
		if (needsMarkedContent(contents)) {
			contents.insertElementAt(new BeginText(), 0);
			contents.add(new RestoreState());
		}
	}

	/*!
	 * Determines if the drawers are unbalanced or contain a text operator
	 * outside of any enclosing pair.
	 * @param contents
	 * @throws PDFException
	 */
	private boolean needsMarkedContent(Vector contents) throws PDFException {
		// BeginText counts +1 and RestoreState -1. A text operator met at depth 0 stops the scan
		// at once; otherwise a leftover count means the list is unbalanced. E.g. [BeginText,
		// TextOperator] ends at 1 and needs wrapping, while [BeginText, RestoreState,
		// TextOperator] stops at the text operator.
		boolean textFound = false;
		int bt_count = 0;
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i) instanceof BeginText)
				++bt_count;
			else if (contents.get(i) instanceof RestoreState)
				--bt_count;
			else if (contents.get(i) instanceof TextOperator
					&& bt_count == 0) {
				textFound = true;
				break;
			}
		}

		return textFound || bt_count != 0;
	}

	void drawImageSource(ImageSource isrc) throws PDFException {
		// Obtain a resource name for the image
		String imgResourceName = resources.addXObject(pageDict,
				new DirectReference(isrc));

		// create page content
		ContentStream content = getContentStream();

		// render page content
		content.append("q\n");

		// set transform
		double xsf = 72.0 / isrc.getDpiX();
		// Pixels are converted to points at 72 per inch, e.g. 2550 pixels at 300 dpi span 612
		// points. The image is placed at the media box's top-left corner.
		double ysf = 72.0 / isrc.getDpiY();
		AffineTransform m = new AffineTransform(1, 0, 0, -1, 0, getMediaBox()
				.getHeight());
		m.scale(xsf, ysf);
		m.concatenate(new AffineTransform(isrc.getImageWidth(), 0.0f, 0.0f,
				-isrc.getImageHeight(), 0.0f, isrc.getImageHeight()));
		content.writeTransform(m, " cm");

		// add image.
		content.append(new StringBuffer("/").append(imgResourceName).append(
				" Do\nQ\n").toString());
	}

	public void addOcrText(String s, boolean editable) throws PDFException {
		// draw the watermark unless flag 8 is set
		if (!DebugLog.isActive() && (DebugLog.getFlags() & 8) == 0) {
			drawWatermarkText(document2.getHelveticaFont(document2.getXref()));
		}

		OcrParams params = new OcrParams();
		params.page = this;
		params.contentStream = getContentStream();
		params.transform = getPageTransform();
		params.font = ocrFont;
		// In PDF, render mode 3 writes invisible text, so non-editable OCR text is not painted;
		// mode 0 fills it.
		params.renderMode = editable ? 0 : 3;
		params.fontResource = getFontResourceName(ocrFont, true);
		// Without a font resource no OCR text can be written, so this throws instead of drawing
		// outlines as drawText does.
		if (params.fontResource == null)
			throw new PDFException("Unable to add OCR font to the page.");

		new OcrEngine().addText(s, params);
		clearTextCache();
		invalidate();
	}

	/**
	 * Creates a widget from the specified field.
	 * 
	 * @param field
	 * @throws PDFException
	 */
	protected FormWidget getWidgetAnnotation(FormField2 field)
			throws PDFException {
		FormWidget ans = super.getWidgetAnnotation(field);
		// Every widget created here fires an event, subject to eventsEnabled.
		fireEvent(new DocumentEvent(document2, 12,
				document2.indexOf(this), ans));
		return ans;
	}

	/**
	 * @return the paths the page content paints, each as a GeneralPath in default user space
	 */
	public Vector getPaths() throws PDFException {
		Vector paths = new Vector();
		Vector contents = getContents();
		ContentStreamWriter csw = new ContentStreamWriter(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
		csw.setPainting(false);
		try {
			for (int i = 0; contents != null && i < contents.size(); i++) {
				DrawOperator op = (DrawOperator) contents.get(i);
				op.draw(csw);
				if (op instanceof PathPaint) {
					paths.add(new GeneralPath(csw.getGraphicsState().getTransform().createTransformedShape(((PathPaint) op).getPath())));
				}
			}
		} finally {
			csw.graphics.dispose();
		}
		return paths;
	}
}
