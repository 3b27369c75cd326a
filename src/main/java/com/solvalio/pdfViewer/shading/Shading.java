/*
 * Base class for the shadings. It gives strokes and glyphs to a subclass's paint by first turning
 * them into a fill shape, and it adds a helper that inverts a shading transform.
 */
package com.solvalio.pdfViewer.shading;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ShadingPaint;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

/**
 * Implements the basic function of the fill operators for the different
 * shading types.
 */
public abstract class Shading implements ShadingPaint {

	protected static final String COORDS_KEY = "Coords";
	protected static final String DOMAIN_KEY = "Domain";
	protected static final String FUNCTION_KEY = "Function";
	protected static final String EXTEND_KEY = "Extend";

	protected static final int scratchInts[] = new int[4];
	protected static final int ZERO_INDEX = 0;

	/**
	 * Declared final, so every subclass reports the same value, 3.
	 */
	@Override
	public final int getShadingType() {
		return 3;
	}
	
	public void strokeShape(ContentStreamWriter csw, Shape clip, AffineTransform transform) {
		// The outline of the current stroke becomes the shape handed to paint.
		clip = csw.graphics.getStroke().createStrokedShape(clip);
		paint(csw, clip, transform);
	}

	public void paintGlyphs(ContentStreamWriter csw, GlyphVector glyphVector, float x, float y ){
		Shape clip = glyphVector.getOutline(x, y);
		// The glyph outline is placed at x and y and painted with the default transform.
		paint(csw, clip, ContentStreamWriter.DEFAULT_TRANSFORM);
	}

	public Color getDefaultColor(){
		return Color.black;
	}

	/**
	 * Returns the default transform when objectTransform is null or cannot be inverted; a
	 * transform that cannot be inverted is logged rather than thrown.
	 */
	protected AffineTransform invertTransform(AffineTransform objectTransform) {
		AffineTransform transform = ContentStreamWriter.DEFAULT_TRANSFORM;

		if (objectTransform != null){

			try {
				transform = objectTransform.createInverse();

			} catch (NoninvertibleTransformException e) {
				DebugLog.log(e);
			}
		}

		return transform;
	}

	/**
	 * Draws the image one pixel to one device pixel at the corner of bbox, under the clip; the
	 * graphics transform and clip are restored afterward.
	 */
	protected void drawClipped(ContentStreamWriter csw, Shape clip, BufferedImage image, Rectangle bbox) {
		AffineTransform oldTransform = csw.graphics.getTransform();
		Shape oldClip = csw.graphics.getClip();
		csw.graphics.clip(clip);
		csw.graphics.setTransform(csw.getBaseTransform());
		csw.drawImage(image, bbox.x, bbox.y);
		csw.graphics.setTransform(oldTransform);
		csw.graphics.setClip(oldClip);
	}
}
