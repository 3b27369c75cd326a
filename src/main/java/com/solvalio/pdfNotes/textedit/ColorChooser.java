/*
 * Toolbar button that shows a color as a swatch and toggles a ColorChooserPopup below itself on
 * each click. applyColor stores a picked color and notifies the registered ColorListeners.
 * Constructor flags set the look: dropdown adds a drop arrow, and with toggle also a fill bucket
 * and a wider size. paint draws a filled square, a thick outline or a T-shaped check-style glyph,
 * with red strokes when crossed or colorless. Only toggle mode allows a null color; otherwise null
 * becomes black.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;

import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.gui.ToolbarButton;

public class ColorChooser extends ToolbarButton implements ActionListener {
	

	private static final Dimension PLAIN_SIZE = new Dimension(22, 20);
	public static final Dimension TEXT_SIZE = new Dimension(36, 26);
	public static final Dimension SMALL_SIZE = new Dimension(34, 24);
	public static final Dimension WIDE_SIZE = new Dimension(58, 26);
	public static final Dimension WIDE_SMALL_SIZE = new Dimension(56, 24);
	public static final Dimension NARROW_SIZE = new Dimension(32, 26);
	public static final Dimension COMPACT_SIZE = new Dimension (30, 24);
	
	private static final BasicStroke THIN_STROKE = new BasicStroke(1.0f);
	private static final BasicStroke THICK_STROKE = new BasicStroke(3.0f);
	private static final Color BORDER_GRAY = new Color(170, 170, 170);
	/**
	 * Built lazily and shared by all buttons.
	 */
	private static BufferedImage ARROW_IMAGE;
	/**
	 * Shared path, reset on every bucketPath call.
	 */
	private static GeneralPath BUCKET_PATH = new GeneralPath();
	
	private Vector listeners = new Vector();
	private Color color;
	private boolean toggleMode;
	private boolean dropdownMode;
	private boolean flatStyle = true;
	private boolean showDropArrow;
	private boolean showFillBucket;
	private boolean checkStyle;
	private boolean crossed = false;
	private boolean outlined = false;
	private ColorPickerPopup popup;
	
	/**
	 * Non-toggle buttons start black and toggle buttons start with no color. Dropdown buttons turn
	 * off flat style and use WIDE_SIZE with the bucket when toggling, or TEXT_SIZE otherwise.
	 */
	public ColorChooser(boolean dropdown, boolean toggle) {
		addActionListener(this);
		this.toggleMode = toggle;
		
		if (!toggleMode)
			color = Color.black;
		
		dropdownMode = dropdown;
		if (dropdownMode) {
			flatStyle = false;
			
			if (toggleMode) {
				setButtonSize(WIDE_SIZE);
				setFillBucketVisible(true);
			} else {
				setButtonSize(TEXT_SIZE);
			}
			setDropArrowVisible(true);
		} else {
			setButtonSize(PLAIN_SIZE);
		}
	}
	
	public ColorChooser(boolean toggle) {
		this(false, toggle);
	}
	
	public void setButtonSize(Dimension d) {
		super.setButtonSize(d);
		revalidate();
		repaint();
	}
	
	private void setDropArrowVisible(boolean showDropArrow) {
		this.showDropArrow = showDropArrow;
	}

	private void setFillBucketVisible(boolean fillBucket) {
		this.showFillBucket = fillBucket;
	}

	/**
	 * A null color is kept only in toggle mode, where paint shows white with a red slash.
	 */
	public void setColor(Color color) {
		if (color == null && !toggleMode)
			color = Color.black;
		
		this.color = color;
		repaint();
	}

	public boolean isToggleMode() {
		return toggleMode;
	}

	public void setToggleMode(boolean toggleMode) {
		this.toggleMode = toggleMode;
	}

	public void setCrossed (boolean cross) {
		crossed = cross;
	}
	
	public void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}

	public Color getColor() {
		return color;
	}

	public Color getSelectedColor() {
		return getColor();
	}

	public void setSelectedColor(Color color) {
		setColor(color);
	}

	/**
	 * Sets the color as if the user had picked it: the listeners are told.
	 */
	public void pickColor(Color color) {
		applyColor(color);
	}

	/**
	 * @return true when "no color" may be chosen, which only toggle mode keeps
	 */
	public boolean isNoColorAllowed() {
		return toggleMode;
	}

	public void addColorListener(ColorListener listener) {
		listeners.add(listener);
	}
	
	public void removeColorListener(ColorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Clears the cross so the new color shows, then calls each listener in the order it was added,
	 * passing this button.
	 */
	void applyColor (Color color) {
		this.color = color;
		crossed = false;
		repaint();
		for (int i = 0; i < listeners.size(); i++)
			((ColorListener) listeners.get(i)).colorChosen(this);
	}
	
	/**
	 * Shrinks the swatch area by 22 pixels on the left for the bucket and 12 on the right for the
	 * arrow. A 58x26 WIDE_SIZE button with both keeps x 22 and width 24.
	 */
	public void paint (Graphics g) {
		super.paint(g);
		
		Rectangle b = new Rectangle(getSize());
		
		if (showFillBucket) {
			b.x += 22;
			b.width -= 22;
		}
		if (showDropArrow) {
			b.width -= 12;
		}
		
		// Disabled buttons show light gray whatever their color; enabled ones with no color show
		// white.
		Color c = Color.lightGray;
		if (isEnabled())
			if (color != null)
				c = this.color;
			else
				c = Color.white;
			
		g.setColor(c);
		
		// Draws a square inset by 5, or with outlined a 3-pixel frame inset by 6.
		if (toggleMode || flatStyle) {
			if (outlined)
				((Graphics2D)g).setStroke(THICK_STROKE);
			
			if (!outlined)
				g.fillRect(b.x + 5, b.y + 5, b.width - 10, b.height - 10);
			else
				g.drawRect(b.x + 6, b.y + 6, b.width - 13, b.height - 13);
			
			// crossed draws a red X and a null color draws one red diagonal, both clipped to the
			// swatch square.
			if (crossed && isEnabled()) {
				((Graphics2D)g).setStroke(THICK_STROKE);
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(Color.red);
				g.clipRect(b.x + 5, b.y + 5, b.width - 10, b.height - 10);
				g.drawLine(b.x, b.y, b.x + b.width, b.y + b.height);
				g.drawLine(b.x + b.width, b.y, b.x, b.y + b.height);
			} else if (color == null && isEnabled()) {
				((Graphics2D)g).setStroke(THICK_STROKE);
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(Color.red);
				g.clipRect(b.x + 5, b.y + 5, b.width - 10, b.height - 10);
				g.drawLine(b.x, b.y, b.x + b.width, b.y + b.height);
			}
		} else {
			// Uses the smaller glyph only when the button is exactly COMPACT_SIZE.
			if (checkStyle) {
				GeneralPath path;
				
				if (COMPACT_SIZE.equals(getSize())) {
					path = COMPACT_BOX_PATH;
				} else {
					path = BOX_PATH;
				}
				
				((Graphics2D)g).setColor(c);
				((Graphics2D)g).fill(path);
				((Graphics2D)g).setStroke(new BasicStroke(1.0f));
				((Graphics2D)g).setColor(BORDER_GRAY);
				((Graphics2D)g).draw(path);
			} else {
				((Graphics2D)g).setStroke(THICK_STROKE);
				g.drawRect(b.x + 6, b.y + 6, b.width - 13, b.height - 13);
			}
		}
		
		if (!checkStyle) {
			// Clears any clip left by the cross so the gray border can be drawn around the swatch.
			g.setClip(null);
			g.setColor(BORDER_GRAY);
			((Graphics2D)g).setStroke(THIN_STROKE);
			g.drawRect(b.x + 4, b.y + 4, b.width - 9, b.height - 9);
		}

		// Outlined dropdown buttons get a second gray frame inside the thick one.
		if (outlined && !flatStyle && !checkStyle)
			g.drawRect(b.x + 8, b.y + 8, b.width - 17, b.height - 17);
		
		if (showDropArrow) {
			// Placed twice the image width from the right edge, which is 10 pixels for the 5-wide
			// arrow, and centered vertically.
			g.drawImage(getArrowImage(), getWidth() - 2 * getArrowImage().getWidth(), (getHeight() - getArrowImage().getHeight()) / 2, null);
		}
		
		if (showFillBucket) {
			ImageIcon fillBucket = IconLoader.getIcon("/images/fill_bucket_cb.png"); //$NON-NLS-1$

			int x = 6;
			int y = (getHeight() - fillBucket.getIconHeight()) / 2;

			g.drawImage(fillBucket.getImage(), x, y, null);
			
			// Fill the bucket with the same color as color box
			g.setColor(c);
			// These strokes and bucketPath are placed from the icon's top-left corner.
			g.drawLine(x + 13, y + 8, x + 13, y + 13);
			g.drawLine(x + 14, y + 9, x + 14, y + 14);
			g.drawLine(x + 15, y + 9, x + 15, y + 13);
			((Graphics2D)g).draw(bucketPath(x, y));
			((Graphics2D)g).fill(bucketPath(x, y));
		}
	}
	
	/**
	 * Rebuilds the shared path for the given corner, so a result is only valid until the next
	 * call.
	 */
	private static GeneralPath bucketPath (int xLoc, int yLoc) {
		BUCKET_PATH.reset();
		BUCKET_PATH.moveTo(xLoc + 2, yLoc + 8);
		BUCKET_PATH.lineTo(xLoc + 4, yLoc + 6);
		BUCKET_PATH.lineTo(xLoc + 5, yLoc + 7);
		BUCKET_PATH.lineTo(xLoc + 7, yLoc + 9);
		BUCKET_PATH.lineTo(xLoc + 5, yLoc + 11);
		BUCKET_PATH.lineTo(xLoc + 2, yLoc + 8);
		
		return BUCKET_PATH;
	}
	
	public static BufferedImage getArrowImage() {
		if (ARROW_IMAGE == null) {
			// 5x3 downward triangle: a 5-pixel top row, a 3-pixel middle row and a center column
			// reaching row 2.
			ARROW_IMAGE = new BufferedImage(5, 3, BufferedImage.TYPE_INT_ARGB);
			Graphics g = ARROW_IMAGE.createGraphics();
			g.setColor(Color.black);
			g.drawLine(0, 0, 4, 0);
			g.drawLine(1, 1, 3, 1);
			g.drawLine(2, 0, 2, 2);
		}
		return ARROW_IMAGE;
	}
	
	/**
	 * A click while the popup is open closes it and drops the reference; otherwise a popup is
	 * fetched and shown just below this button.
	 */
	public void actionPerformed(ActionEvent e) {		
		if (popup != null && popup.isVisible()) {
			popup.setVisible(false);
			popup = null;
		} else {
			popup = ColorPickerPopup.showFor(this);
			
			popup.show(this, 0, getHeight());
		}
	}
	
	/**
	 * T shape from (4,5), 12 wide and 16 tall, with a 4-pixel bar over a 4-pixel stem.
	 */
	private static GeneralPath BOX_PATH = new GeneralPath();

	static {
		int x = 4;
		int y = 5;
        BOX_PATH.moveTo(x, y);
        BOX_PATH.lineTo(x + 12, y);
        BOX_PATH.lineTo(x + 12, y + 4);
        BOX_PATH.lineTo(x + 8, y + 4);
        BOX_PATH.lineTo(x + 8, y + 16);
        BOX_PATH.lineTo(x + 4, y + 16);
        BOX_PATH.lineTo(x + 4, y + 4);
        BOX_PATH.lineTo(x, y + 4);
        BOX_PATH.lineTo(x, y);
	}

	/**
	 * Same T at 11 wide and 14 tall, with a 3-pixel bar and stem, used for COMPACT_SIZE buttons.
	 */
	private static GeneralPath COMPACT_BOX_PATH;

	static {
		COMPACT_BOX_PATH = new GeneralPath();
		int x = 4;
		int y = 5;
		COMPACT_BOX_PATH.moveTo(x, y);
		COMPACT_BOX_PATH.lineTo(x + 11, y);
		COMPACT_BOX_PATH.lineTo(x + 11, y + 3);
		COMPACT_BOX_PATH.lineTo(x + 7, y + 3);
		COMPACT_BOX_PATH.lineTo(x + 7, y + 14);
		COMPACT_BOX_PATH.lineTo(x + 4, y + 14);
		COMPACT_BOX_PATH.lineTo(x + 4, y + 3);
		COMPACT_BOX_PATH.lineTo(x, y + 3);
		COMPACT_BOX_PATH.lineTo(x, y);
	}

	public void setFlatStyle(boolean flat) {
		flatStyle = flat;
	}
	
	public void setCheckStyle(boolean check) {
		checkStyle = check;
	}
}
