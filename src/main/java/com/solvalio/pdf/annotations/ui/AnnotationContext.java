package com.solvalio.pdf.annotations.ui;

import java.awt.Font;

/**
 * The text layout a text annotation was edited with (alignment and font), and the page content
 * its appearance is drawn in.
 */
public class AnnotationContext {
	private int alignHorizontal;
	private int alignVertical;
	private Font font;
	private Object contentSource;

	public AnnotationContext(int alignHorizontal, int alignVertical, Font font) {
		this.alignHorizontal = alignHorizontal;
		this.alignVertical = alignVertical;
		this.font = font;
	}

	public AnnotationContext(Object contentSource) {
		this.contentSource = contentSource;
	}

	public int getAlignHorizontal() {
		return alignHorizontal;
	}

	public int getAlignVertical() {
		return alignVertical;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * @return the content extractor of the page the annotation's appearance belongs to
	 */
	public Object getContentSource() {
		return contentSource;
	}

	public void setContentSource(Object contentSource) {
		this.contentSource = contentSource;
	}
}
