/*
 * Provides an undoable change to a component's boolean flag. The superclass step runs first, and
 * then the flag is set.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.ButtonWidget;

/**
 * This edit represents a change in the annotation flag setting
 */
public class FlagChangeEdit extends SetFieldValueAction {

    // the component whose flag is changed
    private ButtonWidget element;

    // the old value of the setting
    private boolean oldValue;

    // the new value of the setting
    private boolean newValue;

    /**
     * The constructor
     * 
     * @param element
     *            the component whose flag is changed
     * @param newValue
     *            the new value
     */
    public FlagChangeEdit(ButtonWidget element, boolean newValue) {
	super(element);
	this.element = element;
	// The old value is captured at construction, so the edit must be built before the flag
	// changes.
	oldValue = element.getFlagValue();
	this.newValue = newValue;
    }

    @Override
    public void redo() throws PDFException {
	super.redo();

	// Set after the superclass redo has run.
	element.setFlagValue(newValue);
    }

    @Override
    public void undo() throws PDFException {
	super.undo();

	// Restored after the superclass undo, in the same order as redo.
	element.setFlagValue(oldValue);
    }
}
