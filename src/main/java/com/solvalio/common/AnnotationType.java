/*
 * The key of an annotation kind, named by its subtype in lower case ("text", "caret", ...). Two
 * keys of the same subtype are equal, so a key can index per-kind settings.
 */
package com.solvalio.common;

public class AnnotationType {
	private final String subtype;

	public AnnotationType(String subtype) {
		this.subtype = subtype;
	}

	public String getSubtype() {
		return subtype;
	}

	public boolean equals(Object o) {
		return o instanceof AnnotationType && subtype.equalsIgnoreCase(((AnnotationType) o).subtype);
	}

	public int hashCode() {
		return subtype.toLowerCase().hashCode();
	}

	public String toString() {
		return subtype;
	}
}
