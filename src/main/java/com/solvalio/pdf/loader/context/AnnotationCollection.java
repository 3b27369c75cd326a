package com.solvalio.pdf.loader.context;

import java.util.Vector;

/**
 * The annotations loaded for a page, handed to the fields that build their actions.
 */
public class AnnotationCollection extends Vector {

	private static final long serialVersionUID = 1L;
}
