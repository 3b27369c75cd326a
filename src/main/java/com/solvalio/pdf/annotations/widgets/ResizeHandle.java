/*
 * Shows a 6-pixel square handle tied to a CalloutAnnotation's arrow point and tracks mouse presses
 * and drags on it in screen coordinates. Each paint first moves the handle to the arrow point,
 * then fills it in XOR mode with white. mousePressed stores the press point in screen coordinates
 * in dragStart, and each drag overwrites dragStart with the current screen point, so a press has
 * to come before a drag.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * A small XOR-painted handle placed at an annotation's arrow point.
 * It records the screen position of mouse presses and drags.
 */
public class ResizeHandle extends JComponent implements MouseListener, MouseMotionListener {
	protected PDFViewerBean viewer;
	public static final int HANDLE_SIZE = 6;
	protected Point dragStart;
	protected ResizeOwner owner;
	private CalloutAnnotation source;
	
	public ResizeHandle(CalloutAnnotation source, int cursorType, PDFViewerBean viewer) {
		this.source = source;
		this.viewer = viewer;
		
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(Cursor.getPredefinedCursor(cursorType));
		setVisible(false);
		setFocusable(false);
		
		setLocation(getLocation());
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void paint(Graphics g) {
		if (isVisible()){
			// The location is re-read on every paint from the first two elements of
			// source.getArrow(), truncated to int x and y.
			syncLocation();
			g.setXORMode(Color.white);
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
	
	public void syncLocation() {
		super.setLocation((int) (source.getArrow())[0], (int) source.getArrow()[1]);
	}
	
	public void mouseClicked(MouseEvent e) {
		
	}
	
	public void mouseEntered(MouseEvent e) {
		
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
		Point loc = getLocationOnScreen();
		dragStart = e.getPoint();
		// Adding the component's screen origin turns the component-relative event point into
		// screen coordinates.
		dragStart.translate(loc.x, loc.y);
	}
	
	public void mouseReleased(MouseEvent e) {
		
	}
	
	public void mouseDragged(MouseEvent e) {
		dragTo(e.getPoint());
	}
	
	protected void dragTo(Point translation) {
		Point loc = getLocationOnScreen();
		translation.translate(loc.x, loc.y);
		
		dragStart.x = translation.x;
		dragStart.y = translation.y;
	}
	
	public void mouseMoved(MouseEvent e) {
		
	}
}
