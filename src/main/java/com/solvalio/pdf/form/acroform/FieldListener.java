package com.solvalio.pdf.form.acroform;

/**
 * Told when a field's value or options change (fieldUpdated) or its flags change (fieldChanged).
 */
public interface FieldListener {
	/**
	 * Called when the listener is added to the field.
	 */
	public default void onAttach() {
	}

	public void fieldUpdated();

	public void fieldChanged();
}
