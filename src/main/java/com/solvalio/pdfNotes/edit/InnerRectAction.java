package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;

import java.awt.geom.Rectangle2D;

/**
 * The text change of a callout: like its base it swaps the contents, and with them the bounds of
 * the callout's text box (its inner rectangle), which grows and shrinks with the text.
 */
public class InnerRectAction extends AnnotationContentsEdit {

	/**
	 * @param callout the callout, already holding the new text and text box
	 * @param oldText the text before the change
	 * @param oldInnerRect the text box before the change
	 */
	public InnerRectAction(CalloutAnnotation callout, String oldText, Rectangle2D oldInnerRect) {
		super(callout, oldText, oldInnerRect);
	}

	protected Rectangle2D getCurrentBounds() {
		Rectangle2D inner = ((CalloutAnnotation) annotation).getInnerRect();
		return inner == null ? null : (Rectangle2D) inner.clone();
	}

	protected void applyBounds(Rectangle2D bounds) {
		if (bounds != null) {
			((CalloutAnnotation) annotation).setInnerRect(bounds);
			((WidgetComponent) annotation.getComponent()).updateBounds();
		}
	}
}
