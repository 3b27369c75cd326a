/*
 * Fills the pixels of a clip's device bounds with an axial gradient. Each pixel centre is mapped
 * back into shading space and projected onto the axis to a fraction s. That fraction is scaled
 * into the domain and passed through the function to give a colour. The constructor reads the
 * coordinates, domain, extend flags and function once; paint repeats the per-pixel work on every
 * call and hands the finished image to drawClipped.
 */
package com.solvalio.pdfViewer.shading;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.ColorSpaceShading;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.function.FunctionEvaluator;
import com.solvalio.pdfViewer.function.PdfFunction;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Axial shading (type 2): the colour varies along the axis from (x0, y0) to (x1, y1) and is
 * constant across it. Painted pixel by pixel in device space, like the radial shading.
 */
public class AxialShading extends Shading implements ColorSpaceShading {
	private final PdfColorSpace colorSpace;
	private final double[] coords = new double[4];
	private final double[] domain = new double[] { 0, 1 };
	/**
	 * Both flags stay false unless Extend is given, so by default nothing is painted before the
	 * start or past the end of the axis.
	 */
	private final boolean[] extend = new boolean[2];
	private final PdfFunction function;
	private final AffineTransform inverseTransform;

	public AxialShading(PdfDictionary shadeObject, ElementContext elementContext, PdfColorSpace colorSpace, AffineTransform transform) throws PDFException {
		this.colorSpace = colorSpace;
		PdfArray c = (PdfArray) shadeObject.get(COORDS_KEY);
		for (int i = 0; i < 4; i++)
			coords[i] = c.get(i).doubleValue();
		PdfArray d = (PdfArray) shadeObject.get(DOMAIN_KEY);
		if (d != null) {
			domain[0] = d.get(0).doubleValue();
			domain[1] = d.get(1).doubleValue();
		}
		PdfArray e = (PdfArray) shadeObject.get(EXTEND_KEY);
		if (e != null) {
			extend[0] = e.get(0).booleanValue();
			extend[1] = e.get(1).booleanValue();
		}
		function = elementContext.getFunction(shadeObject.get(FUNCTION_KEY));
		inverseTransform = invertTransform(transform);
	}

	public void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform) {
		Rectangle bbox = csw.getState().getTransform().createTransformedShape(clip).getBounds();
		if (bbox.width == 0 || bbox.height == 0)
			return;
		try {
			BufferedImage image = new BufferedImage(bbox.width, bbox.height, BufferedImage.TYPE_INT_ARGB);
			int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			AffineTransform inverse = new AffineTransform(inverseTransform);
			// The combined transform applies the paint transform first and then the stored
			// inverse; its output is compared with the axis coordinates, so it is treated as
			// shading space.
			inverse.concatenate(transform);
			FunctionEvaluator f = function.getEvaluator();
			double dx = coords[2] - coords[0], dy = coords[3] - coords[1];
			// Squared axis length; dividing the dot product by it gives s directly. For example,
			// axis (0,0)-(10,0) and point (5,3) give (5·10 + 3·0)/100 = 0.5.
			double len = dx * dx + dy * dy;
			Point2D.Double in = new Point2D.Double(), out = new Point2D.Double();
			float[] t = new float[1];
			for (int yi = 0; yi < bbox.height; yi++) {
				for (int xi = 0; xi < bbox.width; xi++) {
					in.x = xi + bbox.x + 0.5;
					in.y = yi + bbox.y + 0.5;
					inverse.transform(in, out);
					// A zero-length axis gives s = 0 for every pixel, so all of them take the
					// start colour.
					double s = len == 0 ? 0 : ((out.x - coords[0]) * dx + (out.y - coords[1]) * dy) / len;
					if (s < 0) {
						// Skipped pixels keep the zero the new ARGB image starts with, which is
						// fully transparent.
						if (!extend[0])
							continue;
						s = 0;
					} else if (s > 1) {
						if (!extend[1])
							continue;
						s = 1;
					}
					// With Domain [2, 4], s = 0.5 gives t = 3.
					t[0] = (float) (domain[0] + s * (domain[1] - domain[0]));
					pixels[yi * bbox.width + xi] = colorSpace.toRGB(f.evaluate(t, null));
				}
			}
			drawClipped(csw, clip, image, bbox);
		} catch (PDFException e) {
			DebugLog.log(e);
		}
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}
}
