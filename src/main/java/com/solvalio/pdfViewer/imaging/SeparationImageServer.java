package com.solvalio.pdfViewer.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.colorspace.SeparationSpace;
import com.solvalio.pdfViewer.image.DecodedImage;
import com.solvalio.pdfViewer.image.ImageSink;

/**
 * An image in a Separation or DeviceN space: its tints go through the space's tint transform.
 */
public class SeparationImageServer extends DecodedImage {

	public SeparationImageServer(PdfStreamObject stream, SeparationSpace colorSpace, ImageSink mask) throws PDFException {
		super(stream, colorSpace, mask);
	}
}
