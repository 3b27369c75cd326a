/*
 * All state is static, so it is shared by every caller in the JVM, and a change shows in every
 * later read of these getters.
 */
package com.solvalio.pdf;

import java.awt.RenderingHints;

/**
 * Process-wide rendering settings: whether comments are drawn, whether images are smoothed when
 * scaled down, and the Java2D hints used for pages.
 */
public class PDFRenderHints {

	private static boolean renderComments = true;
	private static boolean imageSmoothReduction = false;
	private static RenderingHints renderingHints;

	static {
		// The default hints favour quality: antialiasing for shapes and text, quality rendering,
		// fractional metrics and pure strokes.
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	}

	public static boolean isRenderComments() {
		return renderComments;
	}

	/**
	 * Reads the same field as isRenderComments, so both names always give the same value.
	 */
	public static boolean getRenderComments() {
		return renderComments;
	}

	public static void setRenderComments(boolean render) {
		renderComments = render;
	}

	public static boolean isImageSmoothReduction() {
		return imageSmoothReduction;
	}

	public static boolean getImageSmoothReduction() {
		return imageSmoothReduction;
	}

	public static void setImageSmoothReduction(boolean smooth) {
		imageSmoothReduction = smooth;
	}

	/**
	 * Returns the stored object itself, so changes a caller makes to it alter the shared settings.
	 */
	public static RenderingHints getRenderingHints() {
		return renderingHints;
	}

	/**
	 * Replaces the whole set, defaults included; a null argument is stored as given.
	 */
	public static void setRenderingHints(RenderingHints hints) {
		renderingHints = hints;
	}
}
