package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.security.SecurityHandler;

/**
 * An entry for an object stored at a byte offset of the file.
 */
public class OffsetEntry extends XrefEntry {

	private final long offset;

	private boolean decrypted;

	public OffsetEntry(long offset) {
		this.offset = offset;
	}

	public long getOffset() {
		return offset;
	}

	@Override
	public PdfObject resolve(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) throws PDFException {
		PdfObject o = super.resolve(table, decryptor, ref);
		// an object read before the security handler was set up is decrypted on its next use
		if (!decrypted && decryptor != null && o != null) {
			decryptor.decryptObject(o, ref.getObjectNumber(), ref.getGeneration());
			decrypted = true;
		}
		return o;
	}

	@Override
	protected PdfObject read(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) throws PDFException {
		OffsetTokenReader r = new OffsetTokenReader(table.getContent(), offset);
		PdfObject num = ObjectParser.readToken(r);
		if (num.intValue() != ref.getObjectNumber())
			throw new PDFException("Object " + ref.getObjectNumber() + " not found at offset " + offset);
		r.setPosition(offset);
		PdfObject o = ObjectParser.readIndirectObject(r, table);
		if (o == null)
			throw new PDFException("No object at offset " + offset + " for " + ref);
		if (decryptor != null) {
			decryptor.decryptObject(o, ref.getObjectNumber(), ref.getGeneration());
			decrypted = true;
		}
		return o;
	}
}
