package com.solvalio.pdf.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Geometry of a page view: the zoom, the rotation and the transforms between the page's display
 * space (PDF units, origin at the top left of the crop box, y downwards, unrotated) and the
 * component's pixels. At zoom 1 one PDF unit is SCALE_FACTOR pixels.
 */
public abstract class LayoutConstants extends JComponent {
	/** Pixels per PDF unit at 100 %: a 96 dpi screen for 72 units an inch. */
	public static final double SCALE_FACTOR = 96.0 / 72.0;
	public static final double SCALE = SCALE_FACTOR;
	public static final double DISPLAY_SCALE = SCALE_FACTOR;

	/** Multiple of a text field's margin kept free above and below its text. */
	public static final double PADDING_FACTOR = 1.0;

	private double zoom = 1.0;
	private double rotation = 0;

	/** Unrotated width of the page in PDF units. */
	protected abstract double getPageWidth();

	/** Unrotated height of the page in PDF units. */
	protected abstract double getPageHeight();

	/** Zoom, 1 for 100 %; the view takes the size it needs at that zoom. */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		updateSize();
	}

	public double getZoom() {
		return zoom;
	}

	/** Pixels per PDF unit. */
	public double getScale() {
		return zoom * SCALE_FACTOR;
	}

	/** Rotation of the page as shown, page rotation included, in radians. */
	public void setRotationRadians(double rotation) {
		this.rotation = rotation;
		updateSize();
	}

	public double getRotation() {
		return rotation;
	}

	public double getAngle() {
		return getRotation();
	}

	/** The rotation in quarter turns clockwise, 0 to 3. */
	public int getQuarterTurns() {
		return (((int) Math.floor(rotation / Math.PI * 2 + 0.5)) % 4 + 4) % 4;
	}

	/**
	 * The rotation as a transform in PDF units: from the page's display space to the turned page
	 * with its top left at the origin. Identity when the page is not turned.
	 */
	public AffineTransform getTransform() {
		return rotationBox(getQuarterTurns(), getPageWidth(), getPageHeight());
	}

	/** From the page's display space to the component's pixels (inside the insets). */
	public AffineTransform getPageTransform() {
		AffineTransform at = AffineTransform.getScaleInstance(getScale(), getScale());
		at.concatenate(getTransform());
		return at;
	}

	/** Turns a width x height box by quarter turns clockwise, keeping it at the origin. */
	public static AffineTransform rotationBox(int quarterTurns, double width, double height) {
		AffineTransform at = new AffineTransform();
		switch (((quarterTurns % 4) + 4) % 4) {
		case 1:
			at.translate(height, 0);
			at.quadrantRotate(1);
			break;
		case 2:
			at.translate(width, height);
			at.quadrantRotate(2);
			break;
		case 3:
			at.translate(0, width);
			at.quadrantRotate(3);
			break;
		default:
		}
		return at;
	}

	/** Size of the turned page at the zoom, in pixels, insets included. */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		double w = getPageWidth() * getScale();
		double h = getPageHeight() * getScale();
		if (getQuarterTurns() % 2 == 1) {
			double aux = w;
			w = h;
			h = aux;
		}
		Insets insets = getInsets();
		return new Dimension((int) Math.ceil(w) + insets.left + insets.right, (int) Math.ceil(h) + insets.top
				+ insets.bottom);
	}

	protected void updateSize() {
		setSize(getPreferredSize());
		revalidate();
		repaint();
	}
}
