package com.solvalio.pdfViewer.actions;

import com.solvalio.pdf.objects.PdfArray;

import java.net.URL;

/**
 * Sends form data to a URL. Flags as in the PDF SubmitForm action (1 exclude, 2 include empty,
 * 4 HTML, 32 XFDF, 256 PDF); the field list is an array of names or field references.
 */
public class SubmitFormAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Submit a form";

	private URL submitURL;
	private int flags;
	private PdfArray fields;

	public SubmitFormAction(URL submitURL, int flags) {
		this.submitURL = submitURL;
		this.flags = flags;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public URL getSubmitURL() {
		return submitURL;
	}

	public int getFlags() {
		return flags;
	}

	public PdfArray getFields() {
		return fields;
	}

	public void setFields(PdfArray fields) {
		this.fields = fields;
	}
}
