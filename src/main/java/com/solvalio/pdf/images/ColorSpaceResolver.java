package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.ObjectFactory;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

/**
 * Resolves the colour space of an inline image (a family name, a resource name or an array).
 */
public class ColorSpaceResolver {

	private ColorSpaceResolver() {
	}

	/**
	 * @param factory the caller's object factory (not needed to read a colour space)
	 */
	public static PdfColorSpace resolve(PdfObject colorSpace, AppearanceContext resources, ElementContext context,
			ObjectFactory factory) throws PDFException {
		return context.getColorSpace(colorSpace, resources);
	}
}
