/*
 * Guards run before a document is changed, exported or printed: each throws a
 * PDFPermissionException when the document's permissions (its password permissions and, for
 * changes, its certification) don't allow the operation.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.permissions.AllPDFPermissions;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PermissionChecker {

	private static void require(boolean allowed, String messageKey) throws PDFPermissionException {
		if (!allowed) {
			throw new PDFPermissionException(Messages.translator.getString(messageKey));
		}
	}

	private static AllPDFPermissions permissions(IPDFDocument doc) {
		return doc.getPDFPermissions();
	}

	public static void checkModify(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isChangeDocumentAllowed(true), "ChangeDocumentNotAllowed"); //$NON-NLS-1$
	}

	public static void checkContentEdit(IPDFDocument doc) throws PDFPermissionException {
		checkModify(doc);
	}

	public static void checkAnnotate(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isModifyAnnotsAllowed(true), "ModifyAnnotationsNotAllowed"); //$NON-NLS-1$
	}

	public static void checkAnnotationEdit(IPDFDocument doc) throws PDFPermissionException {
		checkAnnotate(doc);
	}

	/** Adding, changing or removing form fields. */
	public static void checkFormEdit(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isCreateModifyFieldsAllowed(true), "ModifyFormFieldsNotAllowed"); //$NON-NLS-1$
	}

	public static void checkFields(IPDFDocument doc) throws PDFPermissionException {
		checkFormEdit(doc);
	}

	/** Changing the values of form fields. */
	public static void ensureEditable(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isFillFormFieldsAllowed(true), "FillFormFieldsNotAllowed"); //$NON-NLS-1$
	}

	/** Signing fills a signature field. */
	public static void checkSign(IPDFDocument doc) throws PDFPermissionException {
		ensureEditable(doc);
	}

	/** Changes that a certified (DocMDP) document does not allow, such as flattening. */
	public static void checkSigned(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isChangeDocumentAllowed(true), "DocumentIsCertified"); //$NON-NLS-1$
	}

	public static void checkAssemble(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isAssembleDocumentAllowed(true), "AssembleDocumentNotAllowed"); //$NON-NLS-1$
	}

	public static void checkTextAccess(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isExtractTextGraphicsAllowed(false), "ExtractTextNotAllowed"); //$NON-NLS-1$
	}

	public static void checkExport(IPDFDocument doc) throws PDFPermissionException {
		checkTextAccess(doc);
	}

	public static void checkImageExport(IPDFDocument doc) throws PDFPermissionException {
		checkTextAccess(doc);
	}

	public static void checkPrintAccess(IPDFDocument doc) throws PDFPermissionException {
		require(permissions(doc).isPrintAllowed(false), "PrintNotAllowed"); //$NON-NLS-1$
	}

	public static void checkPrint(IPDFDocument doc) throws PDFPermissionException {
		checkPrintAccess(doc);
	}

	/**
	 * True when text may be copied from the document; otherwise tells the user and returns false.
	 */
	public static boolean checkCopy(IPDFDocument doc, Component parent) {
		if (doc == null || permissions(doc).isExtractTextGraphicsAllowed(false)) {
			return true;
		}
		JOptionPane.showMessageDialog(parent, Messages.translator.getString("ExtractTextNotAllowed")); //$NON-NLS-1$
		return false;
	}
}
