/*
 * What the user interface lets a user do with a document and its annotations, from the
 * document's permissions. The forms taking a Component tell the user when the answer is no.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AnnotationPermissions {

	private static boolean tell(boolean allowed, Component parent, String messageKey) {
		if (!allowed && parent != null) {
			JOptionPane.showMessageDialog(parent, Messages.translator.getString(messageKey));
		}
		return allowed;
	}

	// ---------------------------------------------------------------- annotations

	/** Annotations may be added, changed and deleted. */
	public static boolean canModifyAnnotations(IPDFDocument doc) {
		return doc != null && doc.getPDFPermissions().isModifyAnnotsAllowed(true);
	}

	public static boolean canAnnotate(IPDFDocument doc) {
		return canModifyAnnotations(doc);
	}

	public static boolean isModifyAllowed(IPDFDocument doc) {
		return canModifyAnnotations(doc);
	}

	public static boolean isModifyAllowed(IPDFDocument doc, Component parent) {
		return tell(canModifyAnnotations(doc), parent, "ModifyAnnotationsNotAllowed"); //$NON-NLS-1$
	}

	public static boolean isDeleteAllowed(IPDFDocument doc, Component parent) {
		return isModifyAllowed(doc, parent);
	}

	public static boolean checkEditPermission(IPDFDocument doc, Component parent) {
		return isModifyAllowed(doc, parent);
	}

	public static boolean checkAttachPermission(IPDFDocument doc, Component parent) {
		return isModifyAllowed(doc, parent);
	}

	/** The annotation may be changed: the document allows it and the annotation isn't locked or read-only. */
	public static boolean canModify(Annotation annot, IPDFDocument doc) {
		return annot != null && !annot.isLocked() && !annot.isReadOnly() && canModifyAnnotations(doc);
	}

	public static boolean canEdit(Annotation annot, IPDFDocument doc) {
		return canModify(annot, doc);
	}

	public static boolean isEditable(Annotation annot, IPDFDocument doc) {
		return canModify(annot, doc);
	}

	// ---------------------------------------------------------------- forms, pages, document

	public static boolean canFillForms(IPDFDocument doc) {
		return doc != null && doc.getPDFPermissions().isFillFormFieldsAllowed(true);
	}

	public static boolean canModifyForms(IPDFDocument doc) {
		return doc != null && doc.getPDFPermissions().isCreateModifyFieldsAllowed(true);
	}

	/** Signing fills a signature field. */
	public static boolean checkSignPermission(IPDFDocument doc, Component parent) {
		return tell(canFillForms(doc), parent, "FillFormFieldsNotAllowed"); //$NON-NLS-1$
	}

	/** The document itself may be changed (pages, bookmarks, content). */
	public static boolean isEditable(IPDFDocument doc) {
		return doc != null && doc.getPDFPermissions().isChangeDocumentAllowed(true);
	}

	public static boolean canEdit(IPDFDocument doc) {
		return isEditable(doc);
	}

	public static boolean canModifyPage(IPDFDocument doc, Component parent) {
		return tell(isEditable(doc), parent, "ChangeDocumentNotAllowed"); //$NON-NLS-1$
	}

	/** Form fields on a page may be moved or resized. */
	public static boolean canEditPage(IPDFDocument doc, Component parent) {
		return tell(canModifyForms(doc), parent, "ModifyFormFieldsNotAllowed"); //$NON-NLS-1$
	}
}
