package com.solvalio.pdfViewer.shading;

import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ShadingPaint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Fills any shape with one fixed, cycling blue-to-red gradient between (0,0) and (25,25), so
 * neither the shading dictionary nor the transform argument has any effect.
 */
public class DefaultShading extends Shading implements ShadingPaint {

	private static final GradientPaint gradientPaint = new GradientPaint(new Point(0, 0), Color.blue, new Point(25, 25), Color.red, true);
	
	@Override
	public void paint(ContentStreamWriter csw, Shape clip, AffineTransform transform) {
		csw.graphics.setPaint(gradientPaint);
		csw.graphics.fill(clip);
	}

}
