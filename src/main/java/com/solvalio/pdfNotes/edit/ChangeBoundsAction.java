package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

/**
 * Changes the bounds of an annotation's component (in view pixels). The edit holds the other
 * bounds and swaps them with the current ones each time it is applied, so redo and undo are the
 * same step.
 */
public class ChangeBoundsAction extends AbstractEdit {
	protected Annotation2 annotation;
	protected Rectangle2D bounds;
	protected PDFViewerBean viewer;

	public ChangeBoundsAction(Annotation2 annotation, Rectangle2D bounds, PDFViewerBean viewer) {
		this.annotation = annotation;
		this.bounds = bounds;
		this.viewer = viewer;
		setDescription(MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), annotation.getDisplayName())); //$NON-NLS-1$
	}

	public void apply() {
		applyBounds();
	}

	public void redo() throws PDFException {
		applyBounds();
	}

	public void undo() throws PDFException {
		applyBounds();
	}

	protected void applyBounds() {
		WidgetComponent component = (WidgetComponent) annotation.getComponent();
		Rectangle2D current = component.getBounds();
		// the component is a pixel wider and higher than the annotation rectangle it shows
		component.setScaledBounds((int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()),
				(int) Math.round(bounds.getWidth()) - 1, (int) Math.round(bounds.getHeight()) - 1, viewer.getScale2D() / 100.0);
		component.updateBounds();
		bounds = current;
		component.repaint();
		notifyChanged();
	}

	protected void notifyChanged() {
		if (annotation.getPage() != null) {
			viewer.documentChanged(new DocumentEvent(null, 12, annotation.getPage().getPageIndex(), annotation));
		}
	}
}
