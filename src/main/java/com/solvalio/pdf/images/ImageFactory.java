/*
 * Builds an image decoder for a PDF image stream, choosing the decoder class from the stream's
 * image-mask flag, its filters and its resolved color space. It also caches decoders by object
 * reference. getImage checks the cache first, resolves the color space through the shared
 * resources and stores the result. createImage copies short keys onto full names before resolving
 * the color space, and it never touches the cache. Both paths end in createImageFromStream, which
 * turns any failure into a blank image sized from Width and Height.
 */
package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.ObjectFactory;
import com.solvalio.pdf.dct.DctImageServer;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.ObjectCache;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.colorspace.BlackWhiteColorSpace;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.IndexedSpace;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.SeparationSpace;
import com.solvalio.pdfViewer.image.DecodedImage;
import com.solvalio.pdfViewer.image.ImageDecoder;
import com.solvalio.pdfViewer.image.ImageSink;
import com.solvalio.pdfViewer.image.IndexedImage;
import com.solvalio.pdfViewer.image.IndexedImage2;
import com.solvalio.pdfViewer.image.Jbig2Decoder;
import com.solvalio.pdfViewer.image.JpxImage;
import com.solvalio.pdfViewer.image.MonochromeImage;
import com.solvalio.pdfViewer.imaging.BlankImageServer;
import com.solvalio.pdfViewer.imaging.CcittImageServer;
import com.solvalio.pdfViewer.imaging.ImageBounds;
import com.solvalio.pdfViewer.imaging.ImageMaskServer;
import com.solvalio.pdfViewer.imaging.SeparationImageServer;
import com.solvalio.pdfViewer.optionalcontent.OptionalContent;

public class ImageFactory {
	private ElementContext resources;

	private ObjectCache cache = new ObjectCache();

	private static final String IMAGEMASK_KEY = "imagemask";

	public ImageFactory(ElementContext resources) {
		this.resources = resources;
	}

	/**
	 * Returns true only when the cache already holds an entry for this stream's reference, so a
	 * later getImage call would return it without decoding.
	 */
	public boolean hasCachedImage(PdfStreamObject img) {
		PdfReference ref = img.getReference();

		if (cache.get(ref) != null)
			return true;

		return false;
	}

	public ImageDecoder getImage(PdfStreamObject img, AppearanceContext ctx) throws PDFException {
		PdfReference ref = img.getReference();

		// On a cache hit, the same decoder instance is returned for every later call with this
		// reference, and the ctx passed on those calls is not used.
		ImageDecoder image = (ImageDecoder) cache.get(ref);

		if (image != null)
			return image;

		// Without a ColorSpace entry the image is treated as black and white, which later selects
		// MonochromeImage unless a filter branch comes first.
		PdfColorSpace cs = BlackWhiteColorSpace.getInstance();

		PdfObject cso = img.get("ColorSpace");

		if (cso != null)
			cs = resources.getColorSpace(cso, ctx);

		image = createImageFromStream(img, cs, ctx);

		// Streams that have no reference are decoded but never cached, so each call builds a new
		// decoder.
		if (ref != null)
			cache.put(ref, image);

		return image;
	}

	public ImageDecoder createImage(ElementContext initCS, PdfStreamObject picObject, AppearanceContext ctx, ObjectFactory fabrika)
			throws PDFException {
		// Each abbreviation overwrites any full key already present, and the short key stays set;
		// picObject itself is modified.
		expandAbbreviation(picObject, "CS", "ColorSpace");
		expandAbbreviation(picObject, "BPC", "BitsPerComponent");
		expandAbbreviation(picObject, "D", "decode");
		expandAbbreviation(picObject, "F", "Filter");
		expandAbbreviation(picObject, "H", "Height");
		expandAbbreviation(picObject, "IM", IMAGEMASK_KEY);
		expandAbbreviation(picObject, "W", "Width");
		expandAbbreviation(picObject, "DP", "DecodeParms");

		PdfObject cso = picObject.get("ColorSpace");

		PdfColorSpace colorSpace = BlackWhiteColorSpace.getInstance();

		if (cso != null)
			colorSpace = ColorSpaceResolver.resolve(cso, ctx, initCS, fabrika);

		return createImageFromStream(picObject, colorSpace, ctx);
	}

	/**
	 * Copies the value only when the short key exists; otherwise the full key keeps whatever it
	 * had.
	 */
	private void expandAbbreviation(PdfStreamObject picObject, String abbrKey, String fullKey) throws PDFException {
		if (picObject.get(abbrKey) != null)
			picObject.set(fullKey, picObject.get(abbrKey));
	}
	
