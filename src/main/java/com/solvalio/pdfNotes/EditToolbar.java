/*
 * Extends the viewer toolbar by inserting a Save button directly after the Open button.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFToolbar;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class EditToolbar extends PDFToolbar {

	private JButton saveButton = null;

	public EditToolbar() {
		super();

		// Scans the children added by the superclass constructor; if the Open button is not among
		// them, no Save button is added.
		for ( int ndx = 0; ndx < getComponentCount(); ndx ++ ) {
			if ( getComponent(ndx) == getjbOpen()) {
				add(getjbSave(), ndx + 1);
				break;
			}
		}
	}

	public JButton getjbSave() {
		if (saveButton == null) {
			saveButton = new ToolbarButton();
			saveButton.setIcon( new ImageIcon( getClass().getResource( "/images/save24.png" ) ) ); //$NON-NLS-1$
			// The name comes from the pdf util Resources and the tooltip from the pdfNotes
			// thumbnail Resources.
			saveButton.setName(com.solvalio.pdf.util.Messages.translator.getString("Save"));//$NON-NLS-1$
			saveButton.setToolTipText(Resources.translator.getString("SavetheDocument"));//$NON-NLS-1$
		}

		return saveButton;
	}

}
