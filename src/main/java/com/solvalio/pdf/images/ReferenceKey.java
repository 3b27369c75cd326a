/*
 * Wraps a PDF reference together with an owning context for use as a hash key. equals and hashCode
 * use only the reference, so two keys with different owners but the same reference compare equal.
 */
package com.solvalio.pdf.images;

import com.solvalio.pdf.objects.PdfReference;

public class ReferenceKey {
	protected ElementContext owner;
	protected PdfReference reference;

	public ReferenceKey(ElementContext owner, PdfReference reference) {
		this.owner = owner;
		this.reference = reference;
	}

	public PdfReference getReference() {
		return reference;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((reference == null) ? 0 : reference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match is required, so a subclass instance never equals a plain ReferenceKey.
		if (getClass() != obj.getClass())
			return false;
		ReferenceKey other = (ReferenceKey) obj;
		if (reference == null) {
			if (other.reference != null)
				return false;
		} else if (!reference.isSameAs(other.reference))
			return false;

		return true;
	}
}
