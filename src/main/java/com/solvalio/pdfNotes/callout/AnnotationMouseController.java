/*
 * Handles mouse input on one annotation component. A left press starts a drag, each drag event
 * moves the whole selection through the annotation manager, and the release records the move. A
 * popup trigger selects the component and shows the comment context menu. Press, drag and release
 * share the dragging, moved, start-point and total-delta fields, so they depend on arriving in
 * that order. The class also adds several kinds of handle child components and toggles their
 * visibility and enabled state. Nothing happens until registerListeners is called.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.MoveAnnotationsEdit;
import com.solvalio.pdfNotes.panels.CommentPanelNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class AnnotationMouseController implements MouseListener,
	MouseMotionListener {
    protected WidgetComponent annotationComponent;
    /**
     * dragging is set only by a permitted left press, and moved only by a drag event after it.
     * Both are cleared on every non-popup release.
     */
    protected boolean dragging = false;
    protected int dragStartX;
    protected int dragStartY;
    /**
     * The sum of the offsets that moveSelection actually reported during the current drag, not of
     * the raw mouse offsets.
     */
    protected int totalDeltaX;
    protected int totalDeltaY;
    protected boolean moved = false;
    /**
     * Gates both dragging (through isDraggable) and the visibility of handles.
     */
    private boolean handlesEnabled = true;

    protected PDFViewerBean viewer;

    public AnnotationMouseController(WidgetComponent comp, PDFViewerBean viewer) {
	annotationComponent = comp;
	this.viewer = viewer;
    }

    public void registerListeners() {
	// The component is made non-focusable before listening, so clicks on it do not take keyboard
	// focus.
	annotationComponent.setFocusable(false);

	annotationComponent.addMouseListener(this);
	annotationComponent.addMouseMotionListener(this);
    }

    // handles are placed 6 pixels in from the component's far edges
    public void addCornerHandles() {
	addResizeHandle(0, 0, Cursor.NW_RESIZE_CURSOR);
	addResizeHandle(0, annotationComponent.getHeight()
		- 6, Cursor.SW_RESIZE_CURSOR);
	addResizeHandle(annotationComponent.getWidth()
		- 6, annotationComponent.getHeight()
		- 6, Cursor.SE_RESIZE_CURSOR);
	addResizeHandle(annotationComponent.getWidth()
		- 6, 0, Cursor.NE_RESIZE_CURSOR);
    }

    /**
     * Midpoints of each side, offset for the 6-pixel handle: on a 100 by 40 component, W is
     * (0,17), N (47,0), E (94,17) and S (47,34).
     */
    public void addEdgeHandles() {
	addResizeHandle(0, (annotationComponent.getHeight() - 6) / 2,
		Cursor.W_RESIZE_CURSOR);
	addResizeHandle((annotationComponent.getWidth() - 6) / 2, 0,
		Cursor.N_RESIZE_CURSOR);
	addResizeHandle(annotationComponent.getWidth() - 6,
		(annotationComponent.getHeight() - 6) / 2,
		Cursor.E_RESIZE_CURSOR);
	addResizeHandle((annotationComponent.getWidth() - 6) / 2,
		annotationComponent.getHeight() - 6,
		Cursor.S_RESIZE_CURSOR);
    }

    public ResizeHandle2 addResizeHandle(int x, int y, int cursor) {
	ResizeHandle2 resizeHandle = new ResizeHandle2(annotationComponent,
		cursor, viewer);
	resizeHandle.setLocation(x, y);
	annotationComponent.add(resizeHandle);

	return resizeHandle;
    }

    /**
     * Adds a resize handle with the given cursor at the given point.
     */
    public ResizeHandle2 addRotateHandle(int x, int y, int cursor) {
	ResizeHandle2 resizeHandle = new ResizeHandle2(annotationComponent,
		cursor, viewer);
	resizeHandle.setLocation(x, y);
	annotationComponent.add(resizeHandle);

	return resizeHandle;
    }

    /**
     * No location is set here, unlike the coordinate-based helpers.
     */
    public void addCursorHandle(AnnotationHandle hhandle, Cursor cursor) {
	AnnotationHandle2 resizeHandle = new AnnotationHandle2(
		annotationComponent, hhandle, cursor, viewer);

	annotationComponent.add(resizeHandle);
    }

    public void addHandleOfType(AnnotationHandle hhandle, int cursor) {
	AnnotationHandle2 resizeHandle = new AnnotationHandle2(
		annotationComponent, hhandle, cursor, viewer);
	annotationComponent.add(resizeHandle);
    }

    public void addHandleOfType(AnnotationHandle hhandle, Cursor cursor) {
	addCursorHandle(hhandle, cursor);
    }

    public void addLineHandle(AnnotationHandle hhandle, int cursor) {
	VerticalDragHandle lineHandle = new VerticalDragHandle(annotationComponent, hhandle,
		cursor, viewer);
	annotationComponent.add(lineHandle);

    }

    public ResizeHandle2 addCursorResizeHandle(int x, int y, Cursor cursor,
	    int handleType) {
	LineHandle resizeHandle = new LineHandle(annotationComponent, cursor, viewer, handleType);
	resizeHandle.setLocation(x, y);
	annotationComponent.add(resizeHandle);

	return resizeHandle;
    }

    public void mouseClicked(MouseEvent e) {

    }

    /**
     * A right-click on an unselected component replaces the current selection with just that
     * component. The menu appears only if the component reports itself selected afterwards.
     */
    protected void showContextMenu(MouseEvent e) {

	if (!viewer.getAnnotationManager()
		.isSelected(annotationComponent)) {
	    viewer.getAnnotationManager().clearSelection();
	    viewer.getAnnotationManager().addComponentToSelection(
		    annotationComponent);
	}

	if (annotationComponent.isSelected()) {
	    ((CommentPanelNotes) viewer.getCommentPanel()).getAnnotContextMenu()
		    .getPopupMenu().show(annotationComponent, e.getX(), e.getY());

	}

    }

    public void mouseReleased(MouseEvent e) {
	// Popup triggers are checked on both press and release because Swing platforms differ on which
	// event carries the trigger.
	if (e.isPopupTrigger()) {
	    if (AnnotationTools.isContextMenuEnabled()) {
		showContextMenu(e);
	    }
	} else {
	    // Only a drag that actually fired any drag events counts as a move.
	    if (moved) {
		Vector<WidgetComponent> moveComponents = viewer.getAnnotationManager()
			.getSelectedComponents();
		boolean leaveMoveEdit = false;

		for (int i = 0; i < moveComponents.size(); i++) {
		    if (!(moveComponents.get(i) instanceof TextMarkupComponent)
			    && !((Annotation2) moveComponents.get(i)
				    .getAnnotation()).isEditable()) {
			leaveMoveEdit = true;
			break;
		    }
		}

		if (!leaveMoveEdit) {

		    // The selection vector is cloned, so the edit keeps its own list even if the selection
		    // changes later.
		    MoveAnnotationsEdit moveEdit = new MoveAnnotationsEdit(
			    (Vector<WidgetComponent>) moveComponents.clone(),
			    totalDeltaX, totalDeltaY, viewer);
		    // The drag has already moved the components, so the edit is only recorded.
		    ((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager())
			    .record(moveEdit);

		    for (int i = 0; i < moveComponents.size(); i++) {
			Page page = (Page) moveComponents.get(i).getPage();
			// Components without a page are skipped; each of the others sends the viewer a change
			// event for its own page and annotation.
			if (page != null) {
			    viewer.documentChanged(new DocumentEvent(null,
				    17, page.getPageIndex(), moveComponents
					    .get(i).getAnnotation()));

			}
		    }
		}
	    }

	    moved = false;
	    dragging = false;
	}
    }

    public void mousePressed(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    if (AnnotationTools.isContextMenuEnabled()) {
		showContextMenu(e);
	    }
	} else if (e.getButton() == MouseEvent.BUTTON1) {
	    // A press on a non-draggable component returns before setting dragging, so the drag events
	    // that follow are ignored.
	    if (!isDraggable()) {
		return;
	    }
	    dragging = true;
	    moved = false;

	    // The press point is in the component's own coordinates.
	    dragStartX = e.getPoint().x;
	    dragStartY = e.getPoint().y;

	    totalDeltaX = 0;
	    totalDeltaY = 0;
	}
    }

    public void mouseDragged(MouseEvent e) {
	if (dragging) {
	    moved = true;
	    // Each offset is measured from the press point. What moveSelection returns is what gets
	    // accumulated: returns of (3,-2) and then (4,1) give totals of (7,-1).
	    int dx = e.getPoint().x - dragStartX;
	    int dy = e.getPoint().y - dragStartY;
	    Point delta = ((SelectionActions) viewer.getAnnotationManager())
		    .moveSelection(dx, dy, false);

	    totalDeltaX = totalDeltaX + delta.x;
	    totalDeltaY = totalDeltaY + delta.y;

	    annotationComponent.repaint();
	}
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Showing makes handles visible only if handlesEnabled is set, so disabled handles stay
     * hidden; hiding is unconditional. Only ResizeHandle2 and AnnotationHandle2 children are
     * affected.
     */
    public void setHandlesVisible(boolean visible) {
	if (visible) {
	    for (int i = 0; i < annotationComponent.getComponentCount(); i++) {
		if (annotationComponent.getComponent(i) instanceof ResizeHandle2
			|| annotationComponent.getComponent(i) instanceof AnnotationHandle2) {
		    annotationComponent.getComponent(i).setVisible(handlesEnabled);
		}
	    }
	    annotationComponent.repaint();
	} else {
	    for (int i = 0; i < annotationComponent.getComponentCount(); i++) {
		if (annotationComponent.getComponent(i) instanceof ResizeHandle2
			|| annotationComponent.getComponent(i) instanceof AnnotationHandle2) {
		    annotationComponent.getComponent(i).setVisible(false);
		}
	    }
	    annotationComponent.repaint();
	}
    }

    /**
     * Draggable only when AnnotationPermissions allows editing this annotation in the viewer's
     * document and handles are enabled.
     */
    private boolean isDraggable() {
	if (AnnotationPermissions.canEdit(annotationComponent.getAnnotation(),
		viewer.getDocument()) && handlesEnabled) {
	    return true;
	}

	return false;
    }

    /**
     * Sets both the enabled and the visible state of every handle, so enabling them also shows
     * them regardless of selection.
     */
    public void setHandlesEnabled(boolean enable) {
	handlesEnabled = enable;
	for (int i = 0; i < annotationComponent.getComponentCount(); i++) {
	    if (annotationComponent.getComponent(i) instanceof ResizeHandle2
		    || annotationComponent.getComponent(i) instanceof AnnotationHandle2) {
		annotationComponent.getComponent(i).setEnabled(handlesEnabled);
		annotationComponent.getComponent(i).setVisible(handlesEnabled);

	    }
	}
	annotationComponent.repaint();
    }

    public WidgetComponent getAnnotationComponent() {
	return annotationComponent;
    }

    /**
     * True only when exactly two components are selected and both annotations report themselves
     * editable. Any other count returns false.
     */
    public boolean isPairSelected() {
	boolean selection = false;
	Vector<WidgetComponent> selected = viewer.getAnnotationManager()
		.getSelectedComponents();
	if (selected.size() == 2) {
	    Annotation2 firstSelected = (Annotation2) (selected.get(0))
		    .getAnnotation();
	    Annotation2 secondSelected = (Annotation2) (selected.get(1))
		    .getAnnotation();
	    if (firstSelected.isEditable() && secondSelected.isEditable()) {
		selection = true;
	    }
	}

	return selection;

    }
}
