package com.solvalio.document.ocr;

import com.solvalio.document.content.ContentStream;
import com.solvalio.pdf.document.Page;

import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 * What OcrEngine.addText needs to write recognised text onto a page: the page, the content
 * stream to append to, the transform from the page's drawing space (y down, crop box top-left)
 * to PDF space, the font and its resource name, and the text render mode (0 visible, 3
 * invisible).
 */
public class OcrParams {
	public Page page;
	public ContentStream contentStream;
	public AffineTransform transform;
	public Font font;
	public int renderMode;
	public String fontResource;
}
