/*
 * Renders a radial shading, which blends between a start circle and an end circle, by computing a
 * color for every device pixel. The constructor reads the two centers and radii, the domain, the
 * extend flags and the color function from the shading dictionary. It also stores the inverse of
 * the shading's transform. paint maps each pixel of the clip's device bounds back into shading
 * space, solves a quadratic there for the parameter s, and turns s into a color through the
 * function and color space. It then draws the finished ARGB image under the clip.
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
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

public class RadialShading extends Shading implements ColorSpaceShading {

	private Point2D.Double start;
	private double startRadius;

	private Point2D.Double end;
	private double endRadius;

	private double domain[] = new double[] {0, 1};
	/**
	 * Index 0 decides whether pixels with both roots below 0 are painted, and index 1 covers every
	 * other out-of-range case; both default to false, which leaves those pixels transparent.
	 */
	private boolean extend[] = new boolean[2];

	private PdfColorSpace colorSpace;

	private AffineTransform inverseTransform;
	
	private PdfFunction function;

	public RadialShading(PdfDictionary shadeObject, ElementContext elementContext, PdfColorSpace colorSpace, AffineTransform transform) throws PDFException {
		this.colorSpace = colorSpace;

		// Coords must hold six numbers: start x, start y, start radius, then end x, end y, end
		// radius.
		PdfArray coordsArray = (PdfArray)shadeObject.get(COORDS_KEY);

		start = new Point2D.Double(PdfUtil.toDouble(coordsArray.get(0)), 
				PdfUtil.toDouble(coordsArray.get(1)));
		startRadius = PdfUtil.toDouble(coordsArray.get(2));

		end = new Point2D.Double(PdfUtil.toDouble(coordsArray.get(3)), 
				PdfUtil.toDouble(coordsArray.get(4)));
		endRadius = PdfUtil.toDouble(coordsArray.get(5));

		// Inverted once here, so paint can map device pixels back into shading space without
		// inverting on every call.
		inverseTransform = invertTransform(transform);

		PdfArray domainArray = (PdfArray)shadeObject.get(DOMAIN_KEY);
		if (domainArray != null){
			domain[0] = PdfUtil.toDouble(domainArray.get(0));
			domain[1] = PdfUtil.toDouble(domainArray.get(1));
		}

		PdfArray extendArray = (PdfArray)shadeObject.get(EXTEND_KEY);

		if (extendArray != null){
			extend[0] = PdfUtil.toBoolean(extendArray.get(0), false);
			extend[1] = PdfUtil.toBoolean(extendArray.get(1), false);
		}

		function = PdfFunction.create(shadeObject.get(FUNCTION_KEY), elementContext);
	}

	@Override
	public void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform) {
		// These are the device-space bounds of the clip, and the image covers exactly these
		// pixels; a zero-width or zero-height area has nothing to paint.
		Rectangle bbox = csw.getState().getTransform().createTransformedShape(clip).getBounds();
		if (bbox.width == 0 || bbox.height == 0) return ;

		try{
			double demLow = domain[0];
			double domUp = domain[1];

			BufferedImage image = new BufferedImage(bbox.width, bbox.height, BufferedImage.TYPE_INT_ARGB);

			DataBuffer buffer = image.getRaster().getDataBuffer();
			int[] pixels = ((DataBufferInt)buffer).getData();

			AffineTransform inverse = inverseTransform;

			// These terms depend only on the two circles, so they are computed once rather than
			// per pixel; the leading coefficient a is likewise constant for the whole image.
			double dxsq = Math.pow(end.x - start.x, 2);
			double dysq = Math.pow(end.y - start.y, 2);
			double rsq = startRadius * startRadius;
			double rr = Math.pow(endRadius - startRadius, 2);
			double rdiff = 2 * startRadius * (endRadius - startRadius);
			double xsq = start.x * start.x;
			double ysq = start.y * start.y;

			FunctionEvaluator expression = function.getEvaluator();
			java.awt.Point inPoint = new java.awt.Point(); 
			Point2D.Double outPoint = new Point2D.Double();

			double a = dxsq + dysq - rr;

			for (int yi = 0; yi < bbox.height; yi++){
				int ii = yi * bbox.width;

				for (int xi = 0; xi < bbox.width; xi++)
				{
					inPoint.x = xi + bbox.x;
					inPoint.y = yi + bbox.y;
					// Pixel indices are offset by the bbox origin so the inverse transform
					// receives real device coordinates.
					inverse.transform(inPoint, outPoint);

					double b = -2*(end.x - start.x)*(outPoint.x - start.x) - 2*(end.y - start.y)*(outPoint.y - start.y) - rdiff;

					double c = (outPoint.x*outPoint.x - 2*outPoint.x*start.x + xsq) + (outPoint.y*outPoint.y - 2*outPoint.y*start.y + ysq) - rsq;

					pixels[ii + xi] = colorAt(a, b, c, demLow, domUp, expression);
				}
			}

			// Drawing with the base transform puts one image pixel on one device pixel at bbox.x,
			// bbox.y; the previous transform and clip are restored afterward so later drawing is
			// unaffected.
			drawClipped(csw, clip, image, bbox);

		} catch (PDFException e){
			// A failure while evaluating the function abandons the whole shading, and nothing is
			// drawn.
			DebugLog.log(e);
		}
	}

	/**
	 * Solves a*s*s + b*s + c = 0 for s and returns an ARGB color. It returns 0, which is fully
	 * transparent, when the discriminant is negative or when the extend flag for the side the
	 * roots fall on is off.
	 */
	private int colorAt(double a, double b, double c, double domainLow, double domainUp, FunctionEvaluator expression) throws PDFException {
		int color = 0;
		float[] input = new float[1];

		double discrim = Math.pow(b,2) - 4*a*c;

		if (discrim >= 0) {
			double s0 = (a == 0) ? -c / b : (-1*b + Math.sqrt(discrim)) / (2*a);
			double s1 = (a == 0) ? s0 : (-1*b - Math.sqrt(discrim)) / (2*a);

			// When both roots are valid the larger one wins. Example: roots 0.25 and 0.75 with
			// domain [0, 2] give s = 0.75 and a function input of 0.75 * 2 + 0 = 1.5.
			if (s0 >= 0 && s0 <= 1 && s1 >= 0 && s1 <= 1) {
				double s = Math.max(s0,s1);

				input[0] = (float)((s * (domainUp - domainLow)) + domainLow);
				float[] outputColor = expression.evaluate(input, null);
				return colorSpace.toRGB(outputColor);

			} else if (s0 >= 0 && s0 <= 1){

				input[0] = (float)((s0 * (domainUp - domainLow)) + domainLow);
				float[] outputColor = expression.evaluate(input, null);
				return colorSpace.toRGB(outputColor);

			} else if (s1 >= 0 && s1 <= 1){

				input[0] = (float)((s1 * (domainUp - domainLow)) + domainLow);
				float[] outputColor = expression.evaluate(input, null);
				return colorSpace.toRGB(outputColor);

			} else if (Math.max(s0,s1) < 0){
				if (extend[0]){
					input[0] = (float)domain[0];
					float[] outputColor = expression.evaluate(input, null);
					return colorSpace.toRGB(outputColor);
				} else 
					return 0;
			} else {
				if (extend[1]){
					input[0] = (float)domain[1];
					float[] outputColor = expression.evaluate(input, null);
					return colorSpace.toRGB(outputColor);
				} else 
					return 0;
			}
		}

		return color;
	}

	@Override
	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}
}
