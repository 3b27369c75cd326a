/*
 * Renders a function-based shading, in which the color function takes a two-dimensional point. The
 * constructor loads the function and the inverse of the shading transform. paint maps each device
 * pixel of the clip's bounds into the function's coordinate space, evaluates the function there,
 * and converts the result to RGB. It then draws the image under the clip, leaving pixels
 * outside the function's domain transparent.
 */
package com.solvalio.pdfViewer.shading;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.ColorSpaceShading;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.function.FunctionEvaluator;
import com.solvalio.pdfViewer.function.PdfFunction;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

public class FunctionShading extends Shading implements ColorSpaceShading {

	private PdfColorSpace colorSpace;

	private double[] domain; // null without a Domain entry: every pixel is painted
	private AffineTransform inverseTransform;
	private PdfFunction function;

	/**
	 * Function-based shading dictionaries don't have coords.
	 * Maps coordinates from user space to function space and uses 
	 * the function results as colors.
	 */
	public FunctionShading(PdfDictionary shadeObject, ElementContext elementContext, PdfColorSpace colorSpace, AffineTransform transform) throws PDFException {
		this.colorSpace = colorSpace;

		function = elementContext.getFunction(shadeObject.get(FUNCTION_KEY));

		// have domain
		PdfArray domainArray = (PdfArray)shadeObject.get(DOMAIN_KEY);
		if (domainArray != null){
			domain = new double[4];
			domain[0] = PdfUtil.toDouble(domainArray.get(0));
			domain[1] = PdfUtil.toDouble(domainArray.get(1));
			domain[2] = PdfUtil.toDouble(domainArray.get(2));
			domain[3] = PdfUtil.toDouble(domainArray.get(3));
		}

		inverseTransform = invertTransform(transform);
	}

	public void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform) {		
		Rectangle bbox = csw.getState().getTransform().createTransformedShape(clip).getBounds();
		if (bbox.width == 0 || bbox.height == 0) return ;

		FunctionEvaluator exp = function.getEvaluator();
		// Pixels outside the domain are left transparent, so the image needs alpha.
		BufferedImage image = new BufferedImage(bbox.width, bbox.height, BufferedImage.TYPE_INT_ARGB);

		DataBuffer buffer = image.getRaster().getDataBuffer();
		int[] pixels = ((DataBufferInt)buffer).getData();

		try {
			// Working on a copy leaves the stored inverse unchanged. The combined transform
			// applies transform first and then the stored inverse to each pixel.
			AffineTransform inverse = new AffineTransform(inverseTransform);
			inverse.concatenate(transform);

			// The pixels are visited row-major, which matches the layout of the image data.
			int loc = 0;

			float[] in = null;
			float[] resIn = new float[2];
			float[] convertedIn = new float[2];

			for (int yi = 0; yi < bbox.height; yi++){
				for (int xi = 0; xi < bbox.width; xi++){
					resIn[0] = xi + bbox.x;
					resIn[1] = yi + bbox.y;

					// Each pixel center is mapped into function space, and the previous result
					// array is handed back to evaluate on each call.
					inverse.transform(resIn, ZERO_INDEX, convertedIn, ZERO_INDEX, 1);

					if (domain != null && (convertedIn[0] < domain[0] || convertedIn[0] > domain[1]
							|| convertedIn[1] < domain[2] || convertedIn[1] > domain[3])) {
						loc++;
						continue;
					}

					in = exp.evaluate(convertedIn, in);
					pixels[loc++] = 0xFF000000 | colorSpace.toRGB(in);
				}
			}

			// As in the radial case, the image is drawn in base device coordinates at bbox.x,
			// bbox.y under the clip, and then the graphics transform and clip are restored.
			drawClipped(csw, clip, image, bbox);
		} catch (PDFException e) { DebugLog.log(e); }	
	}

	@Override
	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}
}
