/*
 * Mesh shadings (types 4 to 7). The constructor reads the stream's vertex or patch data into
 * triangles in shading space: free-form triangles (4), a lattice (5), and Coons (6) or tensor (7)
 * patches divided into a grid of triangles on the patch surface. paint maps the triangles to device
 * space, splits them into ShadeEdge pieces and fills those into an image for the clip's bounds,
 * which is drawn under the clip.
 */
package com.solvalio.pdfViewer.shading;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ColorSpaceShading;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.function.PdfFunction;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MeshShading extends Shading implements ColorSpaceShading {

	/** Patch points in the stream's order, by tensor index p[i][j]. */
	private static final int[][] PATCH_INDEX = { { 0, 1, 2, 3 }, { 11, 12, 13, 4 }, { 10, 15, 14, 5 }, { 9, 8, 7, 6 } };
	/**
	 * Each patch is split into 8 by 8 cells of two triangles each, which is 81 surface points and
	 * 128 triangles per patch.
	 */
	private static final int GRID = 8;

	private final PdfColorSpace colorSpace;
	private final PdfFunction function;
	private final AffineTransform inverseTransform;
	/** Each entry holds three vertices of x, y and the colour values. */
	private final List<double[][]> triangles = new ArrayList<>();
	/**
	 * This is 1 when a Function is given, since each vertex then carries one parametric value;
	 * otherwise it is the colour space's component count.
	 */
	private final int numColors;

	private byte[] data;
	/**
	 * Read cursor in bits, most significant bit first; it only moves forward.
	 */
	private int bit;
	/**
	 * Holds min and max pairs: x at 0 and 1, y at 2 and 3, then one pair per colour value from
	 * index 4.
	 */
	private double[] decode;
	private int bitsPerCoordinate, bitsPerComponent;

	public MeshShading(PdfDictionary shadeObject, ElementContext elementContext, PdfColorSpace colorSpace, AffineTransform transform, int type) throws PDFException {
		this.colorSpace = colorSpace;
		function = shadeObject.get(FUNCTION_KEY) != null ? elementContext.getFunction(shadeObject.get(FUNCTION_KEY)) : null;
		inverseTransform = invertTransform(transform);
		numColors = function != null ? 1 : colorSpace.getNumComponents();
		data = ((PdfStreamObject) shadeObject).getData();
		decode = ((com.solvalio.pdf.objects.PdfArray) shadeObject.get("Decode")).toDoubleArray();
		bitsPerCoordinate = shadeObject.get("BitsPerCoordinate").intValue();
		bitsPerComponent = shadeObject.get("BitsPerComponent").intValue();
		int bitsPerFlag = shadeObject.get("BitsPerFlag") != null ? shadeObject.get("BitsPerFlag").intValue() : 0;
		// Bits of one vertex without its flag. For example, 16-bit coordinates and three 8-bit
		// components give 32 + 24 = 56.
		int vertexBits = 2 * bitsPerCoordinate + numColors * bitsPerComponent;
		if (type == 4) {
			double[][] tri = new double[3][];
			int n = 0;
			// Reading stops once a flag and a whole vertex no longer fit; leftover bits are
			// ignored.
			while (bit + bitsPerFlag + vertexBits <= data.length * 8) {
				int flag = (int) bits(bitsPerFlag);
				double[] v = vertex();
				// Each vertex ends on a byte boundary: bit 61 rounds up to 64, and 64 stays 64.
				bit = (bit + 7) & ~7;
				// Flag 1 keeps the last two vertices, giving (b, c, v); flag 2 keeps the first and
				// last, giving (a, c, v). The flag of a vertex that starts or fills a triangle is
				// not used.
				if (n == 3 && flag != 0) {
					if (flag == 1)
						tri[0] = tri[1];
					tri[1] = tri[2];
					tri[2] = v;
				} else {
					if (n == 3)
						n = 0;
					tri[n++] = v;
					if (n < 3)
						continue;
				}
				// tri is reused for the next triangle, so a copy of its three references is
				// stored.
				triangles.add(tri.clone());
			}
		} else if (type == 5) {
			int perRow = shadeObject.get("VerticesPerRow").intValue();
			List<double[]> v = new ArrayList<>();
			while (bit + vertexBits <= data.length * 8)
				v.add(vertex());
			// Only whole rows count: 7 vertices with 3 per row give 2 rows, and the seventh vertex
			// is dropped.
			for (int r = 0; r + 1 < v.size() / perRow; r++) {
				for (int c = 0; c + 1 < perRow; c++) {
					int i = r * perRow + c;
					// Each lattice cell becomes two triangles that share the diagonal from i + 1
					// to i + perRow.
					triangles.add(new double[][] { v.get(i), v.get(i + 1), v.get(i + perRow) });
					triangles.add(new double[][] { v.get(i + 1), v.get(i + perRow + 1), v.get(i + perRow) });
				}
			}
		} else {
			// Type 7 patches carry 16 points; any other type reaching here carries 12.
			readPatches(type == 7 ? 16 : 12, bitsPerFlag);
		}
		// The stream bytes are only needed while reading, so they are released here.
		data = null;
	}

	/**
	 * Returns 0 without reading when n is 0, which is how a missing BitsPerFlag is read.
	 */
	private long bits(int n) {
		long v = 0;
		for (int i = 0; i < n; i++, bit++)
			v = (v << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
		return v;
	}

	private double value(int n, int decodeIndex) {
		double max = (double) ((1L << n) - 1);
		// Maps the raw integer linearly onto the decode range. With 8 bits over 0 to 612, a raw
		// 255 becomes 612 and a raw 51 becomes 122.4.
		return decode[decodeIndex] + bits(n) * (decode[decodeIndex + 1] - decode[decodeIndex]) / max;
	}

	private double[] point() {
		return new double[] { value(bitsPerCoordinate, 0), value(bitsPerCoordinate, 2) };
	}

	private double[] colour() {
		double[] c = new double[numColors];
		for (int i = 0; i < numColors; i++)
			c[i] = value(bitsPerComponent, 4 + 2 * i);
		return c;
	}

	private double[] vertex() {
		double[] v = new double[2 + numColors];
		System.arraycopy(point(), 0, v, 0, 2);
		System.arraycopy(colour(), 0, v, 2, numColors);
		return v;
	}

	/**
	 * Reads Coons (12 points) or tensor (16 points) patches; a flag other than 0 takes the first
	 * edge and its two colours from an edge of the previous patch.
	 */
	private void readPatches(int points, int bitsPerFlag) {
		double[][] p = new double[16][], c = new double[4][];
		while (bit + bitsPerFlag <= data.length * 8) {
			int flag = (int) bits(bitsPerFlag);
			int first = flag == 0 ? 0 : 4;
			// With a flag, the first 4 points and 2 colours come from the previous patch, so fewer
			// values are read. A patch that does not fit whole ends the reading.
			if (bit + (points - first) * 2 * bitsPerCoordinate + (4 - first / 2) * numColors * bitsPerComponent > data.length * 8)
				break;
			if (flag != 0) {
				// The shared edge starts at point 3, 6 or 9 of the previous patch and wraps modulo
				// 12, so flag 3 takes points 9, 10, 11 and 0.
				int e = 3 * flag;
				// The copies are read from because p and c are overwritten while the new patch is
				// built.
				double[][] q = p.clone(), d = c.clone();
				for (int i = 0; i < 4; i++)
					p[i] = q[(e + i) % 12];
				c[0] = d[flag];
				c[1] = d[(flag + 1) % 4];
			}
			for (int i = first; i < points; i++)
				p[i] = point();
			for (int i = first / 2; i < 4; i++)
				c[i] = colour();
			// Like each vertex, each patch ends on a byte boundary.
			bit = (bit + 7) & ~7;
			if (points == 12) {
				// Coons patches get their four inner points computed from the boundary, so both
				// patch types share the tensor surface evaluation below.
				p[12] = coons(p, 0, 1, 11, 3, 9, 8, 4, 6);
				p[13] = coons(p, 3, 2, 4, 0, 6, 7, 11, 9);
				p[14] = coons(p, 6, 7, 5, 9, 3, 10, 2, 0);
				p[15] = coons(p, 9, 8, 10, 6, 0, 5, 1, 3);
			}
			double[][][] grid = new double[GRID + 1][GRID + 1][];
			for (int a = 0; a <= GRID; a++)
				for (int b = 0; b <= GRID; b++)
					grid[a][b] = surface(p, c, a / (double) GRID, b / (double) GRID);
			for (int a = 0; a < GRID; a++) {
				for (int b = 0; b < GRID; b++) {
					triangles.add(new double[][] { grid[a][b], grid[a + 1][b], grid[a][b + 1] });
					triangles.add(new double[][] { grid[a + 1][b], grid[a + 1][b + 1], grid[a][b + 1] });
				}
			}
		}
	}

	/** An inner control point of a Coons patch in the tensor form. */
	private static double[] coons(double[][] p, int corner, int n1, int n2, int f1, int f2, int s1, int s2, int opposite) {
		double[] r = new double[2];
		// The weights add up to 9 (-4 + 12 - 4 + 6 - 1), so dividing by 9 keeps a patch whose
		// points all coincide at that point.
		for (int k = 0; k < 2; k++)
			r[k] = (-4 * p[corner][k] + 6 * (p[n1][k] + p[n2][k]) - 2 * (p[f1][k] + p[f2][k]) + 3 * (p[s1][k] + p[s2][k]) - p[opposite][k]) / 9;
		return r;
	}

	private double[] surface(double[][] p, double[][] c, double u, double v) {
		// Position is the bicubic sum of the 16 points taken through PATCH_INDEX. Colours blend
		// the four corner colours bilinearly: c[0] at (0, 0), c[1] at (0, 1), c[2] at (1, 1) and
		// c[3] at (1, 0).
		double[] bu = bernstein(u), bv = bernstein(v);
		double[] r = new double[2 + numColors];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 2; k++)
					r[k] += p[PATCH_INDEX[i][j]][k] * bu[i] * bv[j];
		for (int k = 0; k < numColors; k++)
			r[2 + k] = (1 - u) * (1 - v) * c[0][k] + (1 - u) * v * c[1][k] + u * v * c[2][k] + u * (1 - v) * c[3][k];
		return r;
	}

	private static double[] bernstein(double t) {
		double s = 1 - t;
		// Cubic basis; at t = 0.5 it gives 0.125, 0.375, 0.375 and 0.125, which add up to 1.
		return new double[] { s * s * s, 3 * t * s * s, 3 * t * t * s, t * t * t };
	}

	public void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform) {
		Rectangle bbox = csw.getState().getTransform().createTransformedShape(clip).getBounds();
		// With no triangles, for example from a stream too short for one vertex, there is nothing
		// to paint.
		if (bbox.width == 0 || bbox.height == 0 || triangles.isEmpty())
			return;
		try {
			AffineTransform inverse = new AffineTransform(inverseTransform);
			inverse.concatenate(transform);
			// Inverting the device-to-shading mapping gives the mapping that takes triangle
			// vertices into device space.
			AffineTransform toDevice = invertTransform(inverse);
			ShadeEdge head = null;
			int seq = 0;
			for (double[][] t : triangles) {
				Point2D.Double[] d = new Point2D.Double[3];
				float[][] col = new float[3][numColors];
				for (int k = 0; k < 3; k++) {
					d[k] = (Point2D.Double) toDevice.transform(new Point2D.Double(t[k][0], t[k][1]), new Point2D.Double());
					for (int i = 0; i < numColors; i++)
						col[k][i] = (float) t[k][2 + i];
				}
				// Twice the signed device-space area; triangles at or below 1e-9 are too thin to
				// fill and are skipped.
				double area = (d[1].x - d[0].x) * (d[2].y - d[0].y) - (d[2].x - d[0].x) * (d[1].y - d[0].y);
				if (Math.abs(area) > 1e-9)
					head = new ShadeEdge(d[0], d[1], d[2], col[0], col[1], col[2], seq++, 0, head);
			}
			if (head == null)
				return;
			Vector<ShadeEdge> pieces = new Vector<>();
			// The sorted chain is walked with getNext and gathered for fillScanlines.
			for (ShadeEdge e = ShadeEdge.sortEdges(head, head); e != null; e = e.getNext())
				pieces.add(e);
			BufferedImage image = new BufferedImage(bbox.width, bbox.height, BufferedImage.TYPE_INT_ARGB);
			int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			// With a Function, the stored values are parametric, so its evaluator is passed along;
			// otherwise null is passed.
			ShadeEdge.fillScanlines(pixels, bbox, pieces.elements(), colorSpace, function != null ? function.getEvaluator() : null);
			drawClipped(csw, clip, image, bbox);
		} catch (PDFException e) {
			DebugLog.log(e);
		}
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}
}
