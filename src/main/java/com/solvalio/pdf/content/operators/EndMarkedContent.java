package com.solvalio.pdf.content.operators;

/**
 * EMC as the parser reads it. It is a SaveState too, because the code that looks for the end of
 * a tagged section tests for either name.
 */
public class EndMarkedContent extends SaveState {

	public EndMarkedContent() {
	}
}
