/*
 * Callback that receives the ColorChooser on which a color was chosen.
 */
package com.solvalio.pdfNotes.textedit;

public interface ColorListener {
	public void colorChosen(ColorChooser invoker);
}
