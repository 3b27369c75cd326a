/*
 * Extends the viewer's select toolbar with a toggle button and its own separator, both hidden at
 * first. The button's visibility is wired to the separator, so showing or hiding the button moves
 * both together. Both widgets are created lazily by their getters.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.SelectToolbar;

import javax.swing.JToggleButton;

/**
 * Select toolbar with an additional, initially hidden toggle button for
 * editing interactive objects.
 */
public class SelectToolbarNotes extends SelectToolbar {
	private JToggleButton objectSelectButton = null;
	private ToolbarSeparator separator = null;

	/**
	 * Constructor.
	 */
	public SelectToolbarNotes() {
		// Both inserts use the current position of separator 2. If separator 2 sits at index k,
		// separator 3 takes k and pushes separator 2 to k+1. The button then goes in at k+1, so
		// the order becomes separator 3, button, separator 2.
		add(gettsSeparator3(), getComponentIndex(gettsSeparator2()));
		add(getjbObjectSelect(), getComponentIndex(gettsSeparator2()));
	}

	public JToggleButton getjbObjectSelect() {
		if (objectSelectButton == null) {
			// Overrides setVisible so that the separator always follows the button's visibility.
			objectSelectButton = new ToolbarToggleButton() {
				@Override
				public void setVisible(boolean bVisible) {
					super.setVisible(bVisible);
					gettsSeparator3().setVisible(bVisible);
				}
			};
			objectSelectButton.setIcon(IconLoader.getIcon("/images/cursorarrow24.png"));
			objectSelectButton.setName(Resources.translator.getString("EditInteractiveObjects"));
			objectSelectButton.setToolTipText(Resources.translator.getString("EditInteractiveObjects"));
			objectSelectButton.setSelected(false);
			// This call already runs the override, so separator 3 is created here and hidden too.
			objectSelectButton.setVisible(false);
		}
		return objectSelectButton;
	}

	/**
	 * Created on first use, so the constructor and the button's override share the same instance.
	 */
	public ToolbarSeparator gettsSeparator3() {
		if (separator == null) {
			separator = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		}
		return separator;
	}

}
