package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Polyline;
import com.solvalio.pdf.images.ElementContext;

/**
 * An open path of vertices; with the PolyLineDimension intent it measures a perimeter.
 */
public class PolylineAnnotation extends VertexShapeAnnotation implements Polyline {
	public static final String INTENT_DIMENSION = "PolyLineDimension"; //$NON-NLS-1$

	public PolylineAnnotation(String contents, String intent, ElementContext context) {
		super(contents, intent, context);
	}

	@Override
	public String getSubtype() {
		return "PolyLine"; //$NON-NLS-1$
	}

	public boolean isIntentDimension() {
		return INTENT_DIMENSION.equals(intent);
	}
}
