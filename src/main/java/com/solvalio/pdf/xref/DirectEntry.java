package com.solvalio.pdf.xref;

import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.security.SecurityHandler;

/**
 * An entry holding an object that lives in memory (added or replaced).
 */
public class DirectEntry extends XrefEntry {

	public DirectEntry(PdfObject object) {
		this.object = object;
		this.loaded = true;
	}

	@Override
	public PdfObject resolve(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) {
		return object;
	}

	@Override
	public PdfObject resolveDirect(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) {
		return object;
	}

	@Override
	protected PdfObject read(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) {
		return object;
	}
}
