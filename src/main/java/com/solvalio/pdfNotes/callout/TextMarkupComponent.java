/*
 * Shows a text markup or caret annotation and hit-tests it by its drawn shape rather than its
 * bounding box. Its DimensionController methods give fixed answers: always active, no size, no
 * resizing and no copy, so the annotation's own geometry sets its extent. Painting, hit testing
 * and the selection outline all map annotation space to pixels by the offset and then the page
 * transform.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.AnnotationSettings;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import com.solvalio.pdf.annotations.ui.WidgetComponent;

/***
 * Component that can show text markup annotations
 */
public class TextMarkupComponent extends WidgetComponent implements DimensionController {
	/**
	 * Kept for the document and dialog lookups in showDialog.
	 */
	private PDFViewerBean viewer7;
	
	public TextMarkupComponent(TextAnnotation2 annot, Point2D startPoint, PDFViewerBean bean) {
		super(annot, startPoint, bean);
		viewer7 = bean;
		// Unlike the other components, the controller is not kept in a field, so no handles are
		// managed here later.
		new AnnotationMouseController(this, bean).registerListeners();
	}
	
	public TextMarkupComponent(CaretAnnotation annot, Point2D startPoint, PDFViewerBean bean) {
		super(annot, startPoint, bean);
		viewer7 = bean;
		new AnnotationMouseController(this, bean).registerListeners();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public Dimension getDimensionSize() {
		// Returns a -1 by -1 size rather than a tool minimum.
		return new Dimension(-1, -1);
	}

	@Override
	public void setDimensions(int width, int height) {}

	@Override
	public boolean checkPoints(int mode, Point2D s, Point2D e, Point2D m) {
		// Reports success for every mode without changing the bounds.
		return true;
	}

	@Override
	public int showDialog(Window owner, boolean settingAsDefault) {
		TextMarkupPropertiesEditor editor = new TextMarkupPropertiesEditor();
		boolean canEdit = canEdit(viewer7.getDocument());
		Page page = (Page) getPage();
		int pageIndex = 0;
		// Uses page index 0 when the component is not attached to a page.
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		if (annotation instanceof CaretAnnotation)
			return new CaretPropertiesDialog().showForAnnotation(owner, viewer7, pageIndex, settingAsDefault, (CaretAnnotation) annotation, annotation.getLabel() + " - " + Resources.translator.getString("AnnotationProperties"), canEdit);
		return editor.showEditDialog(owner, viewer7, pageIndex, settingAsDefault, (ContentAnnotation)annotation, Resources.translator.getString("TextMarkup") + " - " + Resources.translator.getString("AnnotationProperties"), canEdit);
	}
	
	@Override
	public DimensionController createFor(PDFNotesBean bean,  AnnotationContainer target) {
		// Returning null means this annotation is never copied through this route.
		return null;
	}

	@Override
	public boolean contains(int x, int y) {
		// bounds checking
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height) {
			return false;
		}

		// Copied so that translate does not change the page transform object itself.
		AffineTransform localAt = new AffineTransform(getPageTransform());
		localAt.translate(offsetX, offsetY);

		try {
			// With an identity page transform and offset (5,5), pixel (15,20) maps to (10,15) and
			// is tested against the shape, so points between markup areas miss.
			Point2D transPoint = localAt.createInverse().transform(new Point(x, y), null);
			return annotation.getShape().contains(transPoint);
		} catch (NoninvertibleTransformException e1) {
			// A transform that cannot be inverted, such as one with zero scale, counts as a miss.
			return false;
		}
	}
	
	
	@Override
	public void paint(Graphics g) {
		// Draws on the given graphics directly, so the hints below stay set for paintDecorations
		// and the caller.
		Graphics2D g2d = (Graphics2D) g;

		// Ensure the appropriate rendering is used
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// apply configuration transformations
		AffineTransform baseAT = g2d.getTransform();
		g2d.transform(getPageTransform());
		g2d.translate(offsetX, offsetY);

		annotation.paint(g2d);

		// Restore the original transformation
		g2d.setTransform(baseAT);
		
		// Drawn after the transform is restored, because drawSelection applies its own mapping.
		if (isSelected()) {
			drawSelection(g2d);
		}
		
		paintDecorations(g);
	}
	
	
	
	public void drawSelection(Graphics2D g2d) {
		if (isSelectionShown()) {
			g2d.setStroke(AnnotationSettings.getSelectionStroke());
			g2d.setColor(AnnotationSettings.getSelectionColor());
			Shape selectionShape = annotation.getSelectionShape();
			// Wrapping the shape in a new path lets it be transformed without changing the
			// annotation's shape.
			GeneralPath selectionPath = new GeneralPath(selectionShape);
			// The offset goes first and the page transform second, matching the order used in
			// paint.
			selectionPath.transform(AffineTransform.getTranslateInstance(offsetX, offsetY));
			selectionPath.transform(getPageTransform());
			g2d.draw(selectionPath);
		}
	}
	
	
}
