/*
 * Renders a small square preview of an annotation into a cached ARGB image, and decides which
 * annotations should get one. getImage builds the image lazily on first call. setSizePixels and
 * setAnnotation discard the cached image so the next call redraws it. Text markup annotations are
 * drawn as sample text with the markup applied; all others are painted scaled to fit, centered and
 * rotated about the image center. auxAnnotation is only stored and returned.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.MeasurementAnnotation;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class AnnotationIcon {
	private Annotation2 annotation = null;
	private Annotation2 auxAnnotation = null;
	private int rotation = 0;
	private BufferedImage cachedImage = null;
	/**
	 * The icon edge in pixels; the image that is drawn is 4 pixels smaller.
	 */
	public static final int DEFAULT_SIZE = 40;
	private Dimension iconSize = new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	private int sizePixels = DEFAULT_SIZE;
	

	public AnnotationIcon(Annotation2 a, Annotation2 a2, int rotation) {
		annotation = a;
		auxAnnotation = a2;
		this.rotation = rotation;
	}
	
	public AnnotationIcon(Annotation2 a, Annotation2 a2, int rotation, int sizePixels) {
		annotation = a;
		auxAnnotation = a2;
		this.rotation = rotation;
		setSizePixels(sizePixels);
	}
	
	public Annotation2 getAnnotation() { return annotation; }
	public Annotation2 getAuxAnnotation() { return auxAnnotation; }
	public Dimension getDimension() {
		return iconSize;
	}
	
	public int getSizePixels() {
		return sizePixels;
	}
	
	/**
	 * Resetting cachedImage makes the next getImage call redraw at the new size.
	 */
	public void setSizePixels(int s) {
		sizePixels = s;
		iconSize = new Dimension(sizePixels, sizePixels);
		cachedImage = null;
	}
	
	/**
	 * synchronized together with setAnnotation, so the annotation and the cache are not swapped
	 * while an image is being rendered.
	 */
	public synchronized BufferedImage getImage() {
		if (cachedImage == null) {
			// With the default of 40, the image is 36 pixels square.
			int size = sizePixels - 4;
			double hOffset = 0, vOffset = 0;
			// Fits the annotation rectangle into size minus 6 pixels while keeping its aspect
			// ratio; a 100x50 rectangle in a 36-pixel image gives min(30/100, 30/50) = 0.3.
			double scale = Math.min((size - 6) / annotation.getRectangle().getWidth(), (size - 6) / annotation.getRectangle().getHeight());
			// This is the leftover space on each axis; for the example, vpad = 36 - 50*0.3 = 21
			// and hpad = 36 - 100*0.3 = 6. Half of each is used to center the drawing.
			double vpad = size - annotation.getRectangle().getHeight() * scale;
			double hpad = size - annotation.getRectangle().getWidth() * scale;
			cachedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = cachedImage.createGraphics();
			
			/* draw white rounded rectangle */
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.white);
			g.fillRoundRect(0, 0, size - 1, size - 1, 5, 5);
			g.setColor(new Color(0,0,0, 100));
			g.drawRoundRect(0, 0, size - 1, size - 1, 5, 5);
			if (annotation instanceof TextAnnotation2){
				drawTextMarkup(g, size);
			} else {	
				// Rotates about the image center first, then scales. The translation comes after
				// the scale, so it is given in unscaled units (pad / scale); for the example, hpad
				// gives 6/0.6 = 10 units, which is 3 pixels.
				g.rotate(Math.toRadians(rotation), size / 2.0, size / 2.0);
				g.scale(scale, scale);
				g.translate(hpad / (2.0 * scale), vpad / (2.0 * scale));
				annotation.paint(g);
			}
			g.dispose();
		}
		return cachedImage;
	}

	/**
	 * Draws a sample text with the annotation's markup applied to it.
	 */
	private void drawTextMarkup(Graphics2D g, int size) {
		//Draw a shorter line so the text markup isn't so close to the edges
		double hOffset = size*0.15;
		// The markup area spans 15% to 85% of the width and 25% to 75% of the height; in 36 pixels
		// that is x 5.4..30.6 and y 9..27.
		double x1 = hOffset;
		double x2 = size - x1;
		double y1 = size*0.25;
		double y2 = size*0.75;
		
		Point2D.Double quadpoints[] = { new Point2D.Double(x1, y1), new Point2D.Double(x2, y1), new Point2D.Double(x1, y2), new Point2D.Double(x2, y2) };
		
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		Rectangle2D textRect = g.getFontMetrics().getStringBounds("Abc", g);
		// Centers "Abc" horizontally, and vertically in the y1..y2 band: the baseline is y1 +
		// (band height - text height)/2 + ascent.
		g.drawString("Abc", (int)((size/2) - (textRect.getBounds().getWidth()/2)), (int)(y1 + (y2-y1-g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent()));
		
		//Use the annotation's color and opacity for the markup
		g.setColor(new Color((int) annotation.getColor().getRed(), (int) annotation.getColor().getGreen(), (int) annotation.getColor().getBlue(),(int)(255f * annotation.getOpacity())));
		
		int markupType = ((TextAnnotation2)annotation).getMarkupType();
		// Codes 2, 3 and 1 are stroked as underline, strike-out and squiggly. Any other value is
		// filled as a highlight using MARKUP_COMPOSITE.
		if (markupType == 2){
			Shape p = ((TextAnnotation2)annotation).createUnderline(0, 1, quadpoints);
			g.draw(p);
		} else if (markupType == 3){
			Shape p = ((TextAnnotation2)annotation).createStrikeOut(0, 1, quadpoints);
			g.draw(p);
		} else if (markupType == 1){
			Shape p = ((TextAnnotation2)annotation).createSquiggly(0, 1, quadpoints);
			g.draw(p);
		} else {
			g.setComposite(TextAnnotation2.MARKUP_COMPOSITE);
			Shape p = ((TextAnnotation2)annotation).createHighlight(0, 0, quadpoints);
			g.fill(p);
		}
	}
	
	public synchronized void setAnnotation(Annotation2 annotation) {
		this.annotation = annotation;
		cachedImage = null;
	}
	
	/**
	 * Locked annotations never get an icon. Measurement annotations get one unless they are a
	 * line, polygon or polyline with dimension intent; ink annotations always get one. Text
	 * annotations get one unless they are hidden and on a page, and TextAnnotation2 and caret
	 * annotations get one unless they are strike-out. Every other type gets none.
	 */
	public static boolean shouldShowIcon(Annotation2 annotation) {
		if (annotation.isLocked()) {
			return false;
		} else if (annotation instanceof MeasurementAnnotation) {
			if (annotation instanceof LineAnnotation && ((LineAnnotation) annotation).isIntentDimension())
				return false;
			else if (annotation instanceof PolygonAnnotation && ((PolygonAnnotation) annotation).isIntentDimension())
				return false;
			else if (annotation instanceof PolylineAnnotation && ((PolylineAnnotation) annotation).isIntentDimension())
				return false;
			return true;
		} else if (annotation instanceof InkAnnotation) {
			return true;
		} else if (annotation instanceof TextAnnotation) {
			// A hidden TextAnnotation with no page still gets an icon.
			if (annotation.getPage() != null && annotation.isHidden())
				return false;
			return true;
		} else if (annotation instanceof TextAnnotation2) {
				if (((TextAnnotation2)annotation).isStrikeOut())
					return false;
				return true;
		} else if (annotation instanceof CaretAnnotation) {
			if (annotation.isStrikeOut())
				return false;
			return true;
		}
		return false;
	}
}
