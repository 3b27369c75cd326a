package com.solvalio.pdfViewer.commands;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.edit.DocumentEdit;

/**
 * Base of the commands written with apply: performing the command applies it.
 */
public abstract class BaseCommand implements DocumentEdit {

	public abstract void apply() throws PDFException;

	public void perform() throws PDFException {
		apply();
	}
}
