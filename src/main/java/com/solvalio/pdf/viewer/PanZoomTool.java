/*
 * The dialog is made on the first activate and reused. Activate also registers a viewport
 * listener, so scrolling repaints the preview while tracking is on; deactivate removes it and
 * drops the page and its picture. The picture is painted into a BufferedImage fitted in 200 pixels
 * and redrawn only by setPage or refreshPage. The frame is worked out again from the viewport on
 * every paint, and a press or drag in the preview scrolls the viewer through its scroll bars.
 */
package com.solvalio.pdf.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.render.RenderCache;

/**
 * Pan-and-zoom window: a small picture of the current page with a frame round the part the
 * viewer shows. Dragging the frame scrolls the viewer; while tracking, the frame follows the
 * viewer's scrolling.
 */
public class PanZoomTool {
	private static final int SIZE = 200;

	private final PDFViewerBean viewer;
	private final RenderCache renderCache;
	private JDialog window;
	private final Preview preview = new Preview();
	private AnnotationContainer page;
	private BufferedImage image;
	private boolean tracking = true;
	private final ChangeListener viewportListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			if (tracking)
				preview.repaint();
		}
	};

	public PanZoomTool(PDFViewerBean viewer, RenderCache renderCache) {
		this.viewer = viewer;
		this.renderCache = renderCache;
	}

	public RenderCache getRenderCache() {
		return renderCache;
	}

	public boolean isActive() {
		return window != null && window.isVisible();
	}

	/** Opens the window on the page. */
	public void activate(AnnotationContainer page) {
		if (window == null) {
			Window owner = SwingUtilities.getWindowAncestor(viewer);
			window = new JDialog(owner, "Pan and Zoom"); //$NON-NLS-1$
			window.getContentPane().add(preview);
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// With the toolbar's pan-and-zoom button selected, closing goes through a
					// click on it so the button does not stay selected; otherwise the tool is
					// deactivated directly.
					if (viewer.getToolbar().getjbPanAndZoom().isSelected())
						viewer.getToolbar().getjbPanAndZoom().doClick();
					else
						deactivate();
				}
			});
		}
		// Removing before adding keeps one registration when activate is called again while
		// already open.
		viewer.getScrollPane().getViewport().removeChangeListener(viewportListener);
		viewer.getScrollPane().getViewport().addChangeListener(viewportListener);
		setPage(page);
		window.pack();
		// Only a hidden window is placed next to the viewer, so an open one keeps its place on
		// later activations.
		if (!window.isVisible())
			window.setLocationRelativeTo(viewer);
		window.setVisible(true);
	}

	public void deactivate() {
		viewer.getScrollPane().getViewport().removeChangeListener(viewportListener);
		if (window != null)
			window.setVisible(false);
		page = null;
		image = null;
	}

	/** Shows another page. */
	public void setPage(AnnotationContainer page) {
		if (page == null)
			return;
		this.page = page;
		refreshPage(page);
	}

	/** The page changed: its picture is drawn again. */
	public void refreshPage(AnnotationContainer page) {
		// Only the page being shown is redrawn; calls for any other page are ignored.
		if (page == null || page != this.page)
			return;
		double w = page.getWidth();
		double h = page.getHeight();
		// A 600x800 page view gives scale 200 / 800 = 0.25 and a 150x200 picture; the Math.max(1,
		// ...) guards keep a zero-sized view from dividing by zero or making an empty image.
		double scale = SIZE / Math.max(1, Math.max(w, h));
		image = new BufferedImage(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.scale(scale, scale);
		// Offsetting by the insets places the content where it sits in the page view, so picture
		// pixels are page-view pixels times the scale, the mapping getFrame and scrollTo rely on.
		g.translate(page.getInsets().left, page.getInsets().top);
		page.paintPageContent(g);
		g.dispose();
		preview.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		preview.revalidate();
		preview.repaint();
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
		if (tracking)
			preview.repaint();
	}

	/** Scale from the page view's pixels to the picture's. */
	private double getScale() {
		// Taken from the picture's width after truncation, so it matches the pixels actually
		// drawn, e.g. 150 / 600 = 0.25.
		return image.getWidth() / (double) Math.max(1, page.getWidth());
	}

	private class Preview extends JComponent {
		private Point dragOffset;

		Preview() {
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A press inside the frame keeps the grab offset so a drag moves the frame
					// without a jump; a press outside centres the frame on the point and scrolls
					// there at once.
					Rectangle frame = getFrame();
					dragOffset = frame != null && frame.contains(e.getPoint())
							? new Point(e.getX() - frame.x, e.getY() - frame.y)
							: null;
					if (dragOffset == null && frame != null) {
						dragOffset = new Point(frame.width / 2, frame.height / 2);
						scrollTo(e.getPoint());
					}
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (dragOffset != null)
						scrollTo(e.getPoint());
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		/** The part of the page the viewer shows, in the picture's pixels. */
		Rectangle getFrame() {
			if (image == null || page == null)
				return null;
			Rectangle view = viewer.getScrollPane().getViewport().getViewRect();
			// The visible view rectangle is turned into page-view coordinates and cut to the page,
			// so only the shown part of this page is framed; with no overlap it is empty and no
			// frame is drawn.
			Rectangle shown = SwingUtilities.convertRectangle(viewer.getScrollPane().getViewport().getView(), view, page)
					.intersection(new Rectangle(0, 0, page.getWidth(), page.getHeight()));
			double s = getScale();
			return new Rectangle((int) (shown.x * s), (int) (shown.y * s), (int) (shown.width * s),
					(int) (shown.height * s));
		}

		void scrollTo(Point p) {
			double s = getScale();
			// At scale 0.25, a point (60,80) with offset (20,30) puts the frame corner at (40,50)
			// in the picture, (160,200) in the page view; converted to the scrolled view, that
			// becomes the scroll values, the viewport's top-left.
			Point inPage = new Point((int) ((p.x - dragOffset.x) / s), (int) ((p.y - dragOffset.y) / s));
			Point inView = SwingUtilities.convertPoint(page, inPage, viewer.getScrollPane().getViewport().getView());
			viewer.getScrollPane().getHorizontalScrollBar().setValue(inView.x);
			viewer.getScrollPane().getVerticalScrollBar().setValue(inView.y);
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (image == null)
				return;
			g.drawImage(image, 0, 0, null);
			Rectangle frame = getFrame();
			if (frame != null && !frame.isEmpty()) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.red);
				g2.setStroke(new BasicStroke(2));
				// One pixel less on each side keeps the stroke's edge inside the frame.
				g2.drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
			}
		}
	}
}
