package com.solvalio.pdf.annotations;

import java.awt.geom.Rectangle2D;
import java.util.Date;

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
}
