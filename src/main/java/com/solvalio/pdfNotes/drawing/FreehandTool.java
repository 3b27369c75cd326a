/*
 * Builds a freehand pencil annotation out of successive left-button presses. The first press, made
 * while origin is unset, is left to the base placement tool. Each later press adds the point to
 * the editor and repaints only the area that changed. Releasing the left button starts a one-shot
 * timer that commits the stroke, and every press or handled key stops that timer through
 * resetCursor, so the stroke is committed only after the user pauses. The cursor shows which state
 * is active: penAddCursor while a commit is pending, penCursor otherwise.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.PencilAnnotationEditor;
import com.solvalio.pdfNotes.settings.PencilTool;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

public class FreehandTool extends AnnotationPlacementTool {
	/**
	 * Created on the first left release and reused afterwards; it stays null until then, which is
	 * why resetCursor checks it.
	 */
	private Timer pauseTimer;

	public FreehandTool(DimensionController annotationItem, boolean continuous) {
		super(annotationItem, continuous);
	}
	
	public void mousePressed(MouseEvent e) {
		// Stopping a pending commit first keeps the timer from finishing the stroke in the middle
		// of this press.
		resetCursor();
		
		if (e.isPopupTrigger()) {
			super.mousePressed(e);
			return;
		} else if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		if (origin == null) { // first click
			super.mousePressed(e);
			return;
		}
		

		// Bounds are taken before the new point is added, so the union below covers both the old
		// and the new extent.
		Rectangle br = ((WidgetComponent)annotationComponent).getBounds();
		annotationComponent.processPoints(2, origin, lastPoint, e.getPoint());
		lastPoint.x = e.getX();
		lastPoint.y = e.getY();
		
		Rectangle dr = br.union(((WidgetComponent)annotationComponent).getBounds());
		// One extra pixel in each direction keeps the edge of the stroke inside the repainted
		// area.
		dr.width++;
		dr.height++;
		
		// paintImmediately draws synchronously, so each added point is visible before the next
		// mouse event is handled.
		pageContainer.paintImmediately(dr);
	}
	
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(pageContainer, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1 && !notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().isShowing()) {
			// A release that closes the context menu leaves the timer stopped, so no commit is
			// scheduled.
			startTimer();
		}
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			super.keyPressed(e);
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
			resetCursor();
			annotationComponent.processPoints(4, null, null, null);
			pageContainer.repaint();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (origin != null) {
				// Enter commits only a stroke that has been started; with no origin it cancels the
				// tool instead.
				commitAnnotation();
			} else {
				cancel();
			}
		} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			resetCursor();
		}
	}
	
	public void commitAnnotation() {
		
		resetCursor();

		if (origin != null) {
			// origin is cleared first, so a later commit request, such as the timer firing after
			// Enter, finds null and does nothing.
			origin = null;
			((InkAnnotation)((PencilAnnotationEditor)annotationComponent).getAnnotation()).setCompleted(true);
			super.commitAnnotation();
		}
	}
	
	private void startTimer() {
		if (pauseTimer == null) {
			pauseTimer = new Timer(PencilTool.getTimerDelay(), new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					commitAnnotation();
				}
			});
			
			// Fires once per start; each release therefore schedules exactly one commit attempt.
			pauseTimer.setRepeats(false);
		}

		pageContainer.setCursor(penAddCursor);
		pauseTimer.start();
	}

	private void resetCursor() {
		
		pageContainer.setCursor(penCursor);

		if (pauseTimer != null) {
			pauseTimer.stop();
		}
	}

	protected ToolFactory createTool(DimensionController absolute) {
		return new FreehandTool(absolute, continuous);
	}
}
