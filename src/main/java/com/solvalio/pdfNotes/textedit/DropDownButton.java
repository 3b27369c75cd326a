/*
 * Toolbar button that joins the caller's icon and a drop-down arrow image into one composite icon.
 * Mouse motion records whether the pointer is over the arrow, which is the rightmost part of the
 * button. A click over the arrow shows the popup menu below the button, or fires the action when
 * there are no menu items. Ordinary action events are suppressed while the pointer is over the
 * arrow and a popup is set, so only the icon part acts as a plain button.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Toolbar button with a drop-down arrow next to its icon; clicking the arrow
 * shows the popup menu.
 */
public class DropDownButton extends ToolbarButton implements MouseListener, MouseMotionListener {
	JPopupMenu popupMenu = null;
	/**
	 * Width of the caller's icon inside the composite; paintCombinedIcon sets it and isOverArrow
	 * reads it.
	 */
	private int arrowOffset = 0;
	
	boolean hovered = false;
	/**
	 * normalIcon and hoverIcon load the same image resource.
	 */
	Icon normalIcon = new ImageIcon(this.getClass().getResource("/images/down.png"));
	Icon hoverIcon = new ImageIcon(this.getClass().getResource("/images/down.png"));
	Icon icon = null;

	public DropDownButton() {
		setIcon(null);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.LEFT);

		addMouseMotionListener(this);
		addMouseListener(this);
		setFocusPainted(false);
	}

	private boolean isOverArrow(int x, int y) {
		// The arrow zone starts at the width, minus the composite icon width, plus the caller's
		// icon width, minus the right inset. Example: a button 40 wide, a 16-pixel icon, an
		// 8-pixel arrow and an inset of 2 give 40 - 24 + 16 - 2 = 30, so x from 30 to 39 is the
		// arrow. The y value is not used.
		return x >= getWidth() - getIcon().getIconWidth() + arrowOffset - getInsets().right && x <= getWidth() - 1;
	}

	public void mouseMoved(MouseEvent arg0) {
		boolean wasOverArrow = hovered;
		hovered = isOverArrow((int) arg0.getPoint().getX(), (int) arg0.getPoint().getY());

		// Rebuilds the composite icon only when the hover state changes, not on every mouse move.
		if (wasOverArrow != hovered)
			updateIcon();
	}

	public void mouseDragged(MouseEvent arg0) {

	}

	public void mouseReleased(MouseEvent arg0) {

	}

	public void mousePressed(MouseEvent arg0) {

	}

	public void mouseExited(MouseEvent arg0) {
		hovered = false;
		updateIcon();
	}

	public void mouseEntered(MouseEvent arg0) {

	}

	public void mouseClicked(MouseEvent e) {
		if (isEnabled()) {
			// performClick goes straight to the superclass fireActionPerformed, past the override below.
			if ((popupMenu == null || popupMenu.getComponentCount() == 0) && hovered) {
				performClick(new ActionEvent(this, 0, ""));
			} else if (hovered || e.isPopupTrigger()) {
				popupMenu.setVisible(true);
				// Shows the popup left-aligned just under the bottom edge of the button.
				popupMenu.show(this, 0, getHeight());
			}
		}
	}

	public void performClick(ActionEvent evt) {
		super.fireActionPerformed(new ActionEvent(this, 0, "ACTION"));
	}

	/**
	 * Keeps the caller's icon apart from the composite, which is the only icon handed to the
	 * superclass.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		updateIcon();
	}

	private void updateIcon() {
		if (hovered && isEnabled()) {
			paintCombinedIcon(hoverIcon);
		} else {
			paintCombinedIcon(normalIcon);
		}
	}

	private void paintCombinedIcon(Icon anotherIcon) {
		if (icon != null) {
			int imageWidth = icon.getIconWidth() + anotherIcon.getIconWidth();
			int imageHeight = icon.getIconHeight();
			// Centers the arrow against the icon; for example, a 16-pixel icon and an 8-pixel
			// arrow give topY 4. When the arrow is the taller of the two, the canvas takes the
			// arrow's height and the icon is centered instead.
			int topY = (icon.getIconHeight() - anotherIcon.getIconHeight()) / 2;
			arrowOffset = icon.getIconWidth();

			int topArrow = 0;
			if (anotherIcon.getIconHeight() > imageHeight) {
				imageHeight = anotherIcon.getIconHeight();
				topY = 0;
				topArrow = (anotherIcon.getIconHeight() - icon.getIconHeight()) / 2;
			}

			BufferedImage b = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
			icon.paintIcon(this, b.getGraphics(), 0, topArrow);
			anotherIcon.paintIcon(this, b.getGraphics(), icon.getIconWidth(), topY);

			super.setIcon(new ImageIcon(b));
		} else {
			super.setIcon(anotherIcon);
		}

	}

	public void setPopupMenu(JPopupMenu popup) {
		popupMenu = popup;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	protected void fireActionPerformed(ActionEvent event) {
		// Blocks the event while the pointer is over the arrow and a popup is set, so pressing the
		// arrow does not also trigger the button's action.
		if (popupMenu == null || !hovered) {
			super.fireActionPerformed(event);
		}
	}
}
