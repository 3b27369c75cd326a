package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.CrossRefTable;

import java.util.Iterator;

/**
 * Base of the container objects (arrays and dictionaries): knows its own reference and parent.
 */
public abstract class PdfContainer extends PdfObject implements Linkable {

	protected PdfReference reference;

	protected PdfObject parent;

	public PdfReference getReference() {
		return reference;
	}

	@Override
	public void setReference(PdfReference ref) {
		this.reference = ref;
	}

	public PdfObject getParent() {
		return parent;
	}

	@Override
	public void setParent(PdfObject parent) {
		this.parent = parent;
	}

	/**
	 * @return the table this container belongs to, through its own reference or its parent's
	 */
	public CrossRefTable getCrossRefTable() {
		if (reference != null && reference.getCrossRefTable() != null)
			return reference.getCrossRefTable();
		if (parent instanceof PdfContainer && parent != this)
			return ((PdfContainer) parent).getCrossRefTable();
		return null;
	}

	/**
	 * Add obj to the table of this container as an indirect object, or its reference when it is one
	 * already; direct when there is no table.
	 */
	protected PdfObject makeIndirect(PdfObject obj) {
		CrossRefTable table = getCrossRefTable();
		if (table == null || obj == null || obj instanceof PdfReference)
			return obj;
		if (obj instanceof PdfContainer && ((PdfContainer) obj).reference != null && ((PdfContainer) obj).reference.getCrossRefTable() == table)
			return ((PdfContainer) obj).reference;
		return table.addObject(obj);
	}

	/**
	 * Child objects are linked to this container as their parent.
	 */
	protected void adopt(PdfObject child) {
		if (child instanceof Linkable && !(child instanceof PdfContainer && ((PdfContainer) child).reference != null))
			((Linkable) child).setParent(this);
	}

	/**
	 * Walks the values of a container, resolving references.
	 */
	public static class ReferenceIterator {

		private final Iterator<PdfObject> it;

		public ReferenceIterator(Iterator<PdfObject> it) {
			this.it = it;
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public PdfObject next() throws PDFException {
			PdfObject o = it.next();
			return o == null ? null : o.resolve();
		}
	}
}
