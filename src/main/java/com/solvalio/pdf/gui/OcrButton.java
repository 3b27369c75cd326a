package com.solvalio.pdf.gui;

import javax.swing.ImageIcon;

/**
 * Toolbar button that starts text recognition.
 */
public class OcrButton extends ToolbarButton {

	public OcrButton() {
		setIcon(new ImageIcon(OcrButton.class.getResource("/images/ocr24.png"))); //$NON-NLS-1$
		setToolTipText("OCR"); //$NON-NLS-1$
	}
}
