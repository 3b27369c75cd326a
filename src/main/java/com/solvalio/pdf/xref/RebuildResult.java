package com.solvalio.pdf.xref;

import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Hashtable;

/**
 * What CrossRefRebuilder found by scanning a file.
 */
public class RebuildResult {

	public Hashtable entries = new Hashtable();

	public int maxObjectNumber;

	public long xrefOffset;

	/** the last trailer dictionary found, null when the file has none */
	public PdfDictionary trailer;

	/** offset of the last cross-reference stream object, -1 when none */
	public long trailerOffset = -1;
}
