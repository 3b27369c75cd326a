package com.solvalio.pdf.permissions;

/**
 * The changes a certifying signature (DocMDP transform, P 1 to 3) allows: 1 none, 2 form filling
 * and signing, 3 also annotations.
 */
public class DocMDPPermissions {

	private int p;

	public DocMDPPermissions(int p) {
		if (p < 1 || p > 3) {
			throw new IllegalArgumentException("Invalid DocMDP permission: " + p);
		}
		this.p = p;
	}

	public int getP() {
		return p;
	}

	public boolean isFillFormFieldsAllowed() {
		return p >= 2;
	}

	public boolean isModifyAnnotsAllowed() {
		return p >= 3;
	}
}
