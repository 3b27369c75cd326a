package com.solvalio.pdfViewer.image;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.image.IndexedImageBuilder;
import com.solvalio.pdf.image.StreamDecoder;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfViewer.colorspace.CalibratedSpace;
import com.solvalio.pdfViewer.colorspace.IccBasedSpace;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.RawColorSpace;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.CMMException;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class DecodedImage extends StreamImage {
    /**
     * The width of the image
     */
    private int width;

    /**
     * The height of the image
     */
    private int height;

    /**
     * The number of bits/channel in the image
     */
    private int bitsPerComponent;

    /**
     * The number of channels in the image (1 for grayscale, 3 for color)
     */
    private int componentCount;

    /**
     * ImageSink for extracting images
     */
    private ImageSink imageSink;

    /**
     * PdfColorSpace describing the colors in the image
     */
    private PdfColorSpace colorSpace;

    /**
     * The decode array for the image (if any)
     */
    private double[] decodeArray;

    /**
     * The sRGB color space
     */
    private static ColorSpace srgbSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    /**
     * An RGB color model with 8 bits per component
     */
    private static ComponentColorModel rgbColorModel = new ComponentColorModel(srgbSpace, new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    /**
     * Create an image from an image stream
     * 
     * @param stream
     *            The image stream
     * @param colorSpace
     *            The image colorspace
     * @param imageSink
     *            The ImageSink, if we're extracting images
     * @throws PDFException
     *             If there is an error parsing the image
     */
    public DecodedImage(PdfStreamObject stream, PdfColorSpace colorSpace, ImageSink imageSink) throws PDFException {
	super(stream);

	// Get the image parameters
	width = PdfUtil.toInt(stream.get("width"));
	height = PdfUtil.toInt(stream.get("height"));
	bitsPerComponent = PdfUtil.toInt(stream.get("bitspercomponent"));

	// Get the colorspace of the image
	this.componentCount = colorSpace.getComponentCount();
	this.colorSpace = colorSpace;
	this.imageSink = imageSink;

	decodeArray = parseDecodeArray((PdfArray) stream.get("decode"));
    }

    /**
     * Convert a raster into a BufferedImage.
     * 
     * @param raster
     *            The raster to convert
     * @param bpc
     *            The bits/component for the raster
     * @param decodeArray
     *            The decode array for the image, or null if there is no decode
     *            array
     * @param colorSpace
     *            The PdfColorSpace describing the data in the raster data
     * @return The image as a BufferedImage
     * @throws PDFException
     *             If there is an error decoding the raster
     */
    public static BufferedImage decodeRaster(Raster raster, int bpc, double[] decodeArray, PdfColorSpace colorSpace) throws PDFException {
	if (colorSpace instanceof RawColorSpace) {
	    // Grayscale image
	    BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
	    image.setData(raster);
	    return image;
	}
	if (raster.getNumBands() == 1) {
	    return createIndexedImage(raster, bpc, decodeArray, colorSpace);
	}

	// Color image: Convert to RGB through the ICC profile if there is one
	if ((colorSpace instanceof IccBasedSpace || colorSpace instanceof CalibratedSpace && ((CalibratedSpace) colorSpace).getProfileColorSpace() != null)) {
	    final ICC_ColorSpace cspace;
	    if (colorSpace instanceof IccBasedSpace) {
		cspace = ((IccBasedSpace) colorSpace).getIccColorSpace();
	    } else {
		cspace = ((CalibratedSpace) colorSpace).getProfileColorSpace();
	    }
	    if (bpc == 8)
		return convertColorSpace(raster, cspace, null, decodeArray, bpc);
	}
	// Else, we have to convert using the PDF colorspace
	RasterWrapper pixels = new RasterWrapper(raster);
	return convertPixels(colorSpace, raster.getWidth(), raster.getHeight(), pixels, null, decodeArray, bpc);
    }

    /**
     * Render the image as a BufferedImage, scaling it to the specified size
     * 
     * @param desiredWidth
     *            The desired width
     * @param desiredHeight
     *            The desired height
     * @return The image as a BufferedImage
     * @throws PDFException
     *             If there is an error decoding the image
     */
    public BufferedImage renderScaled(int desiredWidth, int desiredHeight) throws PDFException {
	BufferedImage image;

	if (componentCount == 1) {
	    // Single channel image: render it through an IndexColorModel
	    return renderWithLookup(desiredWidth, desiredHeight);
	} else if (width * height > 4000 && (colorSpace instanceof IccBasedSpace || colorSpace instanceof CalibratedSpace && ((CalibratedSpace) colorSpace).getProfileColorSpace() != null)) {
	    final ICC_ColorSpace cspace;
	    if (colorSpace instanceof IccBasedSpace) {
		cspace = ((IccBasedSpace) colorSpace).getIccColorSpace();
	    } else {
		cspace = ((CalibratedSpace) colorSpace).getProfileColorSpace();
	    }
	    if (bitsPerComponent == 8) {
		// Convert through the ICC profile using ColorConvertOp
		int[] bandOffsets = new int[componentCount];
		for (int i = 0; i < componentCount; i++) {
		    bandOffsets[i] = i;
		}
		byte[] bytes = readData();
		DataBuffer buffer = new DataBufferByte(bytes, bytes.length);
		Raster raster = Raster.createInterleavedRaster(buffer, width, height, width * componentCount, componentCount, bandOffsets, null);
		image = convertColorSpace(raster, cspace, imageSink, decodeArray, bitsPerComponent);

		return scaleImage(image, desiredWidth, desiredHeight);
	    } else if (bitsPerComponent == 1 && componentCount == 8 || bitsPerComponent == 2 && componentCount == 4 || bitsPerComponent == 4 && componentCount == 2) {
		// All components of a pixel are packed into a single byte

		int scanlineStride = width;
		int[] bitMasks;
		if (bitsPerComponent == 1) {
		    bitMasks = new int[] { 128, 64, 32, 16, 8, 4, 2, 1 };
		} else if (bitsPerComponent == 2) {
		    bitMasks = new int[] { 192, 48, 12, 3 };
		} else {
		    bitMasks = new int[] { 240, 15 };
		}

		byte[] bytes = readData();
		DataBuffer buffer = new DataBufferByte(bytes, bytes.length);
		WritableRaster raster = Raster.createPackedRaster(buffer, width, height, scanlineStride, bitMasks, null);
		image = convertColorSpace(raster, cspace, imageSink, decodeArray, bitsPerComponent);

		return scaleImage(image, desiredWidth, desiredHeight);
	    }
	}

	// Read the data from the stream
	byte[] bytes = readData();

	// Render the image
	image = renderBytes(bytes, desiredWidth, desiredHeight);
	return image;
    }

    /**
     * Read the image data
     * 
     * @return The image data
     * @throws PDFException
     *             If there is an error decoding the image
     */
    private byte[] readData() throws PDFException {
	byte[] bytes = stream.getDecodedData();
	// Don't read past the end of the data: reduce the height to the
	// number of complete lines available.
	int bytesPerLine = (int) Math.ceil(width * componentCount * bitsPerComponent / 8.0);
	if (bytesPerLine * height > bytes.length) {
	    height = bytes.length / bytesPerLine;
	}
	return bytes;
    }

    /**
     * Render a set of image bytes as a BufferedImage
     * 
     * @param bytes
     *            The image bytes
     * @param desiredWidth
     *            The desired width
     * @param desiredHeight
     *            The desired height
     * @return The image as a BufferedImage
     * @throws PDFException
     *             If there is an error decoding the image
     */
    private BufferedImage renderBytes(byte[] bytes, int desiredWidth, int desiredHeight) throws PDFException {
	BufferedImage image;

	// Unpack the samples from the data block
	int[][] samples = unpackSamples(bytes, width, height, colorSpace.getComponentCount(), bitsPerComponent);
	SampleData sampleData = new SampleData(samples, width, colorSpace.getComponentCount());

	// Render the image
	image = convertPixels(colorSpace, width, height, sampleData, imageSink, decodeArray, bitsPerComponent);

	// Scale the image to the output size
	image = scaleImage(image, desiredWidth, desiredHeight);
	return image;
    }

    /**
     * Render the image with an IndexColorModel
     * 
     * @param desiredWidth
     *            The width to scale the image to
     * @param desiredHeight
     *            The height to scale the image to
     * @return A scaled BufferedImage with the rendered image
     * @throws PDFException
     *             if there is an error rendering the image.
     */
    private BufferedImage renderWithLookup(int desiredWidth, int desiredHeight) throws PDFException {
	BufferedImage image;

	// If we're scaling down, build the scaled image directly from the
	// stream through the color lookup tables
	if (desiredWidth < width && desiredHeight < height) {
	    int colorCount = (int) Math.pow(2, bitsPerComponent);
	    byte[] reds = new byte[colorCount];
	    byte[] greens = new byte[colorCount];
	    byte[] blues = new byte[colorCount];
	    fillLookupTables(bitsPerComponent, decodeArray, colorSpace, reds, greens, blues);
	    image = IndexedImageBuilder.createScaledImage(StreamDecoder.openStream(stream), desiredWidth, desiredHeight, reds, greens, blues);

	    // If we're extracting images, we need to save a copy for the
	    // ImageSink
	    if (imageSink != null) {
		BufferedImage sinkImage = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
		sinkImage.createGraphics().drawImage(image, 0, 0, null);
		imageSink.addImage(sinkImage);
		image = sinkImage;
	    }
	} else {
	    // Render the entire image in one go
	    byte[] bytes = stream.getDecodedData();
	    int bytesPerLine = (int) Math.ceil(width * bitsPerComponent / 8.0);
	    if (bytesPerLine * height > bytes.length) {
		height = bytes.length / bytesPerLine;
	    }
	    WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(bytes, bytes.length), width, height, bitsPerComponent, null);
	    image = createIndexedImage(raster, bitsPerComponent, decodeArray, colorSpace);
	    if (imageSink != null) {
		BufferedImage sinkImage = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_INT_ARGB);
		sinkImage.createGraphics().drawImage(image, 0, 0, null);
		imageSink.addImage(sinkImage);
		image = sinkImage;
	    }
	}

	return image;
    }

    /**
     * Create an indexed image from a Raster. The image is converted to a java
     * IndexColorModel.
     * 
     * @param raster
     *            The source Raster with pixel data as indexed values
     * @param bpc
     *            The number of bits per pixel in the source raster
     * @param decodeArray
     *            The decode array for the image
     * @param colorSpace
     *            The color space
     * @return The indexed image
     */
    private static BufferedImage createIndexedImage(Raster raster, int bpc, final double[] decodeArray, final PdfColorSpace colorSpace) {
	if (RuntimeUtil.getJavaVersion() >= 6 && raster instanceof WritableRaster) {
	    IndexColorModel indexModel = createIndexColorModel(bpc, bpc, decodeArray, colorSpace);
	    return new BufferedImage(indexModel, (WritableRaster) raster, false, null);
	} else {
	    IndexColorModel indexModel = createIndexColorModel(bpc, 8, decodeArray, colorSpace);
	    BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, indexModel);
	    image.setData(raster);
	    return image;
	}
    }

    /**
     * Convert the raster to sRGB using the specified ICC ColorSpace
     * 
     * @param raster
     *            The raster to convert
     * @param colorSpace
     *            The source color space
     * @param sink
     *            An image sink to notify, or null if there's no sink
     * @param decodeArray
     *            The decode array for the image
     * @param bpc
     *            The bits/pixel for each channel in the image
     * @return The converted image
     * @throws PDFException
     *             If the conversion fails
     */
    private static BufferedImage convertColorSpace(Raster raster, ICC_ColorSpace colorSpace, ImageSink sink, double[] decodeArray, int bpc) throws PDFException {
	WritableRaster sourceRaster;
	if (raster instanceof WritableRaster) {
	    sourceRaster = (WritableRaster) raster;
	} else {
	    sourceRaster = raster.createCompatibleWritableRaster();
	    sourceRaster.setRect(raster);
	}

	// Apply decode array
	if (decodeArray != null) {
	    int maxValue = (int) Math.pow(2, bpc) - 1;
	    double[] minima = new double[colorSpace.getNumComponents()];
	    double[] ranges = new double[colorSpace.getNumComponents()];
	    for (int i = 0; i < colorSpace.getNumComponents(); i++) {
		minima[i] = decodeArray[2 * i];
		ranges[i] = (decodeArray[2 * i + 1] - minima[i]) / maxValue;
	    }
	    int[] pixel = new int[colorSpace.getNumComponents()];
	    for (int y = 0; y < sourceRaster.getHeight(); y++) {
		for (int x = 0; x < sourceRaster.getWidth(); x++) {
		    sourceRaster.getPixel(x, y, pixel);
		    // Apply the decode array to the pixel
		    for (int i = 0; i < colorSpace.getNumComponents(); i++) {
			pixel[i] = (int) ((minima[i] + pixel[i] * ranges[i]) * maxValue);
			pixel[i] = pixel[i] < 0 ? 0 : pixel[i] > maxValue ? maxValue : pixel[i];
		    }
		    sourceRaster.setPixel(x, y, pixel);
		}
	    }
	}

	WritableRaster result;
	final ColorConvertOp op = new ColorConvertOp(colorSpace, srgbSpace, null);
	try {
	    result = op.filter(sourceRaster, null);
	} catch (CMMException e) {
	    DebugLog.log(e);
	    // The profile could not be used. Clear two bytes at offset 64 of
	    // the profile header and try once more.
	    int tag = 1751474532; // The 'head' tag of the profile
	    byte[] profileData = colorSpace.getProfile().getData(tag);

	    int badColorSpaceOffset = 64;
	    if (profileData[badColorSpaceOffset] != 0 || profileData[badColorSpaceOffset + 1] != 0) {
		profileData[badColorSpaceOffset + 1] = 0;
		profileData[badColorSpaceOffset] = 0;
		colorSpace.getProfile().setData(tag, profileData);

		// Try to convert again
		result = op.filter(sourceRaster, null);
	    } else {
		throw new PDFException("Error converting image colors.", e);
	    }
	}

	BufferedImage image = new BufferedImage(rgbColorModel, result, false, null);

	// Notify the ImageSink, if we're extracting images
	if (sink != null) {
	    BufferedImage sinkImage = new BufferedImage(result.getWidth(), result.getHeight(), BufferedImage.TYPE_INT_ARGB);
	    sinkImage.createGraphics().drawImage(image, 0, 0, null);
	    sink.addImage(sinkImage);
	    image = sinkImage;
	}
	return image;
    }

    /**
     * Convert an image by decoding it pixel per pixel through the PDF color
     * space
     * 
     * @param colorSpace
     *            The PDF colorspace to decode through
     * @param width
     *            The width of the image
     * @param height
     *            The height of the image
     * @param pixels
     *            The pixel data for the image
     * @param sink
     *            An ImageSink to notify, if we're extracting images
     * @param decodeArray
     *            The decode array for the image
     * @param bpc
     *            The number of bits/component in the image
     * @return An RGB BufferedImage
     */
    private static BufferedImage convertPixels(PdfColorSpace colorSpace, int width, int height, PixelSource pixels, ImageSink sink, double[] decodeArray, int bpc) {
	BufferedImage image;
	int maxValue = (int) Math.pow(2, bpc) - 1;

	// Stores the pixel components read from the raster
	int[] rasterPixel = new int[pixels.getComponentCount()];

	// Create a cache to avoid repeating expensive color conversions
	PixelCache colorCache = new PixelCache(width * 2);

	// Create the RGB image
	if (sink == null) {
	    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	} else {
	    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	int offset = 0;
	int[] imageData = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

	// Keep an array for the color conversion, so we don't have to allocate
	// it for each pixel
	float[] data = new float[rasterPixel.length];

	// Perform the color conversion
	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++, offset++) {
		// Get the pixel from the raster
		pixels.getPixel(x, y, rasterPixel);

		// See if the pixel is in the cache. If it is, don't
		// recalculate it.
		Integer cachedColor = colorCache.get(rasterPixel);
		if (cachedColor != null) {
		    imageData[offset] = cachedColor;
		    continue;
		}

		// Else, we have to do the conversion

		// Apply the decode array to the pixel
		if (decodeArray != null) {
		    for (int i = 0; i < rasterPixel.length; i++) {
			double min = decodeArray[2 * i];
			double max = decodeArray[2 * i + 1];
			data[i] = (float) (min + rasterPixel[i] * (max - min) / maxValue);
		    }
		    imageData[offset] = colorSpace.toRGB(data);
		} else {
		    // Normalize the pixel data to a [0,1] range
		    for (int i = 0; i < rasterPixel.length; i++) {
			data[i] = (float) rasterPixel[i] / maxValue;
		    }
		    // Convert to RGB.
		    imageData[offset] = colorSpace.toRGB(data);
		}

		// Save the result in the cache
		colorCache.put(rasterPixel, imageData[offset]);
	    }
	}

	// If we're extracting images, notify the ImageSink
	if (sink != null) {
	    sink.addImage(image);
	}

	return image;
    }

    /**
     * Get the image rendered at its own width and height
     * 
     * @return The image as a BufferedImage
     */
    public BufferedImage getThumbnail() {
	return getImage(width, height);
    }

    /**
     * Create an IndexColorModel for the image
     * 
     * @param bpc
     *            The number of bits/component in the image
     * @param bitsPerPixel
     *            The number of bits/pixel in the IndexColorModel
     * @param decodeArray
     *            The decode array for the image
     * @param colorSpace
     *            The color space
     * @return A IndexColorModel for the image
     */
    private static IndexColorModel createIndexColorModel(int bpc, int bitsPerPixel, final double[] decodeArray, final PdfColorSpace colorSpace) {
	// Create the lookup tables
	int colorCount = (int) Math.pow(2, bpc);
	byte[] reds = new byte[colorCount];
	byte[] greens = new byte[colorCount];
	byte[] blues = new byte[colorCount];
	double[] tempDecodeArray;

	if (decodeArray == null) {
	    tempDecodeArray = new double[] { 0, 1 };
	} else {
	    tempDecodeArray = decodeArray;
	}

	// Fill in the tables,
	float[] data = new float[1];
	for (int i = 0; i < colorCount; i++) {
	    data[0] = (float) (tempDecodeArray[0] + (double) i / (colorCount - 1) * (tempDecodeArray[1] - tempDecodeArray[0]));
	    int color = colorSpace.toRGB(data);
	    reds[i] = (byte) ((color >> 16) & 0xFF);
	    greens[i] = (byte) ((color >> 8) & 0xFF);
	    blues[i] = (byte) (color & 0xFF);
	}

	// Create the color model
	return new IndexColorModel(bitsPerPixel, colorCount, reds, greens, blues);
    }

    /**
     * Get the width of the image
     * 
     * @return The image width
     */
    public int getWidth() {
	return width;
    }

    /**
     * Get the height of the image
     * 
     * @return The image height
     */
    public int getHeight() {
	return height;
    }

    private void fillLookupTables(int bpc, double[] decodeArray, PdfColorSpace colorSpace, byte[] reds, byte[] greens, byte[] blues) {
	int entryCount = (int) Math.pow(2, bpc);

	// If there is no decode array, create a default one
	if (decodeArray == null) {
	    decodeArray = new double[] { 0, 1 };
	}

	// Fill in the color tables
	float[] data = new float[1];
	for (int i = 0; i < entryCount; i++) {
	    data[0] = (float) (decodeArray[0] + (double) i / (entryCount - 1) * (decodeArray[1] - decodeArray[0]));
	    int color = colorSpace.toRGB(data);
	    reds[i] = (byte) ((color >> 16) & 0xFF);
	    greens[i] = (byte) ((color >> 8) & 0xFF);
	    blues[i] = (byte) (color & 0xFF);
	}
    }

    /**
     * Scale the image down to the desired size.
     * 
     * @param image
     *            The image to scale
     * @param desiredWidth
     *            The desired width
     * @param desiredHeight
     *            The desired height
     * @return The scaled image
     * @throws PDFException
     *             If the image cannot be scaled
     */
    private BufferedImage scaleImage(BufferedImage image, int desiredWidth, int desiredHeight) throws PDFException {
	BufferedImage scaledImage;

	// Only scale the image down
	if (desiredWidth >= width || desiredHeight >= height) {
	    return image;
	}

	// Create the target image
	ColorModel model = image.getColorModel();
	scaledImage = new BufferedImage(model, model.createCompatibleWritableRaster(desiredWidth, desiredHeight), model.isAlphaPremultiplied(), null);

	// Use smooth reduction if the render hints ask for it
	if (PDFRenderHints.isImageSmoothReduction()) {
	    Image scaledInImage = image.getScaledInstance(desiredWidth, desiredHeight, Image.SCALE_SMOOTH);
	    scaledImage.createGraphics().drawImage(scaledInImage, null, null);
	} else {
	    double scaleX = (double) desiredWidth / width;
	    double scaleY = (double) desiredHeight / height;
	    AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scaleX, scaleY), AffineTransformOp.TYPE_BILINEAR);
	    op.filter(image, scaledImage);
	}

	return scaledImage;
    }

    public PdfStreamObject getStreamDict() {
	return stream;
    }

    @Override
    protected boolean hasImageSink() {
	return imageSink != null;
    }

    /**
     * Get the color space for the image
     * 
     * @return the color space of the image
     */
    public PdfColorSpace getColorSpace() {
	return colorSpace;
    }
}
