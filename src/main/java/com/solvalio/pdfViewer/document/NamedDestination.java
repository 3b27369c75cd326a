package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdfViewer.actions.GotoPageAction;

/**
 * A named destination of the document: its name, the destination array and the go-to action it
 * stands for (null when the target page is not in the document).
 */
public class NamedDestination {

	private String name;
	private PdfArray destination;
	private GotoPageAction action;

	public NamedDestination(String name, PdfArray destination, GotoPageAction action) {
		this.name = name;
		this.destination = destination;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public PdfArray getDestination() {
		return destination;
	}

	public GotoPageAction getAction() {
		return action;
	}

	/**
	 * Returns the zero-based index of the target page, or -1.
	 */
	public int getPageIndex() {
		return action != null && action.getPage() != null ? action.getPage().getPageIndex() : -1;
	}
}
