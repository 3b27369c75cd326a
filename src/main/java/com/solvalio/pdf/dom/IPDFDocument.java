/*
 * Declares the view of a loaded document: its pages, source file and identifiers, form, annotation
 * factory, metadata, outline, layers, text, permissions, listeners, watermark and printing.
 * Extending Printable lets an implementation be handed straight to an AWT print job.
 */
package com.solvalio.pdf.dom;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotations.IAnnotationFactory;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.PDFSource;

import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Vector;

/**
 * A loaded PDF document as the viewer and its tools see it.
 */
public interface IPDFDocument extends Printable {

	public int getPageCount();

	/**
	 * Pages are reached one at a time through getIPage, bounded by getPageCount.
	 */
	public IPDFPage getIPage(int pageNumber);

	public PDFSource getPDFSource();

	public File getFile();

	public String getFileName();

	public String getFileOriginalID();

	public String getFileModifiedID();

	public AcroForm getAcroForm();

	public IAnnotationFactory getAnnotationFactory();

	public DocumentInfo getDocumentInfo();

	public Vector getEmbeddedFiles();

	public Bookmark getRootBookmark();

	public String getPageMode();

	public String getPageLayout();

	public String getMagnification();

	public int getInitialPage();

	/**
	 * Layers are reached by number, bounded by getLayerCount.
	 */
	public Layer getLayer(int layerNumber);

	public int getLayerCount();

	public String getText(int pageIndex) throws PDFException;

	public ElementContext getResourceManager();

	public AllPDFPermissions getPDFPermissions();

	/**
	 * Listeners, print listeners, watermark and print settings come in add/remove or get/set
	 * pairs.
	 */
	public void addDocumentListener(IDocumentListener listener);

	public void removeDocumentListener(IDocumentListener listener);

	public void setWatermark(IWatermark watermark);

	public IWatermark getWatermark();

	public PrintSettings getPrintSettings();

	public void setPrintSettings(PrintSettings settings);

	/**
	 * Pageable is the java.awt.print type through which a PrinterJob gets the page count and, for
	 * each page, a format and a Printable.
	 */
	public Pageable getPageable(PrinterJob job);

	/**
	 * Declares both PDFPermissionException and PrinterException, so a caller handles a refused
	 * print apart from a printer failure.
	 */
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException;

	public void addPrintListener(PrintListener listener);

	public void removePrintListener(PrintListener listener);
}
