package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

/**
 * The on-page view of a caret: the wedge, with the author and date as tooltip.
 */
public class CaretComponent extends MarkupTooltipView {
	public CaretComponent(CaretAnnotation caret, Point2D pageOrigin, IPDFActionHandler handler) {
		super(caret, pageOrigin, handler);
	}
}
