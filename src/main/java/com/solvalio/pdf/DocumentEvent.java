package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Tells document listeners what changed in a document: the event type, the page it concerns (-1
 * for the whole document) and the changed object, if any.
 */
public class DocumentEvent {

	private IPDFDocument document;
	private int eventType;
	private int pageIndex;
	private Object object;

	public DocumentEvent(IPDFDocument document, int eventType, int pageIndex) {
		this(document, eventType, pageIndex, null);
	}

	public DocumentEvent(IPDFDocument document, int eventType, int pageIndex, Object object) {
		this.document = document;
		this.eventType = eventType;
		this.pageIndex = pageIndex;
		this.object = object;
	}

	public IPDFDocument getDocument() {
		return document;
	}

	public int getEventType() {
		return eventType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public Object getObject() {
		return object;
	}
}
