package com.solvalio.pdf.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

/**
 * Tool that drags a rectangle on one page. When the mouse is released the rectangle, in the
 * coordinates of the viewer's content pane and kept inside the page, goes to drawingCompleted;
 * a click without a drag gives an empty rectangle at the point.
 */
public abstract class RectangleDrawTool extends ToolFactory {
	private static final BasicStroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
			new float[] { 3, 3 }, 0);

	private int pageIndex = -1;
	private Point start;
	private Point end;

	@Override
	public void activate(PDFViewerBean viewer, GlassPane glassPane) {
		super.activate(viewer, glassPane);
		glassPane.setCursor(GlassPane.DRAW_CURSOR);
	}

	/**
	 * @param page the page drawn on
	 * @param pageView its view
	 * @param bounds the rectangle, in the content pane's coordinates
	 * @param dragged false for a click
	 * @return the area to repaint, or null
	 */
	protected abstract Rectangle drawingCompleted(IPDFPage page, JComponent pageView, Rectangle2D bounds,
			boolean dragged) throws PDFException;

	@Override
	public void resetTool() {
		pageIndex = -1;
		start = null;
		end = null;
		if (glassPane != null)
			glassPane.repaint();
	}

	private Point toContent(MouseEvent e) {
		return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), viewer.getRootPane().getContentPane());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		Point p = toContent(e);
		pageIndex = viewer.getPageByLocation(p.x, p.y);
		start = pageIndex >= 0 ? p : null;
		end = start;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null)
			return;
		Rectangle page = viewer.getPageView(pageIndex + 1).getBounds();
		Point p = toContent(e);
		p.x = Math.max(page.x, Math.min(page.x + page.width, p.x));
		p.y = Math.max(page.y, Math.min(page.y + page.height, p.y));
		end = p;
		glassPane.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null || !SwingUtilities.isLeftMouseButton(e))
			return;
		Rectangle2D bounds = getBounds();
		boolean dragged = bounds.getWidth() > 2 || bounds.getHeight() > 2;
		if (!dragged)
			bounds = new Rectangle2D.Double(start.x, start.y, 0, 0);
		int index = pageIndex;
		resetTool();
		try {
			Rectangle repaint = drawingCompleted(viewer.getDocument().getIPage(index), viewer.getPageView(index + 1),
					bounds, dragged);
			if (repaint != null)
				((javax.swing.JComponent) viewer.getRootPane().getContentPane()).repaint(repaint);
		} catch (PDFException ex) {
			DebugLog.log(ex);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			resetTool();
		super.keyPressed(e);
	}

	private Rectangle getBounds() {
		return new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x),
				Math.abs(end.y - start.y));
	}

	@Override
	public void drawOverlay(Graphics2D g) {
		if (start == null || end == null)
			return;
		Rectangle r = SwingUtilities.convertRectangle(viewer.getRootPane().getContentPane(), getBounds(), glassPane);
		g.setXORMode(Color.white);
		g.setStroke(DASHED);
		g.drawRect(r.x, r.y, r.width, r.height);
		g.setPaintMode();
	}
}
