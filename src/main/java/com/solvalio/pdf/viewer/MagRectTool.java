package com.solvalio.pdf.viewer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.RectangleDrawTool;

/**
 * Zooms so that the rectangle dragged fills the view; a click zooms in twice around the point.
 * While it zooms the zoom combo is marked so that the zoom makes one history entry.
 */
public class MagRectTool extends RectangleDrawTool {
	/** Client property of the zoom combo: set while a zoom must not save the history itself. */
	public static final String PROPERTY_NO_HISTORY = "MagRectNoHistory"; //$NON-NLS-1$
	/** Client property of the zoom combo: whether the history entry of the zoom is forced. */
	public static final String PROPERTY_HISTORY_FLAG = "MagRectHistoryFlag"; //$NON-NLS-1$

	@Override
	protected Rectangle drawingCompleted(IPDFPage page, JComponent pageView, Rectangle2D bounds, boolean dragged) {
		Rectangle2D area = bounds;
		if (!dragged) {
			Dimension view = viewer.getScrollPane().getViewport().getExtentSize();
			area = new Rectangle2D.Double(bounds.getX() - view.width / 4.0, bounds.getY() - view.height / 4.0,
					view.width / 2.0, view.height / 2.0);
		}
		JComboBox combo = viewer.getToolbar().getjcbMagnify();
		combo.putClientProperty(PROPERTY_NO_HISTORY, Boolean.TRUE);
		try {
			viewer.zoomToRect(area);
		} finally {
			combo.putClientProperty(PROPERTY_NO_HISTORY, null);
		}
		return null;
	}
}
