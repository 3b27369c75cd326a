/*
 * Holds every permission as one int and reads or changes it through named single-bit flags; most
 * getters test one bit, while a few combine bits so that a broader grant implies a narrower one.
 */
package com.solvalio.pdf;

/**
 * The permission flags (the P entry of the encryption dictionary) a document's password grants.
 * A document without encryption grants everything.
 */
public class PDFPermissions {

	/**
	 * Each flag is a single bit, so they can be or-ed together; for example PRINT is 4 and
	 * PRINT_HIGH_RES is 2048.
	 */
	public static final int PRINT = 1 << 2;
	public static final int MODIFY = 1 << 3;
	public static final int COPY = 1 << 4;
	public static final int MODIFY_ANNOTS = 1 << 5;
	public static final int FILL_FORMS = 1 << 8;
	public static final int EXTRACT_ACCESSIBILITY = 1 << 9;
	public static final int ASSEMBLE = 1 << 10;
	public static final int PRINT_HIGH_RES = 1 << 11;

	private int permissions;

	public PDFPermissions() {
		// All bits except the two lowest are set, so every flag defined here (bits 2 to 11) tests
		// as granted.
		this(0xFFFFFFFC);
	}

	public PDFPermissions(int permissions) {
		this.permissions = permissions;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	protected boolean isSet(int flag) {
		return (permissions & flag) != 0;
	}

	/**
	 * Setting ors the bit in, and clearing ands with its complement so that only the given bits
	 * change; for example 0xFFFFFFFC with PRINT cleared becomes 0xFFFFFFF8.
	 */
	protected void set(int flag, boolean allowed) {
		if (allowed) {
			permissions |= flag;
		} else {
			permissions &= ~flag;
		}
	}

	public boolean isPrintAllowed() {
		return isSet(PRINT);
	}

	public void setPrintAllowed(boolean allowed) {
		set(PRINT, allowed);
	}

	public boolean isChangeDocumentAllowed() {
		return isSet(MODIFY);
	}

	public void setChangeDocumentAllowed(boolean allowed) {
		set(MODIFY, allowed);
	}

	public boolean isExtractTextGraphicsAllowed() {
		return isSet(COPY);
	}

	public void setExtractTextGraphicsAllowed(boolean allowed) {
		set(COPY, allowed);
	}

	public boolean isModifyAnnotsAllowed() {
		return isSet(MODIFY_ANNOTS);
	}

	public void setModifyAnnotsAllowed(boolean allowed) {
		set(MODIFY_ANNOTS, allowed);
	}

	/**
	 * Form filling is granted by its own flag or by the annotation flag.
	 */
	public boolean isFillFormFieldsAllowed() {
		return isSet(FILL_FORMS) || isSet(MODIFY_ANNOTS);
	}

	/**
	 * Sets only FILL_FORMS, so while MODIFY_ANNOTS stays set, isFillFormFieldsAllowed still
	 * returns true after setting false here.
	 */
	public void setFillFormFieldsAllowed(boolean allowed) {
		set(FILL_FORMS, allowed);
	}

	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		return isSet(EXTRACT_ACCESSIBILITY);
	}

	public void setExtractTextGraphicsForAccessibilityAllowed(boolean allowed) {
		set(EXTRACT_ACCESSIBILITY, allowed);
	}

	/**
	 * Assembling is granted by its own flag or by the general modify flag.
	 */
	public boolean isAssembleDocumentAllowed() {
		return isSet(ASSEMBLE) || isSet(MODIFY);
	}

	/**
	 * Clears or sets only ASSEMBLE; with MODIFY still set, isAssembleDocumentAllowed keeps
	 * returning true.
	 */
	public void setAssembleDocumentAllowed(boolean allowed) {
		set(ASSEMBLE, allowed);
	}

	public boolean isPrintHighResAllowed() {
		// Needs both bits: with PRINT_HIGH_RES set but PRINT clear, this returns false.
		return isSet(PRINT) && isSet(PRINT_HIGH_RES);
	}

	public void setPrintHighResAllowed(boolean allowed) {
		set(PRINT_HIGH_RES, allowed);
	}
}
