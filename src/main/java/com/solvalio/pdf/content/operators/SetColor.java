package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

import java.awt.Color;

/**
 * Sets the fill or stroke colour. In a device space (or with no space: gray, RGB or CMYK by the
 * number of components) it writes g, rg or k (G, RG, K); in any other space sc/scn (SC/SCN) in
 * the space the stream selected before.
 */
public class SetColor extends DrawOperator {
	private final float[] values;
	private final PdfColorSpace colorSpace;
	private final boolean stroke;
	private final String operator;

	/**
	 * @param values the colour components
	 * @param colorSpace the colour space, or null for the device space of that many components
	 * @param stroke true for the stroke colour, false for the fill colour
	 */
	public SetColor(float[] values, PdfColorSpace colorSpace, boolean stroke) {
		this(values, colorSpace, stroke, null);
	}

	public SetColor(PdfColorSpace colorSpace, float[] values, boolean stroke) {
		this(values, colorSpace, stroke, null);
	}

	/**
	 * @param color the colour, written in the colour space when that is gray, CMYK or a space
	 *        with as many components as the colour has, else in RGB
	 */
	public SetColor(Color color, PdfColorSpace colorSpace, boolean stroke) {
		this(components(color, colorSpace), colorSpace != null && components(color, colorSpace).length == colorSpace.getComponentCount() ? colorSpace : null, stroke, null);
	}

	/**
	 * @param strokeColor the colour set when stroke is true
	 * @param fillColor the colour set when stroke is false
	 */
	public SetColor(Color strokeColor, Color fillColor, boolean stroke) {
		this((stroke ? strokeColor : fillColor).getRGBColorComponents(null), DeviceRGB.getInstance(), stroke, null);
	}

	/**
	 * @param operator the operator as read from a stream (sc or scn), or null
	 */
	public SetColor(float[] values, PdfColorSpace colorSpace, boolean stroke, String operator) {
		this.values = values != null ? values : new float[] { 0 };
		this.colorSpace = colorSpace != null ? colorSpace : deviceSpace(this.values.length);
		this.stroke = stroke;
		this.operator = operator;
	}

	private static float[] components(Color color, PdfColorSpace colorSpace) {
		float[] own = color.getColorComponents(null);
		if (colorSpace == null || own.length == colorSpace.getComponentCount())
			return own;
		float[] rgb = color.getRGBColorComponents(null);
		if (colorSpace == DeviceGray.getInstance())
			return new float[] { 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2] };
		if (colorSpace == DeviceCMYK.getInstance()) {
			float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
			if (k >= 1)
				return new float[] { 0, 0, 0, 1 };
			return new float[] { (1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k };
		}
		return rgb;
	}

	private static PdfColorSpace deviceSpace(int n) {
		return n >= 4 ? DeviceCMYK.getInstance() : n == 3 ? DeviceRGB.getInstance() : DeviceGray.getInstance();
	}

	public float[] getValues() {
		return values;
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().setColor(colorSpace, values, stroke);
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, values);
		String op;
		if (colorSpace == DeviceGray.getInstance())
			op = "g";
		else if (colorSpace == DeviceRGB.getInstance())
			op = "rg";
		else if (colorSpace == DeviceCMYK.getInstance())
			op = "k";
		else
			op = operator != null ? operator.toLowerCase() : "scn";
		out.writeOperator(stroke ? op.toUpperCase() : op);
	}
}
