package com.solvalio.pdf;

import java.awt.Shape;

/**
 * Text selected on a page, with the area it covers.
 */
public interface TextSelection {

	public String getText();

	public Shape getSelectionShape();
}
