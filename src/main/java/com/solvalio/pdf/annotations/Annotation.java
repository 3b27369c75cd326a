/*
 * Declares what the public API can read and change on one page annotation. It covers the view
 * flags, text fields, author, modification date, bounds and actions, plus setters for colour,
 * opacity, border, font and alignment.
 */
package com.solvalio.pdf.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

/**
 * An annotation of a page as the public API sees it.
 */
public interface Annotation {
	public JComponent getComponent();

	public boolean isHidden();

	public boolean isNoView();

	public boolean isReadOnly();

	public boolean isLocked();

	public String getContents();

	public String getSubject();

	public String getSubtype();

	public String getCreator();

	public void setCreator(String creator);

	public Date getModifiedDate();

	public Rectangle2D getRectangle();

	/**
	 * The list is a raw List, so callers must cast its elements.
	 */
	public List getActions();

	public double getBorderWidth();

	public void setBorderWidth(double width);

	public void setColor(Color color);

	public void setOpacity(float opacity);

	public void setInternalColor(Color color);

	public void setBorderColor(Color color);

	public void setTextColor(Color color);

	public void setFont(Font font);

	public void setAlignHorizontal(int align);

	public void setAlignVertical(int align);
}
