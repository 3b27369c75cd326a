package com.solvalio.pdfViewer.document;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * The pages of a document as a print job sees them. Each page gets the job's default page format
 * turned to the page's orientation, so the page fills the paper the best way.
 */
public class DocumentPageable implements Pageable {

	private PrinterJob job;
	private BaseDocument document;

	public DocumentPageable(PrinterJob job, BaseDocument document) {
		this.job = job;
		this.document = document;
	}

	@Override
	public int getNumberOfPages() {
		return document.getPageCount();
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
		PageFormat pf = job.defaultPage();
		AbstractPage page = (AbstractPage) document.getIPage(pageIndex);
		double w = page.getDisplayWidth();
		double h = page.getDisplayHeight();
		if (page.getPageRotation() % 180 != 0) {
			double t = w;
			w = h;
			h = t;
		}
		if (document.getPrintSettings() == null || document.getPrintSettings().m_AutoRotate) {
			pf.setOrientation(w > h ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		}
		return pf;
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
		return document;
	}
}
