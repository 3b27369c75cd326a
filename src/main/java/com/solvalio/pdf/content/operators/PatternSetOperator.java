package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ShadingPaint;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * Sets a pattern as the fill (scn) or stroke (SCN) colour. A shading pattern paints with its
 * shading; a tiling pattern is shown in gray.
 */
public class PatternSetOperator extends DrawOperator {
	private final String name;
	private final float[] components;
	private final PdfObject pattern;
	private final ElementContext elementContext;
	private final AppearanceContext resources;
	private final boolean stroke;

	/**
	 * @param name the pattern's resource name
	 * @param components the colour components of an uncoloured tiling pattern, or null
	 * @param pattern the pattern dictionary, or null
	 */
	public PatternSetOperator(String name, float[] components, PdfObject pattern, ElementContext elementContext,
			AppearanceContext resources, boolean stroke) {
		this.name = name;
		this.components = components;
		this.pattern = pattern;
		this.elementContext = elementContext;
		this.resources = resources;
		this.stroke = stroke;
	}

	public String getName() {
		return name;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void draw(ContentStreamWriter csw) {
		ShadingPaint shading = null;
		try {
			if (pattern instanceof PdfDictionary && elementContext != null) {
				PdfDictionary p = (PdfDictionary) pattern;
				PdfObject type = p.get("PatternType");
				if (type != null && type.intValue() == 2) {
					AffineTransform m = new AffineTransform();
					PdfObject matrix = p.get("Matrix");
					if (matrix instanceof PdfArray && ((PdfArray) matrix).size() == 6)
						m = new AffineTransform(((PdfArray) matrix).toDoubleArray());
					shading = elementContext.createShading(p.get("Shading"), resources, m);
				}
			}
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
		}
		ContentStreamWriter.GraphicsState gs = csw.getGraphicsState();
		if (stroke) {
			gs.strokeShading = shading;
			gs.strokePaint = Color.gray;
		} else {
			gs.fillShading = shading;
			gs.fillPaint = Color.gray;
		}
	}

	public void writeTo(PdfContentStream out) {
		if (components != null)
			writeNumbers(out, components);
		writeName(out, name);
		out.writeOperator(stroke ? "SCN" : "scn");
	}
}
