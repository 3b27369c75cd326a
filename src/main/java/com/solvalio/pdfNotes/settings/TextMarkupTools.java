/*
 * Stores the markup tools' settings as static fields, one block of five per tool, each with a
 * plain getter and setter, so every caller in the JVM shares one copy. Unlike the other tool
 * classes it has no setDefaultProperties: nothing here applies the values to an annotation, and
 * callers read the block for the tool in use. Setters store their argument unchecked, null colours
 * and any int included.
 */
package com.solvalio.pdfNotes.settings;

import java.awt.Color;

/**
 * Defaults of the five text markup tools (highlight, underline, cross-out, squiggly and replace
 * text): colour, transparency, whether the marked text becomes the contents, stickiness and
 * whether the properties dialog opens after creation.
 */
public class TextMarkupTools {
	/**
	 * Highlight block: yellow, no transparency, every flag off. The other blocks keep the same
	 * field order: colour, transparency, sticky, dialog, contents from text.
	 */
	private static Color defaultHighlightColor = Color.yellow;
	private static int defaultHighlightTransparency = 0;
	private static boolean highlightSticky = false;
	private static boolean showPropDialogHighlight = false;
	private static boolean contentsFromTextHighlight = false;
	/**
	 * Underline block; blue like the squiggly block.
	 */
	private static Color defaultUnderlineColor = Color.blue;
	private static int defaultUnderlineTransparency = 0;
	private static boolean underlineSticky = false;
	private static boolean showPropDialogUnderline = false;
	private static boolean contentsFromTextUnderline = false;
	/**
	 * Cross-out block; red like the replacement block.
	 */
	private static Color defaultCrossoutColor = Color.red;
	private static int defaultCrossoutTransparency = 0;
	private static boolean crossoutSticky = false;
	private static boolean showPropDialogCrossout = false;
	private static boolean contentsFromTextCrossout = false;
	/**
	 * Squiggly block, with the same defaults as the underline block.
	 */
	private static Color defaultSquigglyColor = Color.blue;
	private static int defaultSquigglyTransparency = 0;
	private static boolean squigglySticky = false;
	private static boolean showPropDialogSquiggly = false;
	private static boolean contentsFromTextSquiggly = false;
	/**
	 * Replacement block, with the same defaults as the cross-out block; its accessors use the word
	 * Replacement.
	 */
	private static Color defaultReplacementColor = Color.red;
	private static int defaultReplacementTransparency = 0;
	private static boolean replacementSticky = false;
	private static boolean showPropDialogReplacement = false;
	private static boolean contentsFromTextReplacement = false;

	public static Color getDefaultHighlightColor() {
		return defaultHighlightColor;
	}

	/**
	 * java.awt.Color is immutable, so the caller cannot change the stored colour through its
	 * reference afterwards; only another call replaces it.
	 */
	public static void setDefaultHighlightColor(Color value) {
		defaultHighlightColor = value;
	}

	public static int getDefaultHighlightTransparency() {
		return defaultHighlightTransparency;
	}

	/**
	 * Stores the int as given; no range is enforced here, so any range must be kept by the callers
	 * that set and read it.
	 */
	public static void setDefaultHighlightTransparency(int value) {
		defaultHighlightTransparency = value;
	}

	public static boolean isHighlightSticky() {
		return highlightSticky;
	}

	/**
	 * Each tool's sticky flag is its own field, so setting this one leaves the other four blocks
	 * unchanged.
	 */
	public static void setHighlightSticky(boolean value) {
		highlightSticky = value;
	}

	public static boolean isShowPropDialogHighlight() {
		return showPropDialogHighlight;
	}

	public static void setShowPropDialogHighlight(boolean value) {
		showPropDialogHighlight = value;
	}

	/**
	 * The getters of the contents flags carry an extra Set in their names,
	 * isSetContentsFromText..., while the setters are setContentsFromText...; callers refer to
	 * them by these exact names.
	 */
	public static boolean isSetContentsFromTextHighlight() {
		return contentsFromTextHighlight;
	}

	public static void setContentsFromTextHighlight(boolean value) {
		contentsFromTextHighlight = value;
	}

	public static Color getDefaultUnderlineColor() {
		return defaultUnderlineColor;
	}

