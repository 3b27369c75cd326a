package com.solvalio.pdf;

import com.solvalio.pdfViewer.actions.Action;

import java.util.Vector;

/**
 * A node of the document outline: a titled entry with child entries and the actions it runs.
 */
public interface Bookmark {

	public String getTitle();

	public void setTitle(String title) throws PDFException;

	public Bookmark addChildBookmark(String title) throws PDFException;

	public void addAction(Action action) throws PDFException;

	public Vector getActions();
}
