/*
 * Draws a note annotation as a widget with a small icon in its top-right corner, and limits mouse
 * hits to the annotation's own rectangle. The constructor revalidates the annotation and registers
 * the widget as its own mouse listener. paint draws the inherited content first and then the icon
 * over it. Hit testing maps a local point back into annotation space through the widget transform
 * plus its offsets. It stores the result as the annotation's rollover state and repaints when that
 * state changes.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.NoteAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Text annotations being a icon widget
 */
public class NoteWidget extends WidgetComponent {

	protected static final int MARGIN = 10;

	/**
	 * The icon's border color
	 */
	private static final Color BORDER_COLOR = new Color(96, 96, 96);
	
	/**
	 * The icon's fill color
	 */
	private static final Color FILL_COLOR = new Color(255, 255, 96);
	

	/**
	 * Create a new note annotation widget
	 * @param annot
	 * @param pictureToPageRatio
	 * @param annotationHandler
	 */
	public NoteWidget(Annotation2 annot, Point2D pictureToPageRatio, IPDFActionHandler annotationHandler) {
		super(annot, pictureToPageRatio, annotationHandler);
		
		annotation.revalidate();
		addMouseListener(this);
	}

	/**
	 * paint the icon
	 * @param g2d
	 */
	protected void paintIcon(Graphics g2d) {
		// The icon appears only when the annotation is shown and has contents. It sits 2 pixels in
		// from the right edge and is pushed down by the border width, so a widget 100 wide with a
		// 20-wide icon and border 1 puts it at (78, 1).
		if (!annotation.isHidden() && !PdfUtil.isEmpty(annotation.getContents())) {
			int x = getWidth() - 2  - AnnotationIconSize.NOTE_ICON.getWidth();
			int y = (int)annotation.getBorderWidth();
			AnnotationIconSize.NOTE_ICON.paint(g2d, x, y, FILL_COLOR, BORDER_COLOR, hasFocus());
		}
	}

	/**
	 * Paint the annotation on the screen.
	 */
	public void paint(Graphics g) {
		// Painting the icon after super.paint keeps it on top of the widget's own drawing.
		super.paint(g);
		paintIcon(g);
	}

	/**
	 * Returns true if the given point is within the icon otherwise false.
	 */
	@Override
	public boolean contains(int x, int y) {
		if (annotation instanceof NoteAnnotation) {
			//	If the point lies within dimensions of the transformed widget,
			//	then go ahead and check if it hits the icon
			boolean bCheck = false;
			// Points outside the widget bounds skip the transform and count as a miss.
			if ((x >= 0) && (y >= 0) && (x < getBounds().width) && (y < getBounds().height)) {
				// The transform is copied so the translation below leaves the widget's own
				// transform unchanged.
				AffineTransform at = new AffineTransform(getTransform());
				at.translate(offsetX, this.offsetY);

				try {
					// Inverting the transform turns widget pixels into annotation coordinates,
					// which are then tested against the annotation rectangle.
					Point2D pt = at.createInverse().transform(new Point(x, y), null);
					bCheck = annotation.getRectangle().contains(pt);
				} catch (NoninvertibleTransformException e) {
					// the point cannot be mapped, treat it as a miss
				}
			}
			
			//	Repaint when the hit state changes
			if (bCheck != ((NoteAnnotation)annotation).isRollover()) {
				// Repainting only on a change avoids a redraw on every mouse move, while the
				// rollover flag is written every time.
				repaint();
			}
			((NoteAnnotation)annotation).setRollover(bCheck);
			return bCheck;
		} else {
			// Any other annotation type uses the inherited hit test.
			return super.contains(x, y);
		}
	}
}
