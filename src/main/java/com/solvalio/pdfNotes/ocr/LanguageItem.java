/*
 * Pairs an OCR language code with the name shown for it. toString returns the name, so a combo box
 * displays the name, while getCode gives the code OCR runs with.
 */
package com.solvalio.pdfNotes.ocr;

/**
 * Represents a 3 letter language code with the corresponding language
 * name.
 *
 */
public class LanguageItem {
	private String displayName;
	private String code;
	
	/**
	 * @param displayName The name to display for the language
	 * @param code The language code passed to Tesseract
	 */
	public LanguageItem(String displayName, String code) {
		this.displayName = displayName;
		this.code = code;
	}
	
	/**
	 * @return The language name to use for display
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * @param displayName The language name to use for display
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * @return The language code passed to Tesseract
	 */
	public String getCode() {
		return code;
	}
	
	public String toString() {
		return displayName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LanguageItem) {
			return code.equals(((LanguageItem)obj).code);
		} else {
			return false;
		}
	}
	 

}
