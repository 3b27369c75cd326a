package com.solvalio.pdfViewer.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.image.ImageSink;
import com.solvalio.pdfViewer.image.MonochromeImage;

/**
 * A CCITT fax-encoded 1-bit image in a gray space: the stream's filters give the packed bitmap,
 * painted like any 1-bit image.
 */
public class CcittImageServer extends MonochromeImage {

	public CcittImageServer(PdfStreamObject stream, ImageSink mask) throws PDFException {
		super(stream, mask);
	}
}
