/*
 * The lens is kept as a page index plus a point in that page view's pixels. Mouse moves and drags
 * set them, and drawOverlay paints the page content again into a square of the glass pane, scaled
 * about that point. The + and - keys multiply or divide the magnification by 1.25 within 1.25 to
 * 16. When the viewer's "SyncLoupeTool" client property holds another LoupeTool, each move or exit
 * is copied to it, so that lens shows the same page and point.
 */
package com.solvalio.pdf.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.render.RenderCache;

/**
 * Magnifying glass: a square lens following the pointer shows the page under it magnified,
 * drawn again from the page at the higher zoom. The mouse wheel changes the magnification.
 * Viewers shown side by side share the lens through their "SyncLoupeTool" client property.
 */
public class LoupeTool extends ToolFactory {
	private static final int LENS_SIZE = 200;

	private final RenderCache renderCache;
	private double magnification = 2;
	private int pageIndex = -1;
	/** Point under the lens, in the page view's pixels. */
	private Point lensPoint;

	public LoupeTool(RenderCache renderCache) {
		this.renderCache = renderCache;
	}

	public RenderCache getRenderCache() {
		return renderCache;
	}

	@Override
	public void activate(PDFViewerBean viewer, GlassPane glassPane) {
		super.activate(viewer, glassPane);
		glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	@Override
	public void resetTool() {
		pageIndex = -1;
		lensPoint = null;
		if (glassPane != null)
			glassPane.repaint();
	}

	public double getMagnification() {
		return magnification;
	}

	public void setMagnification(double magnification) {
		// Clamped to 1.25..16: for example 14 * 1.25 = 17.5 becomes 16, and 1.25 / 1.25 = 1
		// becomes 1.25.
		this.magnification = Math.max(1.25, Math.min(16, magnification));
		if (glassPane != null)
			glassPane.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), viewer.getRootPane().getContentPane());
		// getPageByLocation gives a 0-based index while getPageView takes 1-based numbers, hence
		// index + 1 below; the lens point is relative to the page view's bounds, insets included.
		int index = viewer.getPageByLocation(p.x, p.y);
		if (index < 0) {
			showLens(-1, null);
		} else {
			AnnotationContainer page = (AnnotationContainer) viewer.getPageView(index + 1);
			showLens(index, new Point(p.x - page.getX(), p.y - page.getY()));
		}
		Object synced = viewer.getClientProperty("SyncLoupeTool"); //$NON-NLS-1$
		// The other tool is given this tool's resulting state rather than the event, so it shows
		// the lens at the same page and page-view point whatever its own viewer's scrolling.
		if (synced instanceof LoupeTool && synced != this)
			((LoupeTool) synced).showLens(pageIndex, lensPoint);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		showLens(-1, null);
		Object synced = viewer.getClientProperty("SyncLoupeTool"); //$NON-NLS-1$
		if (synced instanceof LoupeTool && synced != this)
			((LoupeTool) synced).showLens(-1, null);
	}

	/** Shows the lens over the point of the page (its view's pixels), or hides it (-1). */
	public void showLens(int pageIndex, Point point) {
		// A null point always hides the lens, whatever index is passed.
		this.pageIndex = point == null ? -1 : pageIndex;
		this.lensPoint = point;
		if (glassPane != null)
			glassPane.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_EQUALS)
			setMagnification(magnification * 1.25);
		else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT || e.getKeyCode() == KeyEvent.VK_MINUS)
			setMagnification(magnification / 1.25);
		super.keyPressed(e);
	}

	@Override
	public void drawOverlay(Graphics2D g) {
		// Nothing is painted while the lens is hidden or when the viewer has no view for the page.
		if (pageIndex < 0 || viewer == null || viewer.getPageView(pageIndex + 1) == null)
			return;
		AnnotationContainer page = (AnnotationContainer) viewer.getPageView(pageIndex + 1);
		Point center = SwingUtilities.convertPoint(page, lensPoint, glassPane);
		Rectangle lens = new Rectangle(center.x - LENS_SIZE / 2, center.y - LENS_SIZE / 2, LENS_SIZE, LENS_SIZE);
		// Creating the graphics with these bounds clips all lens drawing to the square and puts
		// the origin at its corner.
		Graphics2D lg = (Graphics2D) g.create(lens.x, lens.y, lens.width, lens.height);
		lg.setColor(Color.gray);
		lg.fillRect(0, 0, lens.width, lens.height);
		// These three steps bring the pointer's content point to the lens centre: with
		// magnification 2, lensPoint (150,300) and insets of 10, content point (140,290) lands at
		// (100,100), and a point 10 pixels to its right lands 20 pixels right.
		lg.translate(LENS_SIZE / 2.0, LENS_SIZE / 2.0);
		lg.scale(magnification, magnification);
		lg.translate(-(lensPoint.x - page.getInsets().left), -(lensPoint.y - page.getInsets().top));
		java.awt.Dimension size = page.getSize();
		lg.setColor(Color.white);
		// White covers just the page content area (view size minus insets), so blank page shows
		// white and anything off the page stays gray.
		lg.fillRect(0, 0, size.width - page.getInsets().left - page.getInsets().right,
				size.height - page.getInsets().top - page.getInsets().bottom);
		page.paintPageContent(lg);
		lg.dispose();
		g.setColor(Color.darkGray);
		g.setStroke(new BasicStroke(2));
		g.drawRect(lens.x, lens.y, lens.width, lens.height);
	}
}
