/*
 * A page content stream being read by the content parser: the stream's bytes with room to push
 * back what a token reader read ahead.
 */
package com.solvalio.pdf.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class ContentStream extends PushbackInputStream {
	private static final int PUSHBACK = 64;

	public ContentStream(InputStream in) {
		super(new BufferedInputStream(in), PUSHBACK);
	}
}
