package com.solvalio.pdfViewer;

/**
 * How a document opens when its own settings are not used: the side pane (page mode: UseNone,
 * UseThumbs, UseOutlines, UseAttachments, FullScreen), the page layout (SinglePage, OneColumn,
 * TwoColumnLeft, TwoPageLeft, TwoPageRight...) and the magnification (Fit, FitH, FitActual or a
 * percentage). Each value is used when the document names none, or always when overridden.
 */
public class InitialViewSettings {
	private String pageMode;
	private boolean overridePageMode;
	private String pageLayout;
	private boolean overridePageLayout;
	private String magnification;
	private boolean overrideMagnification;

	public String getPageMode() {
		return pageMode;
	}

	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	public boolean isOverridePageMode() {
		return overridePageMode;
	}

	public void setOverridePageMode(boolean overridePageMode) {
		this.overridePageMode = overridePageMode;
	}

	public String getPageLayout() {
		return pageLayout;
	}

	public void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}

	public boolean isOverridePageLayout() {
		return overridePageLayout;
	}

	public void setOverridePageLayout(boolean overridePageLayout) {
		this.overridePageLayout = overridePageLayout;
	}

	public String getMagnification() {
		return magnification;
	}

	public void setMagnification(String magnification) {
		this.magnification = magnification;
	}

	public boolean isOverrideMagnification() {
		return overrideMagnification;
	}

	public void setOverrideMagnification(boolean overrideMagnification) {
		this.overrideMagnification = overrideMagnification;
	}
}
