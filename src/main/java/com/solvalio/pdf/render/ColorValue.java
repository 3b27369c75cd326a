package com.solvalio.pdf.render;

import java.awt.Color;

/**
 * A device colour: red, green and blue, each 0..1, and an opacity.
 */
public class ColorValue {
	public static final ColorValue DEFAULT = new ColorValue(0f, 0f, 0f);

	private final float red;
	private final float green;
	private final float blue;
	private final float alpha;

	public ColorValue(float red, float green, float blue) {
		this(red, green, blue, 1f);
	}

	public ColorValue(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * @param rgb 0xRRGGBB (any alpha byte is taken as opacity only when it is not 0)
	 */
	public ColorValue(int rgb) {
		this(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f,
				(rgb >>> 24) == 0 ? 1f : (rgb >>> 24) / 255f);
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}

	public float[] getComponents() {
		return new float[] { red, green, blue };
	}

	/**
	 * @return 0xAARRGGBB
	 */
	public int getRGB() {
		return toColor().getRGB();
	}

	public Color toColor() {
		return new Color(clamp(red), clamp(green), clamp(blue), clamp(alpha));
	}

	private static float clamp(float v) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}
}
