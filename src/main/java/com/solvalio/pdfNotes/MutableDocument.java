/*
 * Declares the editing contract for an open PDF: deleting, moving, rotating, extracting and
 * inserting pages, flattening annotations and form fields, and moving annotations in and out as
 * FDF or XFDF. Every operation reports failures as PDFException.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface MutableDocument {

	void deletePage(int pageIndex) throws PDFException;

	/**
	 * Takes a start and an end index. The shown contract does not say whether the end index is
	 * included.
	 */
	void deletePages(int startIndex, int endIndex) throws PDFException;

	void setPageRotation(int pageIndex, int rotation) throws PDFException;

	int getPageRotation(int pageIndex) throws PDFException;

	void movePage(int fromIndex, int toIndex) throws PDFException;

	void extractPages(int startPage, int endPage, String outputFile) throws IOException, PDFException;

	/**
	 * Same extraction as the file-name overload, but it writes to a caller-supplied stream and so
	 * can also throw IOException.
	 */
	void extractPages(int startPage, int endPage, OutputStream out) throws IOException, PDFException;

	void insertPages(String inputFile, int insertPage, int pageFrom, int pageTo) throws PDFException;

	void insertPage(String inputFile, int insertPage) throws PDFException;

	void flattenAnnotations() throws PDFException;

	void flattenAnnotations(int pageIndex) throws PDFException;

	void flattenAnnotation(Annotation annotation, int pageIndex) throws PDFException;

	void flattenFields(boolean fieldNames, boolean fieldValues) throws PDFException;

	/**
	 * Pages are chosen by a String, not by an index pair. Its format is left to the
	 * implementation.
	 */
	void exportAnnotsAsXFDF(OutputStream out, String pages) throws PDFException, IOException;

	void exportAnnotsAsFDF(String filename) throws PDFException;

	/**
	 * The Set is raw, so the compiler does not check its element type.
	 */
	void exportAnnotsAsFDF(String filename, Set annotations) throws PDFException;

	void exportAnnotsAsXFDF(String filename) throws PDFException;

	void exportAnnotsAsFDF(OutputStream out, String pages) throws PDFException, IOException;

	void exportAnnotsAsFDF(OutputStream out, String pages, Set annotations) throws PDFException, IOException;

	void importAnnotsFromXFDF(String filename) throws PDFException;

	void importAnnotsFromXFDF(InputStream in) throws PDFException;

	void importAnnotsFromFDF(String filename) throws PDFException;

	void importAnnotsFromFDF(InputStream in) throws PDFException;

}
