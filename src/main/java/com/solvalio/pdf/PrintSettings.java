/*
 * A plain holder of four public fitting flags set at construction, plus an annotation flag that
 * defaults to true.
 */
package com.solvalio.pdf;

/**
 * How pages are fitted on the paper when printing.
 */
public class PrintSettings {

	public boolean m_AutoRotate;
	public boolean m_ShrinkToMargins;
	public boolean m_ExpandToMargins;
	public boolean m_CenterInPage;
	private boolean printAnnotations = true;

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		m_AutoRotate = autoRotate;
		m_ShrinkToMargins = shrinkToMargins;
		m_ExpandToMargins = expandToMargins;
		m_CenterInPage = centerInPage;
	}

	/**
	 * Copies all five values, including printAnnotations, which the four-argument constructor
	 * would otherwise leave at true.
	 */
	public PrintSettings(PrintSettings settings) {
		this(settings.m_AutoRotate, settings.m_ShrinkToMargins, settings.m_ExpandToMargins, settings.m_CenterInPage);
		printAnnotations = settings.printAnnotations;
	}

	public boolean isPrintAnnotations() {
		return printAnnotations;
	}

	public void setPrintAnnotations(boolean printAnnotations) {
		this.printAnnotations = printAnnotations;
	}
}
