package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.Linkable;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.security.SecurityHandler;

/**
 * An entry of the cross-reference table: where an object comes from. The object is read on first
 * use and kept.
 */
public abstract class XrefEntry {

	protected PdfObject object;

	protected boolean loaded;

	/**
	 * @return the object, read (and decrypted) on first use
	 */
	public PdfObject resolve(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) throws PDFException {
		if (!loaded) {
			object = read(table, decryptor, ref);
			if (object instanceof Linkable)
				((Linkable) object).setReference(ref);
			loaded = true;
		}
		return object;
	}

	/**
	 * @return the object as read from its source now, not the one kept
	 */
	public PdfObject resolveDirect(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) throws PDFException {
		if (!loaded)
			return resolve(table, decryptor, ref);
		PdfObject o = read(table, decryptor, ref);
		if (o instanceof Linkable)
			((Linkable) o).setReference(ref);
		return o;
	}

	/**
	 * @return true once the object has been read (it may have been changed in memory since)
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Read the object now, so that a missing or broken one shows at once.
	 */
	public void load(CrossRefTable table, PdfReference ref) throws PDFException {
		resolve(table, table.getDecryptor(), ref);
	}

	protected abstract PdfObject read(CrossRefTable table, SecurityHandler decryptor, PdfReference ref) throws PDFException;
}
