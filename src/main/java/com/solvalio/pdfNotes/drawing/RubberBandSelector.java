/*
 * A mouse tool that draws a dashed rubber-band rectangle while the user drags, and on release
 * selects the widget annotations on the drag's page that the rectangle touches. A press records
 * the start point in content-pane coordinates and the page under it. A drag adds the box to the
 * layered pane's drag layer, resizes it and repaints the union of the old and new areas. A release
 * removes the box, converts it to page-view coordinates and passes the hits to the annotation
 * manager. The fields dragStart, dragEnd and dragPage carry the state across these three calls.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RubberBandSelector extends ToolFactory {
	/**
	 * A one-pixel line with a dash array of {1} gives alternating one-pixel dashes and gaps.
	 */
	protected static BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{1}, 0);
	private PDFNotesBean notesBean;
	private JPanel selectionBox;
	protected Point dragStart;
	protected Point dragEnd;
	/**
	 * -1 means no page has been found under the drag yet.
	 */
	protected int dragPage = -1;

	public RubberBandSelector(PDFNotesBean aNotesBean, GlassPane docGlassPane) {
		notesBean = aNotesBean;
		selectionBox = new JPanel() {
			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D)g;
				// XOR against white keeps the outline visible over both light and dark page
				// content, and paint mode is restored afterwards.
				g2d.setXORMode(Color.white);
				g2d.setStroke(dashedStroke);
				// Subtracting 1 keeps the right and bottom edges inside the panel's bounds.
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g2d.setPaintMode();
			}

		};
		selectionBox.setOpaque(false);
	}

	@Override
	public void dispatchMouseEvent(MouseEvent e) {
		// Only press, drag and release events are routed, and all other event IDs are ignored.
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			mousePressed(e);
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			mouseDragged(e);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			mouseReleased(e);
		}
	}

	@Override
	public void drawOverlay(Graphics2D g) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		attach(notesBean, (GlassPane)notesBean.getRootPane().getGlassPane());

		// The start point is converted to content-pane coordinates, the same frame used for the
		// box bounds and for getPageByLocation.
		dragStart = new Point(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), notesBean.getRootPane().getContentPane()));
		dragEnd = new Point(dragStart);
		dragPage = notesBean.getPageByLocation(dragStart.x, dragStart.y);
		// Resetting the box to zero size means a click with no drag selects nothing on release.
		selectionBox.setBounds(0, 0, 0, 0);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Rectangle r = selectionBox.getBounds();

		notesBean.getRootPane().getLayeredPane().remove(selectionBox);
		notesBean.getRootPane().getLayeredPane().repaint();

		// Selection needs a page and a box of nonzero width and height.
		if (dragPage >= 0 && r.getWidth() > 0 && r.getHeight() > 0) {
			// for drag selection, also check if regular items need to be selected
			AnnotationContainer pageView = (AnnotationContainer)notesBean.getPageView(dragPage + 1);
			Rectangle selectionRect = SwingUtilities.convertRectangle(notesBean.getRootPane().getContentPane(), r, pageView);
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), pageView);

			/*
			 * Only select items that intersect the selection rectangle. But
			 * since widget annotations can overlay with one another, to select
			 * one of the overlapping widget annotations, we find the one with
			 * the closest corner to the point where the selection has ended.
			 */
			Component closestComp = null;
			// -1 marks that no candidate has been measured yet.
			double closestDistance = -1;

			Vector selectedComps = new Vector();

			for (int i = 0; i < pageView.getComponentCount(); ++i) {
				Component tmp = pageView.getComponent(i);
				if (tmp instanceof WidgetComponent && selectionRect.intersects(tmp.getBounds())) {
					selectedComps.add(tmp);
					Rectangle bounds = tmp.getBounds();
					// The distance is the nearest of the four corners to the release point: with
					// the release at (0,0) and bounds from (3,4) to (13,14), the corner (3,4)
					// gives 5.
					double distance = Math.min(Math.min(Math.min(p.distance(bounds.getMinX(), bounds.getMinY()), p.distance(bounds.getMinX(), bounds.getMaxY())), p
							.distance(bounds.getMaxX(), bounds.getMinY())), p.distance(bounds.getMaxX(), bounds.getMaxY()));

					// The strict < keeps the first component found when distances tie.
					if (closestDistance == -1 || distance < closestDistance) {
						closestDistance = distance;
						closestComp = tmp;
					}
				}
			}

			// ensure the closest component is last in the selected list
			// so it will be the one on top
			if (closestComp != null) {
				selectedComps.remove(closestComp);
				selectedComps.add(closestComp);
			}

			if (selectedComps.size() > 0)
				notesBean.getAnnotationManager().selectAnnotationComponents(((AnnotationComponent[])selectedComps.toArray(new AnnotationComponent[0])));
		}

		notesBean.getRootPane().getContentPane().requestFocus();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Drags that arrive without a prior press are ignored.
		if (dragStart == null)
			return;

		Point local = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), notesBean.getRootPane().getContentPane());

		// The box is added on the first drag only, so a plain click never places it in the layered
		// pane.
		if (selectionBox.getParent() == null) {
			notesBean.getRootPane().getLayeredPane().add(selectionBox, JLayeredPane.DRAG_LAYER);
		}

		// If the press was not over a page, the first drag point that lies over a page sets it.
		if (dragPage == -1) {
			dragPage = notesBean.getPageByLocation(local.x, local.y);
		}

		int oldX = dragEnd.x;
		int oldY = dragEnd.y;
		dragEnd.x = local.x;
		dragEnd.y = local.y;

		int x = Math.min(dragStart.x, dragEnd.x);
		int y = Math.min(dragStart.y, dragEnd.y);

		int x2 = Math.max(dragStart.x, dragEnd.x);
		int y2 = Math.max(dragStart.y, dragEnd.y);

		selectionBox.setBounds(x, y, x2 - x, y2 - y);

		// repaint the area covered by both the old and the new box
		x = Math.min(x, oldX);
		y = Math.min(y, oldY);
		x2 = Math.max(x2, oldX);
		y2 = Math.max(y2, oldY);

		JLayeredPane layerdPane = notesBean.getRootPane().getLayeredPane();
		// paintImmediately redraws synchronously, so the box follows the mouse without waiting for
		// a queued repaint.
		layerdPane.paintImmediately(x, y, x2 - x, y2 - y);

		// scroll the view so the drag point stays visible
		notesBean.getRootPane().getLayeredPane().scrollRectToVisible(new Rectangle(dragEnd.x, dragEnd.y, 1, 1));
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void cancelSelection() {

	}

}
