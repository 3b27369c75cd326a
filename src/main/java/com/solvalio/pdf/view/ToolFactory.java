package com.solvalio.pdf.view;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * A mouse tool working on the viewer's glass pane: while it is the glass pane's tool it gets the
 * mouse and key events over the pages and paints its overlay. Every step has a plain default so
 * that a tool overrides only what it does.
 */
public abstract class ToolFactory implements MouseListener, MouseMotionListener, KeyListener {
	protected PDFViewerBean viewer;
	protected GlassPane glassPane;

	/** Remembers the viewer and the glass pane without taking the events yet. */
	public void attach(PDFViewerBean viewer, GlassPane glassPane) {
		this.viewer = viewer;
		this.glassPane = glassPane;
	}

	/** Makes this the glass pane's tool. */
	public void activate(PDFViewerBean viewer, GlassPane glassPane) {
		attach(viewer, glassPane);
		if (glassPane.getTool() != null && glassPane.getTool() != this)
			glassPane.getTool().stop();
		glassPane.setTool(this);
	}

	public void start(PDFViewerBean viewer, GlassPane glassPane) {
		activate(viewer, glassPane);
	}

	/** Gives the glass pane back, leaving the tool's state. */
	public void detach() {
		if (glassPane != null && glassPane.getTool() == this)
			glassPane.setTool(null);
	}

	/** Ends the tool: its state is reset and the glass pane given back. */
	public void stop() {
		reset();
		detach();
	}

	/** Drops what the tool was doing and ends it. */
	public void cancel() {
		cancelSelection();
		stop();
	}

	/** Ends the tool, keeping what it made. */
	public void finish() {
		stop();
	}

	public void reset() {
		resetTool();
	}

	public void resetTool() {
	}

	public void cancelSelection() {
	}

	public void handleMouseMoved(MouseEvent e) {
	}

	public void handleKeyPressed(KeyEvent e) {
	}

	public void handleKeyReleased(KeyEvent e) {
	}

	/** Hands the event to the listener method its id names. */
	public void dispatchMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(e);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseReleased(e);
			break;
		case MouseEvent.MOUSE_CLICKED:
			mouseClicked(e);
			break;
		case MouseEvent.MOUSE_ENTERED:
			mouseEntered(e);
			break;
		case MouseEvent.MOUSE_EXITED:
			mouseExited(e);
			break;
		case MouseEvent.MOUSE_DRAGGED:
			mouseDragged(e);
			break;
		case MouseEvent.MOUSE_MOVED:
			mouseMoved(e);
			break;
		default:
		}
	}

	/** Paints the tool's marks over the pages (glass pane coordinates). */
	public void drawOverlay(Graphics2D g) {
		paintAnnotation(g);
	}

	public void paintAnnotation(Graphics2D g) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		handleMouseMoved(e);
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		handleKeyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		handleKeyReleased(e);
	}
}
