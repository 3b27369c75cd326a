package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.tools.CreationListener;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.VertexAnnotationEditor;
import com.solvalio.pdfNotes.callout.DimensionAnnotationComponent;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class AnnotationCreationTool extends ToolFactory implements CreationListener {
	protected PDFNotesBean notesBean;
	protected GlassPane overlay;
	protected DimensionController annotationItem;
	protected Point2D.Double anchor;
	protected Point2D.Double currentPoint;
	protected AnnotationContainer pageComponent;
	protected boolean creating;
	protected boolean zooming = false;
	protected Rectangle viewBounds;
	protected SnapPoint hoverPoint = null;

	private int lastPageIndex = -1;
	private double lastOffsetX = 0;
	private double lastOffsetY = 0;
	private Vector snapPoints = null;
	private Vector snapSegments = null;
	private Insets pageInsets = new Insets(0, 0, 0, 0); // Reusable insets for page

	private static final int HANDLE_RADIUS = 3;
	/**
	 * An odd size, 7, so the handle centres on the snap pixel.
	 */
	private static final int HANDLE_SIZE = 2 * HANDLE_RADIUS + 1;
	private static final int HANDLE_DRAW_SIZE = HANDLE_SIZE;
	/**
	 * Pixel radius within which the mouse snaps to a path point or edge.
	 */
	private static final int SNAP_DISTANCE = 9;

	public AnnotationCreationTool(DimensionController annotation, boolean creating) {
		this.creating = creating;
		annotationItem = annotation;

	}

	@Override
	public void activate(PDFViewerBean viewer, GlassPane overlay) {
		super.activate(viewer, overlay);

		this.overlay = overlay;
		notesBean = (PDFNotesBean)viewer;
		notesBean.getPageViewPanel().getPageContextMenu().clearSelection();

		MeasurementController dc = getDimensionController();

		// Only dimension lines, perimeter callouts and area callouts open the dimension dialog,
		// and only when the setting allows it and a controller is registered.
		if (annotationItem instanceof DimensionAnnotationComponent && ((Line)((WidgetComponent) annotationItem).getAnnotation()).isIntentDimension()) {

			if (AnnotationTools.isShowDimensionDialog() && dc != null) {
				dc.showDimensionDialog(notesBean, this.overlay, this, "Distance");
			}
		} else if (annotationItem instanceof VertexAnnotationEditor) {
			if (((VertexAnnotationEditor)annotationItem).hasMeasurement()) {
				if (AnnotationTools.isShowDimensionDialog() && dc != null) {
					if (((VertexAnnotationEditor)annotationItem).getAnnotation() instanceof PolylineAnnotation) {
						dc.showDimensionDialog(notesBean, this.overlay, this, "Perimeter");
					} else if (((VertexAnnotationEditor)annotationItem).getAnnotation() instanceof PolygonAnnotation) {
						dc.showDimensionDialog(notesBean, this.overlay, this, "Area");
					}
				}
			}
		}

		overlay.setTool(this);
		overlay.setVisible(true);
		overlay.grabFocus();

		// Make sure the parent window is visible, then give the overlay focus.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				Window parentFrame = SwingUtilities.getWindowAncestor(notesBean);
				if (parentFrame != null) {
					parentFrame.setVisible(true);
				}
				// the measuring read-out comes back above the window
				if (dc != null) {
					dc.getDialog().toFront();
				}

				AnnotationCreationTool.this.overlay.grabFocus();
			}

		});
	}

	@Override
	public void detach() {
		removeResizeListener();
		unregisterFromPage();
	}

	protected void snapToAngle(Point2D.Double ptStart, Point2D.Double point) {
		double angle = angleBetween(ptStart.x, ptStart.y, point.x, point.y);

		// delta is distance / √2, so a diagonal snap keeps the drag length. For example, a
		// distance of 10 gives delta ≈ 7.07 on each axis.
		double delta = Math.sqrt(Math.pow(ptStart.distance(point), 2f) / 2f);

		// angleBetween returns [0, 2π), and each boundary here is an odd multiple of π/8, so every
		// branch owns a 45° wedge centred on one of the eight compass directions. For example, an
		// angle of 0.5 falls in (π/8, 3π/8] and snaps to the 45° diagonal.
		if (angle > 5.890486225480862d || angle <= 0.39269908169872414d
				|| (angle > 2.748893571891069d && angle <= 3.5342917352885173d)) {
			// Horizontal snap, covering both 0° and 180°, which keeps the y of the start point.
			point.setLocation(point.x, ptStart.y);
		} else if (angle > 0.39269908169872414d && angle <= 1.1780972450961724d) {
			point.setLocation(ptStart.x + delta, ptStart.y + delta);
		} else if ((angle > 1.1780972450961724d && angle <= 1.9634954084936207d)
				|| (angle > 4.319689898685965d && angle <= 5.105088062083414d)) {
			// Vertical snap, covering both 90° and 270°, which keeps the x of the start point.
			point.setLocation(ptStart.x, point.y);
		} else if (angle > 1.9634954084936207d && angle <= 2.748893571891069d) {
			point.setLocation(ptStart.x - delta, ptStart.y + delta);
		} else if (angle > 3.5342917352885173d && angle <= 4.319689898685965d) {
			point.setLocation(ptStart.x - delta, ptStart.y - delta);
		} else if (angle > 5.105088062083414d && angle <= 5.890486225480862d) {
			point.setLocation(ptStart.x + delta, ptStart.y - delta);
		}

	}

	/**
	 * When a new page is entered or the page view changes we recalculate the list of snap-points
	 * for that page in screen coordinates. The mouse position is then compared to the snap points
	 * and segments, and if it is close to any of them an indicator is displayed.
	 */
	protected void updateHover(MouseEvent e) {
		// Figure out the page we are on
		int index = notesBean.getPageByLocation(e.getX(), e.getY());

		// If we've cahnged pages get a list of the path points for that page.
		if (index != lastPageIndex) {
			lastPageIndex = index; // set current page

			// If we are on a page conver the vectos to screen point coordinates.
			if (index != -1) {
				Page page = (Page) notesBean.getDocument().getIPage(index);
				// getPageView takes a one-based page number, while index is zero-based.
				AnnotationContainer pageView = (AnnotationContainer)notesBean.getPageView(index + 1);
				collectSnapPoints(page, pageView);
				lastOffsetX = pageView.getOffsetX();
				lastOffsetY = pageView.getOffsetY();
			} else {
				// we just left a page schedule a repaint to remove the last indicator
				if (hoverPoint != null) {
					overlay.repaint((int)hoverPoint.x - HANDLE_RADIUS, (int)hoverPoint.y - HANDLE_RADIUS, HANDLE_SIZE + 1,
							HANDLE_SIZE + 1);
				}
				snapPoints = null;
				snapSegments = null;
				hoverPoint = null;
			}
		}
		// If we are still on the same page check if the page view has changed.
		else if (index != -1) {
			AnnotationContainer pageView = (AnnotationContainer)notesBean.getPageView(index + 1);

			// A changed page offset means scrolling or zooming moved the page, so the cached
			// screen-space points are stale.
			if (lastOffsetX != pageView.getOffsetX() || lastOffsetY != pageView.getOffsetY()) {
				Page page = (Page) notesBean.getDocument().getIPage(index);

				collectSnapPoints(page, pageView);
				lastOffsetX = pageView.getOffsetX();
				lastOffsetY = pageView.getOffsetY();
			}
		}

		if (snapPoints == null && snapSegments == null) {
			return;
		}

		// Find the snap point nearest to the mouse, if any is close enough.
		SnapPoint nearest = findNearestSnap(e.getX(), e.getY(), snapPoints, snapSegments);

		// This is an identity comparison. Edge snaps are new objects on every call, so they always
		// trigger a repaint.
		if (hoverPoint != nearest) {
			// if we are already showing a point erase it. Do this by schedule a repaint.
			if (hoverPoint != null) {
				// The repaint area is one pixel wider than HANDLE_SIZE (7 + 1 = 8), because
				// drawRect covers width + 1 pixels.
				int size = HANDLE_SIZE + 1;
				overlay.repaint((int)hoverPoint.x - HANDLE_RADIUS, (int)hoverPoint.y - HANDLE_RADIUS, size, size);
			}

			hoverPoint = nearest;

			// Schedule a repaint.
			if (hoverPoint != null) {
				int size = HANDLE_SIZE + 1;
				overlay.repaint((int)hoverPoint.x - HANDLE_RADIUS, (int)hoverPoint.y - HANDLE_RADIUS, size, size);
			}
		}
	}

	private SnapPoint findNearestSnap(int x, int y, Vector snapPoints, Vector snapSegments) {
		if (snapPoints != null) {
			// give the path points a first pass
			//
			// if path points exist check to see if one of them is close to the given point, if it is return it.
			int range[] = new int[2];

			// GeometryUtil.findNeighbors fills in the first and last index of the candidate points
			// in the sorted vector, or -1 if there are none.
			GeometryUtil.findNeighbors(snapPoints, x, y, SNAP_DISTANCE, range);

			// Points are tried before segments, so a vertex within range always wins over a nearby
			// edge.
			if (range[0] != -1) {
				SnapPoint nearest = (SnapPoint)Collections.min(snapPoints.subList(range[0], range[1] + 1),
						new PointDistanceComparator(x, y));

				// Compute the distance from the mouse point to the nearest point and if after checking
				// if the distance is less than the threshold we can return the snap point.
				if (Point2D.distance(x, y, nearest.x, nearest.y) <= SNAP_DISTANCE) {
					return nearest;
				}
			}
		}

		if (snapSegments != null && snapSegments.size() > 0) {
			// if we get here the segments need to be checked, if the nearest one is close to the given
			// pair of coordinated return the closest point on it.
			Line2D segment = (Line2D)Collections.min(snapSegments, new SegmentDistanceComparator(x, y));

			if (segment.ptSegDist(x, y) <= SNAP_DISTANCE) {
				// if we get here then the point is close to the nearest scanned line segment,
				// so project it onto that line.
				double dx = segment.getX2() - segment.getX1();
				double dy = segment.getY2() - segment.getY1();
				// t is the projection parameter along the segment, measured from (x1, y1).
				double t = ((double)(x - segment.getX1()) * dx + (double)(y - segment.getY1()) * dy)
						/ ((double)dx * dx + (double)dy * dy);
				double px = segment.getX1() + t * dx;
				double py = segment.getY1() + t * dy;
				// Edge snaps are returned unfilled, so drawHover outlines them instead of filling
				// them.
				return new SnapPoint(px, py, false);
			}
		}

		return null;
	}

	private void collectSnapPoints(Page pdfPage, AnnotationContainer pv) {
		snapPoints = null;
		snapSegments = null;

		try {
			// get the vector of path the page has.
			Vector pt = pdfPage.getPaths();

			// If no list or an empty list leave the snap points cleared and return.
			if (pt == null || pt.size() == 0) {
				return;
			}

			// convert page point to screen point using the affine transform from the page
			// calculate the height of the page (in user space)
			Rectangle2D mediaBox = pdfPage.getMediaBox();
			// Uses top = y + height, so media boxes that don't start at 0 still flip about their
			// upper edge.
			double height = mediaBox.getHeight() + mediaBox.getY();
			AffineTransform transform = AffineTransform.getTranslateInstance(pv.getX(), pv.getY());
			pv.getInsets(pageInsets);
			transform.translate(pageInsets.left, pageInsets.top);
			transform.concatenate(pv.getPageTransform());
			transform.translate(-pdfPage.getDisplayX(), -pdfPage.getDisplayY());
			// Applied first: flips PDF y-up coordinates to y-down about the top of the media box.
			// For example, with a height of 792, y = 0 maps to 792.
			transform.concatenate(new AffineTransform(1f, 0f, 0f, -1f, 0, height));

			float[] coords = new float[6];
			float[] tco = new float[2];

			Vector intList = new Vector();
			Vector segments = new Vector();

			// iterate through the paths on the page and transform the end point of
			// each segment to screen space
			for (int i = 0; i < pt.size(); i++) {
				PathIterator it = ((GeneralPath)pt.get(i)).getPathIterator(null);
				while (!it.isDone()) {
					int type = it.currentSegment(coords);

					if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO
							|| type == PathIterator.SEG_CUBICTO || type == PathIterator.SEG_QUADTO) {
						// Only the end point of each segment is transformed and kept
						// as a snap point.
						int endIndex = type == PathIterator.SEG_CUBICTO ? 4 : (type == PathIterator.SEG_QUADTO ? 2 : 0);
						transform.transform(coords, endIndex, tco, 0, 1);
						SnapPoint sp = new SnapPoint(tco[0], tco[1], true);
						intList.add(sp);

						// A LINETO also records the segment from the previously collected point,
						// so edges can be snapped to between vertices.
						if (type == PathIterator.SEG_LINETO && intList.size() > 1) {
							SnapPoint sp2 = (SnapPoint)intList.get(intList.size() - 2);
							segments.add(new Line2D.Double(sp2.x, sp2.y, sp.x, sp.y));
						}
					}
					it.next();
				}
			}

			// Keep the points only if there are any.
			if (intList != null && intList.size() > 0) {
				snapPoints = intList;
				// Sort the list. Sorting is needed to make searching efficient.
				Collections.sort(snapPoints);
			}

			if (segments != null) {
				snapSegments = segments;
			}
		} catch (Throwable t) {
			DebugLog.logError(t);
		}

	}

	@Override
	public void reset() {
		removeResizeListener();

		unregisterFromPage();
		pageComponent = null;
		snapPoints = null;
		snapSegments = null;

		hoverPoint = null;

	}

	protected void commitAnnotation() {
		removeResizeListener();
		unregisterFromPage();

		// If the annotation is too small, give it the default size centered on its location
		WidgetComponent comp = (WidgetComponent)annotationItem;
		Rectangle bounds = comp.getBounds();

		if (bounds != null) {
			// This is the squared diagonal. Below 50 (a diagonal under about 7 px, e.g. 4×5 → 41)
			// the drag is treated as a click.
			double annSize = Math.pow(bounds.getWidth(), 2) + Math.pow(bounds.getHeight(), 2);
			if (annSize < 50.0) {
				Dimension defaultSize = annotationItem.getDefaultSize();

				// The origin is moved back by half the default size so the new box is centred on
				// the click point.
				bounds.setLocation(bounds.x - (int)(defaultSize.getWidth() / 2.0f),
						bounds.y - (int)(defaultSize.getHeight() / 2.0f));
				bounds.setSize((int)defaultSize.getWidth(), (int)defaultSize.getHeight());

				comp.resizeTo((int)bounds.x, (int)bounds.y, (int)bounds.width, (int)bounds.height,
						notesBean.getScale2D() / 100.0);
			}
		}

		try {
			int result = JOptionPane.YES_OPTION;

			if (annotationItem.requiresDialog() && !(notesBean instanceof NoDialogNotesBean)) {
				result = annotationItem.showPropertiesDialog(SwingUtilities.windowForComponent(notesBean), false);
				overlay.requestFocus();
			}

			// 0 is JOptionPane.YES_OPTION. It is also the default when no dialog is shown.
			if (result == 0) {
				if (pageComponent != null) {
					annotationItem.attachTo(pageComponent);

					IPDFPage page = pageComponent.getCurrentPage();
					Annotation2 annot = (Annotation2)comp.getAnnotation();
					// The annotation rectangle is shifted by the page's display origin before it
					// is recorded for undo.
					annot.shiftRectangle(page.getDisplayX(), page.getDisplayY());
					Vector annotList = new Vector();
					annotList.add(annot);
					AddAnnotationsAction undo = new AddAnnotationsAction(annotList, notesBean, page.getPageIndex(), true);
					undo.setDescription(MessageFormat.format(Resources.bundle.getString("AddAnnotation"), annot.getDisplayName()));
					((AnnotationUndoManager)notesBean.getUndoManager()).executeEdit(undo);

					if (!creating) {
						annot.getComponent().requestFocus();
					}
				}
			} else // The dialog was canceled while still creating, so repaint the overlay
			if (creating) {
				overlay.repaint();
			}
		} catch (PDFException e1) {
			JOptionPane.showMessageDialog(notesBean, e1.getMessage());
		} finally {
			if (creating) {
				DimensionController complete = annotationItem.completeCreation(notesBean, pageComponent);

				if (complete != null) {
					ToolFactory ea = createEditAction(complete);

					if (ea != null) {
						ea.activate(notesBean, overlay);
					}
				} else {
					restoreHandTool();
				}
			} else {
				restoreHandTool();
			}
		}

	}

	protected abstract ToolFactory createEditAction(DimensionController annotationItem);

	/**
	 * Hiding the overlay is deferred to the event queue, but the tool is cleared immediately.
	 */
	private void restoreHandTool() {
		try {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					overlay.setActive(false);
					overlay.setVisible(false);
				}
			});
		} catch (Throwable cause) {
			if (DebugLog.isEnabled()) {
				cause.printStackTrace();
			}
		}

		overlay.setTool(null);
		notesBean.getSelectToolbar().getjbHand().doClick();
		notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
		MeasurementController dc = getDimensionController();
		if (dc != null) {
			dc.hideDialog();
		}
	}

	public void paintAnnotation(Graphics2D g2d) {
		if (anchor != null) {
			WidgetComponent comp = (WidgetComponent)annotationItem;
			Rectangle bounds = comp.getBounds();

			Rectangle viewBounds = notesBean.getScrollPane().getViewport().getViewRect();
			// The clip is limited vertically and horizontally to the visible viewport, so only the
			// visible part of the annotation is painted.
			g2d.setClip(Math.max(bounds.x, 0), Math.max(bounds.y, viewBounds.y),
					Math.min(bounds.width, viewBounds.width + viewBounds.x - bounds.x), bounds.height);
			// Translating to the bounds origin lets the component paint in its own coordinates.
			g2d.translate(bounds.x, bounds.y);

			comp.paint(g2d);
		}
	}

	protected void drawHover(Graphics2D g2d) {
		if (hoverPoint != null) {
			// XOR drawing lets the indicator be painted over any page content and stay visible.
			g2d.setXORMode(Color.white);
			g2d.setColor(Color.black);

			if (hoverPoint.filled) {
				g2d.fillRect((int)hoverPoint.x - HANDLE_RADIUS, (int)hoverPoint.y - HANDLE_RADIUS, HANDLE_DRAW_SIZE,
						HANDLE_DRAW_SIZE);
			} else {
				g2d.drawRect((int)hoverPoint.x - HANDLE_RADIUS, (int)hoverPoint.y - HANDLE_RADIUS, HANDLE_DRAW_SIZE,
						HANDLE_DRAW_SIZE);
			}
		}
	}

	@Override
	public void cancel() {
		removeResizeListener();
		unregisterFromPage();
		overlay.setVisible(false);
		overlay.setTool(null);
		notesBean.getSelectToolbar().getjbHand().doClick();
		notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
		MeasurementController dc = getDimensionController();
		if (dc != null) {
			// Unlike restoreHandTool, cancel also resets the dimension controller before hiding
			// its dialog.
			dc.reset();
			dc.hideDialog();
		}
	}

	protected MeasurementController getDimensionController() {
		return (MeasurementController)notesBean.getClientProperty("DimensionController");
	}

	@Override
	public void handleKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}

	@Override
	public void handleKeyReleased(KeyEvent e) {
	}

	/**
	 * Returns the angle of (x2, y2) relative to (x1, y1) in [0, 2π). Equal points give 0. Since
	 * screen y grows downward, π/2 points down the screen.
	 */
	protected double angleBetween(double x1, double y1, double x2, double y2) {
		double nx = x2 - x1;
		double ny = y2 - y1;
		double theta = 0;

		if (nx == 0) {
			if (ny == 0) {
				theta = 0;
			} else if (ny > 0) {
				theta = Math.PI / 2;
			} else {
				theta = (3 * Math.PI) / 2;
			}
		} else {
			if (ny == 0) {
				if (nx > 0) {
					theta = 0;
				} else {
					theta = Math.PI;
				}
			} else {
				if (nx < 0) {
					// atan only covers (-π/2, π/2), so the left half-plane is shifted by π.
					theta = Math.atan(ny / nx) + Math.PI;
				} else {
					if (ny < 0) {
						// The lower-right quadrant is shifted by 2π to keep the result
						// non-negative.
						theta = Math.atan(ny / nx) + 2 * Math.PI;
					} else {
						theta = Math.atan(ny / nx);
					}
				}
			}
		}

		return theta;
	}

	public DimensionController getAnnotationItem() {
		return annotationItem;
	}

	protected abstract void onComponentResized(AnnotationContainer pc);

	protected ComponentAdapter resizeListener = new ComponentAdapter() {
		// Only resize events coming from an AnnotationContainer reach the subclass.
		@Override
		public void componentResized(ComponentEvent e) {
			if (e.getSource() instanceof AnnotationContainer) {
				onComponentResized((AnnotationContainer)e.getSource());
			}
		}
	};

	public AnnotationContainer findComponentAt(int x, int y) {
		// Every child of the content pane is cast to AnnotationContainer. Any other component type
		// would throw.
		for (int i = 0; i < notesBean.getRootPane().getContentPane().getComponentCount(); i++) {
			AnnotationContainer page = (AnnotationContainer)notesBean.getRootPane().getContentPane().getComponent(i);

			if (page.isVisible() && page.getBounds().contains(x, y)) {
				((Annotation2) ((WidgetComponent) annotationItem).getAnnotation()).updatePageTop(((Page) page.getCurrentPage()).getMediaBox().getMaxY());
				return page;
			}
		}

		return null;
	}

	private void removeResizeListener() {
		if (pageComponent != null) {
			pageComponent.removeComponentListener(resizeListener);
		}
	}

	private void unregisterFromPage() {
		if (pageComponent != null) {
			pageComponent.removeCreationListener(this);
		}
	}

	private MouseEvent createMouseEvent(Point2D.Double location) {
		// The event is synthesized on the overlay as a drag with no buttons or modifiers, at
		// whole-pixel coordinates.
		return new MouseEvent(overlay, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, (int)location.x,
				(int)location.y, 0, false);
	}

	@Override
	public void onZoomStarted(double scale, AffineTransform transform) {
		zooming = true;
	}

	@Override
	public void onZoomEnded(double scale, AffineTransform transform) {
		// Simulate a mouse event at the current point so the tool recalculates as if the mouse
		// was just moved.

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// zooming stays true until this deferred run. currentPoint must be non-null here
				// because createMouseEvent reads it.
				zooming = false;
				handleMouseMoved(createMouseEvent(currentPoint));
			}
		};
		SwingUtilities.invokeLater(r);
	}
}
