/*
 * A label that shows the help icon loaded by IconLoader and the given tool tip.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.util.IconLoader;

import javax.swing.JLabel;

/**
 * Help icon label with a tool tip.
 * 
 */
public class HelpIconLabel extends JLabel {
	
	public HelpIconLabel(String tooltip) {
		super();
		this.setIcon(IconLoader.getIcon("/images/help16.png"));//$NON-NLS-1$
		this.setToolTipText(tooltip);
	}
}
