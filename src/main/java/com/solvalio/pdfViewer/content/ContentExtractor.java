/*
 * Parses an appearance stream's operators on first request and caches them, using the stream's own
 * Resources dictionary when it has one. setContent replaces the cached list. getBBox reads the
 * stream's BBox again on every call.
 */
package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.util.RectangleUtil;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * The operators of an existing appearance stream, read when first asked for.
 */
public class ContentExtractor {
	private final PdfStreamObject stream;
	private final ElementContext elementContext;
	private Vector content;

	public ContentExtractor(PdfStreamObject stream, ElementContext elementContext) {
		this.stream = stream;
		// A null context is replaced here, so the parser never receives null.
		this.elementContext = elementContext != null ? elementContext : new ElementContext();
	}

	/**
	 * @return the stream's operators, or null when it cannot be read
	 */
	public synchronized Vector getContent() {
		// Parsing happens at most once per successful read. After a PDFException, content stays
		// null, so the next call tries again. A null stream always yields null.
		if (content == null && stream != null) {
			try {
				PdfObject res = stream.get("Resources");
				// A Resources entry that is missing or not a dictionary gives the appearance
				// context null resources.
				ContentParser parser = new ContentParser(new AppearanceContext(res instanceof PdfDictionary ? (PdfDictionary) res : null),
						elementContext, stream);
				parser.parse(stream.getDecodedData());
				content = parser.getOperators();
			} catch (PDFException e) {
				com.solvalio.debug.DebugLog.log(e);
			}
		}
		return content;
	}

	/**
	 * @return the stream's BBox, empty when it has none
	 */
	public Rectangle2D getBBox() {
		try {
			PdfObject box = stream != null ? stream.get("BBox") : null;
			if (box instanceof PdfArray)
				return RectangleUtil.toRectangle((PdfArray) box);
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
		}
		// A BBox that is missing, not an array or unreadable gives a zero-size rectangle at the
		// origin.
		return new Rectangle2D.Double();
	}

	/**
	 * A list set here is returned by getContent without parsing. Setting null makes the next
	 * getContent parse the stream again.
	 */
	public void setContent(Vector content) {
		this.content = content;
	}
}
