package com.solvalio.pdf.viewer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.RectangleDrawTool;
import com.solvalio.pdfViewer.ISnapshotHandler;

/**
 * Takes the image of a rectangle dragged on a page, as it is shown (zoom, rotation, annotations),
 * and hands it to the snapshot handler.
 */
public class SnapshotTool extends RectangleDrawTool {
	private final ISnapshotHandler handler;

	public SnapshotTool(ISnapshotHandler handler) {
		this.handler = handler;
	}

	@Override
	protected Rectangle drawingCompleted(IPDFPage page, JComponent pageView, Rectangle2D bounds, boolean dragged) {
		if (!dragged)
			return null;
		Rectangle r = bounds.getBounds();
		if (r.isEmpty())
			return null;
		BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(pageView.getX() - r.x, pageView.getY() - r.y);
		pageView.paint(g);
		g.dispose();
		handler.snapshotTaken(image);
		return null;
	}
}
