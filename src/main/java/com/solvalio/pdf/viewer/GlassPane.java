package com.solvalio.pdf.viewer;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import com.solvalio.pdf.view.ToolFactory;

/**
 * Glass pane of the viewer's page area. While a tool is set it is shown over the pages, takes
 * the mouse and keys and hands them to the tool, and lets the tool paint over the pages.
 */
public class GlassPane extends JComponent implements MouseListener, MouseMotionListener, KeyListener {
	public static final Cursor DRAW_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor TOOL_CURSOR = DRAW_CURSOR;

	private ToolFactory tool;

	public GlassPane() {
		setOpaque(false);
		setVisible(false);
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	public ToolFactory getTool() {
		return tool;
	}

	public ToolFactory getItem() {
		return tool;
	}

	public ToolFactory getToolFactory() {
		return tool;
	}

	/** Makes the tool the active one (null: none, the glass pane hides). */
	public void setTool(ToolFactory tool) {
		this.tool = tool;
		setActive(tool != null);
		repaint();
	}

	/** Shows the glass pane over the pages, taking the events, or hides it. */
	public void setActive(boolean active) {
		setVisible(active);
		if (active)
			requestFocusInWindow();
		else
			setCursor(Cursor.getDefaultCursor());
	}

	public void setToolActive(boolean active) {
		setActive(active);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (tool != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				tool.drawOverlay(g2);
			} finally {
				g2.dispose();
			}
		}
	}

	private void dispatch(MouseEvent e) {
		if (tool != null)
			tool.dispatchMouseEvent(e);
	}

	public void mouseClicked(MouseEvent e) {
		dispatch(e);
	}

	public void mousePressed(MouseEvent e) {
		requestFocusInWindow();
		dispatch(e);
	}

	public void mouseReleased(MouseEvent e) {
		dispatch(e);
	}

	public void mouseEntered(MouseEvent e) {
		dispatch(e);
	}

	public void mouseExited(MouseEvent e) {
		dispatch(e);
	}

	public void mouseDragged(MouseEvent e) {
		dispatch(e);
	}

	public void mouseMoved(MouseEvent e) {
		dispatch(e);
	}

	public void keyTyped(KeyEvent e) {
		if (tool != null)
			tool.keyTyped(e);
	}

	public void keyPressed(KeyEvent e) {
		if (tool != null)
			tool.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		if (tool != null)
			tool.keyReleased(e);
	}
}
