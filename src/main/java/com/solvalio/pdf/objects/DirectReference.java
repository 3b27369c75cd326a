/*
 * Stands in for a reference to an object that has no number in a file: resolving hands back the
 * held object, and writing emits it inline.
 */
package com.solvalio.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * A reference that holds its object directly, before the object has a number in a file.
 */
public class DirectReference extends PdfReference {

	private final Object object;

	public DirectReference(Object object) {
		this.object = object;
	}

	@Override
	public PdfObject resolve() {
		return (PdfObject) object;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public boolean equals(Object o) {
		// Compares by identity, not content, so wrappers of the same object are equal, which
		// matches the identity hash below.
		return o instanceof DirectReference && ((DirectReference) o).object == object;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(object);
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		// A held value that is not a PdfObject is written as null.
		if (object instanceof PdfObject)
			((PdfObject) object).write(out, encrypter);
		else
			writeAscii(out, "null");
	}
}
