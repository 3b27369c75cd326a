/*
 * Provides a small square handle that the user drags to resize an annotation component in a PDF
 * viewer, or to move it when the handle has the move cursor. The handle's cursor type decides
 * which edges a drag changes, and componentResized puts the handle at the matching edge or corner
 * each time the annotation component changes size. A press records the screen point and the
 * component's bounds. Each drag then recomputes the bounds from those saved values, clamped to the
 * parent and to MIN_SIZE. The release turns the finished change into an undo edit and a
 * document-changed event, and every mouse step first checks canEdit.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.ChangeBoundsAction;
import com.solvalio.pdfNotes.edit.MoveAnnotationsEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ResizeHandle2 extends JComponent implements MouseListener, MouseMotionListener, ComponentListener {
	/**
	 * Component being resized; its bounds are read and written on every drag, and the constructor
	 * registers this handle as its component listener.
	 */
	protected WidgetComponent annotationComponent;
	protected PDFViewerBean viewer;
	public static final int HANDLE_SIZE = 6;
	/**
	 * Press location in screen coordinates, so drag offsets stay correct even though
	 * componentResized moves the handle itself while resizing.
	 */
	protected Point pressPoint;
	/**
	 * Bounds at press time; every drag computes new bounds from these rather than from the last
	 * drag, and release compares against them to decide whether anything changed.
	 */
	protected Rectangle originalBounds;
	/**
	 * Smallest width or height that the clamp methods allow a resize to reach.
	 */
	private static final int MIN_SIZE = 10;
	/**
	 * Running total of the move offsets returned by the annotation manager during a move-cursor
	 * drag; reset on press and used only with the move cursor.
	 */
	private int deltaX = 0;
	private int deltaY = 0;

	/**
	 * Creates a resize handle for the given annotation component
	 * 
	 * @param component
	 * @param cursorType
	 */
	public ResizeHandle2(WidgetComponent component, int cursorType, PDFViewerBean viewer) {
		this.annotationComponent = component;
		this.viewer = viewer;
		// The handle starts hidden and unfocusable; its location is set only once the annotation
		// component fires a resize event.
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(Cursor.getPredefinedCursor(cursorType));
		setVisible(false);
		setFocusable(false);
		addMouseListener(this);
		addMouseMotionListener(this);

		annotationComponent.addComponentListener(this);
	}

	public ResizeHandle2(WidgetComponent component, Cursor cur, PDFViewerBean viewer) {
		this.annotationComponent = component;
		this.viewer = viewer;
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(cur);
		setVisible(false);
		setFocusable(false);
		addMouseListener(this);
		addMouseMotionListener(this);

		annotationComponent.addComponentListener(this);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent arg0) {
		// Same permission check as press and drag, so a refused press is matched by a refused
		// release.
		if (!canEdit()) return;
		

		if (getCursor().getType() == Cursor.MOVE_CURSOR) {
			if (deltaX != 0 || deltaY != 0) {
				// The move edit covers the whole current selection, and the list is cloned so
				// later selection changes don't alter the edit's list.
				Vector<WidgetComponent> selected = viewer.getAnnotationManager().getSelectedComponents();

				MoveAnnotationsEdit edit = new MoveAnnotationsEdit((Vector<WidgetComponent>) selected.clone(),
						deltaX,
						deltaY,
						viewer);

				// Undo is recorded only when the viewer is the notes bean; a plain viewer still
				// gets the document-changed events below.
				if (viewer instanceof PDFNotesBean) {
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).addEdit(edit);
				}

				// One event is fired per selected annotation that has a page; annotations with no
				// page are skipped.
				for (int i = 0; i < selected.size(); i++) {
					Page p = (Page) selected.get(i).getPage();

					if (p != null) {
						viewer.documentChanged(new DocumentEvent(
								null,
								12,
								p.getPageIndex(),
								selected.get(i).getAnnotation()));
					}
				}
			}
		} else {
			// Only a real change of size or position produces an edit, so a press and release
			// without motion leaves the undo stack alone. The edit receives the bounds from before
			// the drag.
			if (!originalBounds.equals(annotationComponent.getBounds())) {
				ChangeBoundsAction edit = new ChangeBoundsAction((Annotation2) annotationComponent.getAnnotation(),
						originalBounds,
						viewer);

				if (viewer instanceof PDFNotesBean) {
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).addEdit(edit);
				}

				if (annotationComponent instanceof ResizableAnnotationComponent) {
					((ResizableAnnotationComponent) annotationComponent).finishResize();
				}

				Page p = (Page) annotationComponent.getPage();
				if (p != null) {
					viewer.documentChanged(new DocumentEvent(
							null,
							12,
							p.getPageIndex(),
							annotationComponent.getAnnotation()));
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {
		if (!canEdit()) return;
		
		Point p = getLocationOnScreen();
		// The point is shifted to screen coordinates by adding the handle's screen location.
		pressPoint = arg0.getPoint();
		pressPoint.translate(p.x, p.y);

		originalBounds = annotationComponent.getBounds();
		// Clearing the move totals here keeps one move from carrying over into the next.
		deltaX = deltaY = 0;
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!canEdit()) return;
		
		Point p = getLocationOnScreen();
		Point pt = e.getPoint();
		pt.translate(p.x, p.y);

		// Offsets are taken from the press point, not the previous event, so the new bounds are
		// always the original bounds plus the total drag.
		int dx = pt.x - pressPoint.x;
		int dy = pt.y - pressPoint.y;

		int cursType = getCursor().getType();

		// keep the aspect ratio of the original bounds on corner handles
		if (isProportionalDrag(e)) {
			double ratio = ((double) originalBounds.height) / ((double) originalBounds.width);

			switch (cursType) {
				case Cursor.SW_RESIZE_CURSOR :
					if (-ratio * dx > dy) {
						dx = (int) (dy / -ratio);
					} else {
						dy = (int) (dx * -ratio);
					}
					break;

				case Cursor.NE_RESIZE_CURSOR :
					if (-ratio * dx < dy) {
						dx = (int) (dy / -ratio);
					} else {
						dy = (int) (dx * -ratio);
					}
					break;

				case Cursor.NW_RESIZE_CURSOR :
					if (ratio * dx < dy) {
						dx = (int) (dy / ratio);
					} else {
						dy = (int) (dx * ratio);
					}
					break;
					
				case Cursor.SE_RESIZE_CURSOR :
					if (ratio * dx > dy) {
						dx = (int) (dy / ratio);
					} else {
						dy = (int) (dx * ratio);
					}

					break;
			}
		}
		
		// Copy of the current bounds; only the fields for the dragged edges are overwritten, so
		// the other fields keep their current values.
		Rectangle bounds = annotationComponent.getBounds();

		switch (cursType) {
			case Cursor.SW_RESIZE_CURSOR :
				// Moving the left edge shifts x and shrinks width by the same clamped amount, so
				// the right edge stays put.
				bounds.x = originalBounds.x + clampLeftDelta(dx);
				bounds.width = originalBounds.width - clampLeftDelta(dx);
				bounds.height = originalBounds.height + clampBottomDelta(dy);
				break;

			case Cursor.SE_RESIZE_CURSOR :
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				bounds.height = originalBounds.height + clampBottomDelta(dy);
				break;

			case Cursor.NW_RESIZE_CURSOR :
				bounds.x = originalBounds.x + clampLeftDelta(dx);
				bounds.y = originalBounds.y + clampTopDelta(dy);
				bounds.width = originalBounds.width - clampLeftDelta(dx);
				bounds.height = originalBounds.height - clampTopDelta(dy);
				break;

			case Cursor.NE_RESIZE_CURSOR :
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				bounds.y = originalBounds.y + clampTopDelta(dy);
				bounds.height = originalBounds.height - clampTopDelta(dy);
				break;

			case Cursor.N_RESIZE_CURSOR :
				bounds.y = originalBounds.y + clampTopDelta(dy);
				bounds.height = originalBounds.height - clampTopDelta(dy);
				break;

			case Cursor.S_RESIZE_CURSOR :
				bounds.height = originalBounds.height + clampBottomDelta(dy);
				break;

			case Cursor.W_RESIZE_CURSOR :
				bounds.x = originalBounds.x + clampLeftDelta(dx);
				bounds.width = originalBounds.width - clampLeftDelta(dx);
				break;

			case Cursor.E_RESIZE_CURSOR :
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				break;
			// The move cursor does not change bounds here; it only adds the manager's offset for
			// this event to the running totals used at release.
			case Cursor.MOVE_CURSOR:
				Point p2 = ((SelectionActions) viewer.getAnnotationManager()).moveSelection(e.getX(),
						e.getY(),
						false);
	

				deltaX += p2.getX();
				deltaY += p2.getY();
				

				break;
		}
		
		
		
		// Resize results are pushed to the component, while a move leaves bounds alone and only
		// repaints.
		if (cursType != Cursor.MOVE_CURSOR)
			annotationComponent.applyBounds(bounds);
		
		annotationComponent.repaint();
	}

	private boolean isProportionalDrag(MouseEvent e) {
		return e.isShiftDown() || annotationComponent instanceof FreeformAnnotationComponent;
	}

	/**
	 * bound the resize width delta. Returns an adjusted delta that stays within
	 * the parent container's bounds
	 */
	protected int clampWidthDelta(int dx) {
		if (originalBounds.getMaxX() + dx > annotationComponent.getParent().getBounds().width) {
			dx = annotationComponent.getParent().getBounds().width - (int) originalBounds.getMaxX();
		}

		// Example: width 30 and dx -25 would give 5, so dx becomes -20 and the width ends at 10.
		// The minimum check runs second, so it wins over the parent limit if the two conflict.
		if (originalBounds.width + dx < MIN_SIZE) {
			dx = MIN_SIZE - originalBounds.width;
		}

		return dx;
	}

	/**
	 * Limits a left-edge delta so x stays at or above 0 and width stays at least MIN_SIZE.
	 * Example: x=5, width=30, dx=-20 gives dx=-5; dx=25 would leave a width of 5, so dx becomes 20
	 * and the width 10.
	 */
	protected int clampLeftDelta(int dx) {
		if (originalBounds.x + dx < 0) {
			dx = -originalBounds.x;
		}

		if (originalBounds.width - dx < MIN_SIZE) {
			dx = originalBounds.width - MIN_SIZE;
		}

		return dx;
	}

	/**
	 * Same rule as clampLeftDelta for the top edge: y stays at or above 0 and height stays at
	 * least MIN_SIZE.
	 */
	protected int clampTopDelta(int dy) {
		if (originalBounds.y + dy < 0) {
			dy = -originalBounds.y;
		}

		if (originalBounds.height - dy < MIN_SIZE) {
			dy = originalBounds.height - MIN_SIZE;
		}

		return dy;
	}

	/**
	 * Limits a bottom-edge delta so the bottom stays inside the parent's height and height stays
	 * at least MIN_SIZE; like the others, it measures from originalBounds.
	 */
	protected int clampBottomDelta(int dy) {
		if (originalBounds.getMaxY() + dy > annotationComponent.getParent().getBounds().height) {
			dy = annotationComponent.getParent().getBounds().height - (int) originalBounds.getMaxY();
		}

		if (originalBounds.height + dy < MIN_SIZE) {
			dy = MIN_SIZE - originalBounds.height;
		}

		return dy;
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// Positions the handle in the component's own coordinates according to its cursor type.
		// Example: a width of 100 gives 95 for the right edge (100-6+1) and 47 for the centre
		// ((100-6)/2). NW and move handles are not repositioned here and keep their existing
		// location.
		switch (getCursor().getType()) {
			case Cursor.NE_RESIZE_CURSOR :
				setLocation(annotationComponent.getWidth() - HANDLE_SIZE + 1, 0);
				break;

			case Cursor.N_RESIZE_CURSOR :
				setLocation((annotationComponent.getWidth() - HANDLE_SIZE) / 2, 0);
				break;

			case Cursor.E_RESIZE_CURSOR :
				setLocation(annotationComponent.getWidth() - HANDLE_SIZE + 1, (annotationComponent.getHeight() - HANDLE_SIZE) / 2);
				break;

			case Cursor.W_RESIZE_CURSOR :
				setLocation(0, (annotationComponent.getHeight() - HANDLE_SIZE) / 2);
				break;

			case Cursor.S_RESIZE_CURSOR :
				setLocation((annotationComponent.getWidth() - HANDLE_SIZE) / 2, annotationComponent.getHeight() - HANDLE_SIZE + 1);
				break;

			case Cursor.SW_RESIZE_CURSOR :
				setLocation(0, annotationComponent.getHeight() - HANDLE_SIZE + 1);
				break;

			case Cursor.SE_RESIZE_CURSOR :
				setLocation(annotationComponent.getWidth() - HANDLE_SIZE + 1, annotationComponent.getHeight() - HANDLE_SIZE + 1);
				break;
		}
	}

	public void paint(Graphics g) {
		if (isVisible()) {
			// XOR painting with white makes the square contrast with whatever lies under it; the
			// fill is one pixel short of the handle's size in each direction.
			g.setXORMode(Color.white);
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	protected boolean canEdit() {
		// Editing needs both the annotation permission check against the viewer's document and
		// this handle being enabled.
		if (AnnotationPermissions.canModify(annotationComponent.getAnnotation(), viewer.getDocument()) && this.isEnabled())
			return true;

		return false;
	}
}
