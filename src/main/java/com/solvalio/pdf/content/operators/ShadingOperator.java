/*
 * Paints a named shading over the current clip. Drawing builds the paint from the current
 * transform, finds the area to cover and paints it, and writing emits the name with sh. Drawing
 * returns without painting when the shading or element context is null, the writer is not visible,
 * building fails or yields null, or no area can be found.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ShadingPaint;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Paints a shading over the whole clip (sh). The shading is set up when it is painted, in the
 * user space of that moment.
 */
public class ShadingOperator extends Operator {
	private final String name;
	private final PdfObject shading;
	private final ElementContext elementContext;
	private final AppearanceContext resources;

	public ShadingOperator(String name, PdfObject shading, ElementContext elementContext, AppearanceContext resources) {
		this.name = name;
		this.shading = shading;
		this.elementContext = elementContext;
		this.resources = resources;
	}

	public String getName() {
		return name;
	}

	public void draw(ContentStreamWriter csw) {
		if (shading == null || elementContext == null || !csw.isVisible())
			return;
		ShadingPaint paint;
		try {
			// The paint is built anew from the transform in force at this moment. The same
			// operator drawn under a different cm therefore lays out the shading differently.
			paint = elementContext.createShading(shading, resources, csw.getState().getTransform());
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
			return;
		}
		if (paint == null)
			return;
		Shape area = csw.graphics.getClip();
		// With no clip, the device bounds are mapped back through the inverse graphics transform
		// into user space. If that transform cannot be inverted, nothing is painted.
		if (area == null) {
			java.awt.Rectangle device = csw.graphics.getDeviceConfiguration().getBounds();
			try {
				area = csw.graphics.getTransform().createInverse().createTransformedShape(device);
			} catch (NoninvertibleTransformException e) {
				return;
			}
		}
		// The clip is read here and set back after painting, so any clip the paint sets stays
		// within this call.
		Shape old = csw.graphics.getClip();
		paint.paint(csw, area, new AffineTransform());
		csw.graphics.setClip(old);
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, name);
		out.writeOperator("sh");
	}
}
