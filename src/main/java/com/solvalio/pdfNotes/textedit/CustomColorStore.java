/*
 * Holds a fixed 8-by-5 palette of standard colors, built once when the class loads, and one shared
 * mutable Vector used as a registry of custom colors. Both live in static fields, and the getters
 * return the objects themselves. Every caller therefore reads and changes the same palette array
 * and the same registry list.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.Color;
import java.util.Vector;

/**
 * Shared store of the standard color palette and of a registry of custom
 * colors.
 */
public class CustomColorStore {
	/**
	 * Standard colors, indexed by column and row.
	 */
	private static final Color[][] colors = new Color[8][5];
	static {
		// Runs in the static initializer, so the array is filled before any caller can reach it
		// through getColors.
		initColors();
	}

	/**
	 * Shared registry of custom colors.
	 */
	private static Vector registry = new Vector<Object>();

	/**
	 * Fills all 40 cells: the first index is the column (0 to 7) and the second is the row (0 to
	 * 4), so each row is a set of eight colors.
	 */
	private static void initColors() {
		// first set of colors
		colors[0][0] = new Color(0, 0, 0);
		colors[1][0] = new Color(170, 64, 0);
		colors[2][0] = new Color(64, 64, 0);
		colors[3][0] = new Color(0, 64, 0);
		colors[4][0] = new Color(0, 64, 85);
		colors[5][0] = new Color(0, 0, 128);
		colors[6][0] = new Color(64, 64, 170);
		colors[7][0] = new Color(64, 64, 64);

		// second set of colors
		colors[0][1] = new Color(128, 0, 0);
		colors[1][1] = new Color(255, 85, 0);
		colors[2][1] = new Color(128, 128, 0);
		colors[3][1] = new Color(0, 170, 0);
		colors[4][1] = new Color(0, 128, 128);
		colors[5][1] = new Color(0, 0, 255);
		colors[6][1] = new Color(85, 85, 170);
		colors[7][1] = new Color(128, 128, 128);

		// third set of colors
		colors[0][2] = new Color(255, 0, 0);
		colors[1][2] = new Color(255, 170, 0);
		colors[2][2] = new Color(170, 191, 0);
		colors[3][2] = new Color(64, 170, 85);
		colors[4][2] = new Color(64, 191, 191);
		colors[5][2] = new Color(64, 85, 255);
		colors[6][2] = new Color(128, 0, 128);
		colors[7][2] = new Color(170, 170, 170);

		// fourth set of colors
		colors[0][3] = new Color(255, 0, 255);
		colors[1][3] = new Color(255, 191, 0);
		colors[2][3] = new Color(255, 255, 0);
		colors[3][3] = new Color(0, 255, 0);
		colors[4][3] = new Color(0, 255, 255);
		colors[5][3] = new Color(0, 191, 255);
		colors[6][3] = new Color(170, 64, 85);
		colors[7][3] = new Color(191, 191, 191);

		// fifth set of colors
		colors[0][4] = new Color(255, 170, 191);
		colors[1][4] = new Color(255, 191, 170);
		colors[2][4] = new Color(255, 255, 170);
		colors[3][4] = new Color(191, 255, 191);
		colors[4][4] = new Color(191, 255, 255);
		colors[5][4] = new Color(170, 191, 255);
		colors[6][4] = new Color(191, 170, 255);
		colors[7][4] = new Color(255, 255, 255);
	}

	/**
	 * Returns the live array, not a copy, so writing a cell changes the palette for every caller.
	 */
	public static Color[][] getColors() {
		return colors;
	}

	/**
	 * Returns the shared raw-typed Vector itself, so entries added or removed by one caller are
	 * seen by all others.
	 */
	public static Vector getRegistry() {
		return registry;
	}

}
