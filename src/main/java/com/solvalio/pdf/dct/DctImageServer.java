/*
 * Decodes a JPEG-compressed PDF image stream into a BufferedImage and can shrink it to a requested
 * size. renderScaled picks a decoding path from the component count of the stream's colour space,
 * then downsamples with area averaging when the target is smaller in both dimensions. Width and
 * height are read from the stream dictionary once, in the constructor.
 */
package com.solvalio.pdf.dct;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.image.DecodedImage;
import com.solvalio.pdfViewer.image.JpegDecoder;
import com.solvalio.pdfViewer.image.StreamImage;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * A DCT (JPEG) image. Gray and RGB JPEGs are read as images; CMYK JPEGs, which the JPEG reader
 * gives only as raw samples, are converted through the image's colour space (Adobe JPEGs store
 * CMYK inverted, which a Decode array of [1 0 ...] undoes).
 */
public class DctImageServer extends StreamImage {
	private final ElementContext elementContext;
	private final AppearanceContext resources;
	private final int width;
	private final int height;

	public DctImageServer(PdfStreamObject stream, ElementContext elementContext, AppearanceContext resources) throws PDFException {
		super(stream);
		this.elementContext = elementContext;
		this.resources = resources;
		PdfObject w = stream.get("width"), h = stream.get("height");
		// A missing size entry falls back to 1, so an absent entry never reports a size of zero.
		width = w != null ? w.intValue() : 1;
		height = h != null ? h.intValue() : 1;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected BufferedImage renderScaled(int desiredWidth, int desiredHeight) throws PDFException {
		JpegDecoder decoder = new JpegDecoder();
		BufferedImage image;
		// The colour space is resolved only when the stream names one, through the element context
		// against this image's resources; otherwise cs stays null and the plain JPEG path is
		// taken.
		PdfColorSpace cs = stream.get("ColorSpace") != null ? elementContext.getColorSpace(stream.get("ColorSpace"), resources)
				: null;
		if (cs != null && cs.getComponentCount() == 4) {
			Raster raster = decoder.decodeRaster(stream, "DCTDecode");
			double[] decode = parseDecodeArray((PdfArray) stream.get("decode"));
			image = DecodedImage.decodeRaster(raster, 8, decode, cs != null ? cs : DeviceCMYK.getInstance());
		} else {
			image = decoder.decodeImage(stream, "DCTDecode");
		}
		// Shrinks only: both requested sides must be positive and strictly smaller, so a 2000x1000
		// image asked for at 500x250 is scaled, while a 500x1500 request keeps the decoded size.
		if (image != null && desiredWidth > 0 && desiredHeight > 0 && desiredWidth < image.getWidth()
				&& desiredHeight < image.getHeight()) {
			BufferedImage scaled = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_RGB);
			scaled.createGraphics().drawImage(image.getScaledInstance(desiredWidth, desiredHeight, Image.SCALE_AREA_AVERAGING), 0,
					0, null);
			image = scaled;
		}
		return image;
	}
}
