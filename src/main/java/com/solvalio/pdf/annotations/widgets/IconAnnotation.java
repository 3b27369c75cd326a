package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation drawn as a named icon (Name entry).
 */
public interface IconAnnotation {
	public String getIconName();

	public void setIconName(String name);
}
