/*
 * Declares access to a document's interactive form: fields by tree, flat list or fully qualified
 * name, calculation order, signatures, reset, FDF and XFDF import and export, XFA state and
 * default resources.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.xml.AnnotationType;

import java.io.IOException;
import java.util.Vector;

/**
 * The interactive form of a document.
 */
public interface AcroForm {
	public IPDFDocument getDocument();

	/**
	 * @return the top level fields
	 */
	public Vector getFields();

	/**
	 * @return every terminal field, groups left out
	 */
	public Vector getFieldList();

	public FormField getField(String fullyQualifiedName);

	public Vector getCalculationOrder();

	public Vector getSignatureFields();

	public boolean hasSignedSignatures();

	public void resetFields() throws PDFException;

	public void importFDF(String fdfPathname) throws PDFException;

	public void importXFDF(String xfdfPathname) throws PDFException;

	/**
	 * XFDF can be imported from a path or from an already parsed AnnotationType.
	 */
	public void importXFDF(AnnotationType xfdf) throws PDFException;

	/**
	 * Only FDF export declares IOException alongside PDFException.
	 */
	public void exportAsFDF(String pathname, boolean includeNoValueFields) throws PDFException, IOException;

	public void exportAsXFDF(String path, boolean includeNoValueFields) throws PDFException;

	public boolean hasXFA();

	public boolean isXFADynamic();

	public PdfDictionary getDefaultResources() throws PDFException;
}
