/*
 * Declares a pluggable controller named by NAME. createFor binds an instance to a notes bean and
 * an annotation container, showDialog returns one of the RESULT_ codes, and the other methods get
 * or set a width and height, a layout model, and a point check along an axis.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public interface DimensionController {

	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = -1;
	public static final int RESULT_UNSET = 0;
	public static final int RESULT_APPLY = 1;
	public static final int RESULT_RESET = 2;
	public static final int RESULT_CLOSE = 3;
	public static final int RESULT_HIDE = 4;
	
	public static final String NAME = "DimensionController"; //$NON-NLS-1$
	
	public int showDialog(Window parent, boolean ternary);
	public boolean isActive();
	public Dimension getDimensionSize();
	public void setDimensions(int w, int h);
	public void setModel(LayoutConstants model);
	public boolean checkPoints(int axis, Point2D p1, Point2D p2, Point2D other);
	
	/**
	 * An instance method, so a caller needs one existing controller before it can create instances
	 * bound to a bean.
	 */
	public DimensionController createFor(PDFNotesBean pdfNotesBean, AnnotationContainer annotationContainer);
	
	
	public default boolean processPoints(int axis, Point2D p1, Point2D p2, Point2D other) {
		return checkPoints(axis, p1, p2, other);
	}

	public default Dimension getDefaultSize() {
		return getDimensionSize();
	}

	public default boolean requiresDialog() {
		return isActive();
	}

	public default int showPropertiesDialog(Window parent, boolean ternary) {
		return showDialog(parent, ternary);
	}

	public default void attachTo(LayoutConstants model) {
		setModel(model);
	}

	public default DimensionController completeCreation(PDFNotesBean pdfNotesBean, AnnotationContainer annotationContainer) {
		return createFor(pdfNotesBean, annotationContainer);
	}
}
