package com.solvalio.pdfNotes.beans;

import com.solvalio.pdfNotes.PDFNotesBean;

/**
 * A notes bean that creates annotations without opening their properties dialogs, whatever the
 * tools' "show properties dialog" settings say (AnnotationCreationTool tests for this class).
 */
public class NoDialogNotesBean extends PDFNotesBean {
}
