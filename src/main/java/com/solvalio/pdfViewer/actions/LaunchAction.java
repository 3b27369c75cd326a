package com.solvalio.pdfViewer.actions;

/**
 * Opens a file, a PDF file at its first page.
 */
public class LaunchAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Open a file";

	private String fileName;

	public LaunchAction(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public String getFileName() {
		return fileName;
	}

	public int getPageNumber() {
		return 1;
	}
}
