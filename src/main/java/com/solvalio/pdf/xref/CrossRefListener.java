package com.solvalio.pdf.xref;

/**
 * Told when a cross-reference table becomes modified or unmodified.
 */
public interface CrossRefListener {

	void modifiedChanged(boolean modified);
}
