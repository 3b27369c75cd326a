/*
 * Holds the layout options for turning a text file into PDF pages as plain fields with getter and
 * setter pairs. The setters do no checking, so a null, a negative size or margins wider than the
 * page are kept as given.
 */
package com.solvalio.pdf;

import java.awt.Font;

/**
 * How a text file is laid out when it is turned into PDF pages: page size and margins in points,
 * font, charset of the file, the character that starts a new page and an optional background
 * image.
 */
public class TextToPDFSettings {

	/**
	 * The defaults are 612 by 792 points, which is 8.5 by 11 inches at 72 points per inch.
	 */
	private double pageWidth = 612;
	private double pageHeight = 792;
	/**
	 * With one-inch margins on every side of the default page, the text area is 612 - 72 - 72 =
	 * 468 points wide and 792 - 72 - 72 = 648 points high.
	 */
	private double marginLeft = 72;
	private double marginRight = 72;
	private double marginTop = 72;
	private double marginBottom = 72;
	/**
	 * This is a logical Java font family, so it resolves to some fixed-width font on any platform.
	 */
	private Font font = new Font("Monospaced", Font.PLAIN, 12);
	private String charset = "UTF-8";
	/**
	 * The field is a boxed Character rather than a char, so the setter also accepts null.
	 */
	private Character pageBreakChar = Character.valueOf('\f');
	/**
	 * This flag and the background file are separate fields, and nothing here keeps them in step:
	 * the flag starts false and the file starts null.
	 */
	private boolean useBackground;
	private String bgndFile;

	public double getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	public double getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	public double getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public Character getPageBreakChar() {
		return pageBreakChar;
	}

	public void setPageBreakChar(Character pageBreakChar) {
		this.pageBreakChar = pageBreakChar;
	}

	public boolean isUseBackground() {
		return useBackground;
	}

	public void setUseBackground(boolean useBackground) {
		this.useBackground = useBackground;
	}

	public String getBgndFile() {
		return bgndFile;
	}

	public void setBgndFile(String bgndFile) {
		this.bgndFile = bgndFile;
	}
}
