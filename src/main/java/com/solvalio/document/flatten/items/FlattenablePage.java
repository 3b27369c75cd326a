package com.solvalio.document.flatten.items;

import com.solvalio.pdf.PDFException;

/**
 * A page whose annotations can be flattened into its content.
 */
public interface FlattenablePage {

	/**
	 * @return true when there was something to flatten
	 */
	boolean flatten(FlattenContext context) throws PDFException;
}
