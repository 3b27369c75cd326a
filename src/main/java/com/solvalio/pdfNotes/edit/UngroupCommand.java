/*
 * Reuses the grouping edit with its directions swapped, passing the same constructor arguments on
 * to it; only the display name is its own.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.util.Vector;

/**
 * 
 * Revert any grouping operations done on selected annotations.
 * <br>
 * All selected annotations that were already grouped together will now be existing freely.
 * This command runs the grouping edit in reverse.
 * 
 *
 */
public class UngroupCommand extends GroupAnnotationsEdit {

	public UngroupCommand(WidgetComponent source, Vector selectedAnnots, PDFNotesBean annotationsBean, Vector groupsToUngroup) {
		super(source, selectedAnnots, annotationsBean, groupsToUngroup);

	}

	@Override
	public void redo() {
		// Redo runs the parent's undo path and undo runs its redo path, so the same group data
		// drives both directions.
		super.undo();
	}

	@Override
	public void undo() {
		super.redo();
	}

	@Override
	public String getDisplayName() {
		return Resources.translator.getString("UngroupAnnotations");
	}

}
