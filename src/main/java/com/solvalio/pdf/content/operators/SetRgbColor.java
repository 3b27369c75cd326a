package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;

/**
 * Sets the fill (rg) or stroke (RG) colour in DeviceRGB.
 */
public class SetRgbColor extends DrawOperator {
	private final float[] rgb;
	private final boolean fill;

	/**
	 * @param rgb red, green, blue 0..1
	 * @param fill true for the fill colour, false for the stroke colour
	 * @param copy true to keep a copy of rgb rather than the array itself
	 */
	public SetRgbColor(float[] rgb, boolean fill, boolean copy) {
		this.rgb = copy ? rgb.clone() : rgb;
		this.fill = fill;
	}

	public float[] getRgb() {
		return rgb;
	}

	public boolean isFill() {
		return fill;
	}

	public void draw(ContentStreamWriter csw) {
		csw.getGraphicsState().setColor(DeviceRGB.getInstance(), rgb, !fill);
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, rgb);
		out.writeOperator(fill ? "rg" : "RG");
	}
}
