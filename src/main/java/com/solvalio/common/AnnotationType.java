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
		int h = 0;
		for (int i = 0; i < subtype.length(); ) {
			int cp = subtype.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	public String toString() {
		return subtype;
	}
}
