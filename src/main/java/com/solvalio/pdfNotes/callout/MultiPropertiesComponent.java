package com.solvalio.pdfNotes.callout;

import java.awt.Window;
import java.util.Vector;

/**
 * An on-page component that can show one properties dialog for a whole selection.
 */
public interface MultiPropertiesComponent {
	/**
	 * @param owner the window the dialog belongs to
	 * @param recordUndo true to record the change with the undo manager
	 * @param selected the selected components
	 * @return the dialog's result
	 */
	public int showPropertiesDialog(Window owner, boolean recordUndo, Vector selected);
}