	private ImageDecoder createImageFromStream(PdfStreamObject picObject, PdfColorSpace colorSpace, AppearanceContext ctx)
			throws PDFException {

		try {
			PdfObject imageMask = picObject.get(IMAGEMASK_KEY);

			// The image-mask test runs before everything else, so a mask stream ignores its color
			// space, its filters and OC.
			if ((imageMask != null) && PdfUtil.getBoolean(picObject.get(IMAGEMASK_KEY)))
				return new ImageMaskServer(picObject);
			else {
				OptionalContent oc = null;

				// If OC resolves to something other than a dictionary, the cast throws; the catch
				// below turns that into a blank image.
				PdfDictionary ocDict = (PdfDictionary) picObject.getResolved("OC");

				if (ocDict != null)
					oc = new OptionalContent(ocDict, resources.getOptionalContentState());

				if (picObject.hasFilter("DCTDecode") || picObject.hasFilter("DCT")) {
					// DCT images return before Mask/SMask is read here, so this method passes no
					// ImageSink to them.
					DctImageServer jif = new DctImageServer(picObject, resources, ctx);
					jif.setOptionalContent(oc);
					return jif;
				}
				// Stays null when neither key is present, and decoders built below receive that
				// null.
				ImageSink image = null;
				// When both "mask" and "smask" are present, "mask" wins and the ImageSink is
				// built as non-soft (false).
				if (picObject.get("mask") != null)
					image = new ImageSink(picObject, false, colorSpace);
				else if (picObject.get("smask") != null)
					image = new ImageSink(picObject, true, colorSpace);

				// Filter checks run in a fixed order: DCT, JPX, JBIG2, then CCITT. Only after
				// these is the color space used to choose a decoder.
				if (picObject.hasFilter("JPXDecode")) {					
					JpxImage jpegServer = new JpxImage(picObject, colorSpace, image);
					jpegServer.setOptionalContent(oc);
					return jpegServer;
				}

				if (picObject.hasFilter("JBIG2Decode")) {
					Jbig2Decoder jbig2Server = new Jbig2Decoder(picObject);

					jbig2Server.setOptionalContent(oc);
					return jbig2Server;
				}

				// Special case: CCITT fax-encoded image in a gray color space
				if (picObject.hasFilter("ccittfaxdecode") && colorSpace instanceof DeviceGray) {
					CcittImageServer ccittServer = new CcittImageServer(picObject, image);

					ccittServer.setOptionalContent(oc);
					return ccittServer;
				}

				// 1-bpc bw
				if (colorSpace instanceof BlackWhiteColorSpace) {
					MonochromeImage bw1bitServer = new MonochromeImage(picObject, image);

					bw1bitServer.setOptionalContent(oc);
					return bw1bitServer;
				}

				// if 1 component
				if (colorSpace instanceof DeviceGray) {
					IndexedImage gray8bitServer = new IndexedImage(picObject, image);

					gray8bitServer.setOptionalContent(oc);
					return gray8bitServer;
				}

				// if index color space
				if (colorSpace instanceof IndexedSpace) {
					IndexedImage2 indexed8bitServer = new IndexedImage2(picObject,
							(IndexedSpace) colorSpace, image);

					indexed8bitServer.setOptionalContent(oc);
					return indexed8bitServer;
				}

				if (colorSpace instanceof SeparationSpace) {
					SeparationImageServer sepServer = new SeparationImageServer(picObject,
							(SeparationSpace) colorSpace, image);
					sepServer.setOptionalContent(oc);
					return sepServer;
				}

				// any other color space
				DecodedImage rgbServer = new DecodedImage(picObject, colorSpace, image);
				rgbServer.setOptionalContent(oc);
				return rgbServer;
			}
		} catch (Throwable ex) {
			PDFErrorHandling.addError(ex, "Error creating image: ");
			// We will just return blank image.
			ImageBounds bounds = new ImageBounds(PdfUtil.getInt(picObject.get("Width")),
					PdfUtil.getInt(picObject.get("Height")));

			return new BlankImageServer(bounds.build());
		}
	}

	/**
	 * After eviction, the next getImage call for this reference decodes the stream again and
	 * caches the new decoder.
	 */
	public void removeFromCache(PdfReference ref) {
		cache.remove(ref);
	}
}
