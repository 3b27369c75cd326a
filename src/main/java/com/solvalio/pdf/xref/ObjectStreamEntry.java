package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.security.SecurityHandler;

/**
 * An entry for an object stored in an object stream.
 */
public class ObjectStreamEntry extends XrefEntry {

	private final ObjectStream stream;

	private final PdfReference ref;

	public ObjectStreamEntry(ObjectStream stream, PdfReference ref) {
		this.stream = stream;
		this.ref = ref;
	}

	@Override
	protected PdfObject read(CrossRefTable table, SecurityHandler decryptor, PdfReference r) throws PDFException {
		return stream.getObject(ref.getObjectNumber());
	}
}