	public static void setDefaultUnderlineColor(Color value) {
		defaultUnderlineColor = value;
	}

	public static int getDefaultUnderlineTransparency() {
		return defaultUnderlineTransparency;
	}

	public static void setDefaultUnderlineTransparency(int value) {
		defaultUnderlineTransparency = value;
	}

	public static boolean isUnderlineSticky() {
		return underlineSticky;
	}

	public static void setUnderlineSticky(boolean value) {
		underlineSticky = value;
	}

	public static boolean isShowPropDialogUnderline() {
		return showPropDialogUnderline;
	}

	public static void setShowPropDialogUnderline(boolean value) {
		showPropDialogUnderline = value;
	}

	public static boolean isSetContentsFromTextUnderline() {
		return contentsFromTextUnderline;
	}

	public static void setContentsFromTextUnderline(boolean value) {
		contentsFromTextUnderline = value;
	}

	public static Color getDefaultCrossoutColor() {
		return defaultCrossoutColor;
	}

	/**
	 * Cross-out and replacement start with the same red but are kept apart, so changing one leaves
	 * the other unchanged.
	 */
	public static void setDefaultCrossoutColor(Color value) {
		defaultCrossoutColor = value;
	}

	public static int getDefaultCrossoutTransparency() {
		return defaultCrossoutTransparency;
	}

	public static void setDefaultCrossoutTransparency(int value) {
		defaultCrossoutTransparency = value;
	}

	public static boolean isCrossoutSticky() {
		return crossoutSticky;
	}

	public static void setCrossoutSticky(boolean value) {
		crossoutSticky = value;
	}

	public static boolean isShowPropDialogCrossout() {
		return showPropDialogCrossout;
	}

	public static void setShowPropDialogCrossout(boolean value) {
		showPropDialogCrossout = value;
	}

	public static boolean isSetContentsFromTextCrossout() {
		return contentsFromTextCrossout;
	}

	public static void setContentsFromTextCrossout(boolean value) {
		contentsFromTextCrossout = value;
	}

	public static Color getDefaultSquigglyColor() {
		return defaultSquigglyColor;
	}

	public static void setDefaultSquigglyColor(Color value) {
		defaultSquigglyColor = value;
	}

	/**
	 * Transparency of the squiggly tool alone; underline has its own field, though both start at
	 * 0.
	 */
	public static int getDefaultSquigglyTransparency() {
		return defaultSquigglyTransparency;
	}

	public static void setDefaultSquigglyTransparency(int value) {
		defaultSquigglyTransparency = value;
	}

	public static boolean isSquigglySticky() {
		return squigglySticky;
	}

	public static void setSquigglySticky(boolean value) {
		squigglySticky = value;
	}

	public static boolean isShowPropDialogSquiggly() {
		return showPropDialogSquiggly;
	}

	public static void setShowPropDialogSquiggly(boolean value) {
		showPropDialogSquiggly = value;
	}

	public static boolean isSetContentsFromTextSquiggly() {
		return contentsFromTextSquiggly;
	}

	public static void setContentsFromTextSquiggly(boolean value) {
		contentsFromTextSquiggly = value;
	}

	public static Color getDefaultReplacementColor() {
		return defaultReplacementColor;
	}

	/**
	 * A null colour is stored here and returned by getDefaultReplacementColor as is.
	 */
	public static void setDefaultReplacementColor(Color value) {
		defaultReplacementColor = value;
	}

	public static int getDefaultReplacementTransparency() {
		return defaultReplacementTransparency;
	}

	public static void setDefaultReplacementTransparency(int value) {
		defaultReplacementTransparency = value;
	}

	public static boolean isReplacementSticky() {
		return replacementSticky;
	}

	public static void setReplacementSticky(boolean value) {
		replacementSticky = value;
	}

	public static boolean isShowPropDialogReplacement() {
		return showPropDialogReplacement;
	}

	/**
	 * Each tool has its own dialog flag, and all five start false.
	 */
	public static void setShowPropDialogReplacement(boolean value) {
		showPropDialogReplacement = value;
	}

	public static boolean isSetContentsFromTextReplacement() {
		return contentsFromTextReplacement;
	}

	public static void setContentsFromTextReplacement(boolean value) {
		contentsFromTextReplacement = value;
	}
}
