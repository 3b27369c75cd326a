/*
 * Loads icons and cursor images from the class path. A missing image gives null (icons) or the
 * default cursor, so no screen fails for want of a resource.
 */
package com.solvalio.pdf.util;

import com.solvalio.debug.DebugLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class IconLoader {

	/**
	 * Returns the icon at the given class-path location, or null when there is none.
	 */
	public static ImageIcon getIcon(String path) {
		URL url = path == null ? null : IconLoader.class.getResource(path);
		if (url == null) {
			DebugLog.warn("Image not found: " + path); //$NON-NLS-1$
			return null;
		}
		return new ImageIcon(url);
	}

	public static ImageIcon load(String path) {
		return getIcon(path);
	}

	public static ImageIcon loadIcon(String path) {
		return getIcon(path);
	}

	/**
	 * Makes a cursor of the image at the given class-path location with the given hot spot.
	 * Falls back to the default cursor when the image or a custom cursor can't be had.
	 */
	public static Cursor createCursor(String path, Point hotSpot) {
		ImageIcon icon = getIcon(path);
		if (icon != null) {
			try {
				Image image = icon.getImage();
				return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, path);
			} catch (Exception e) {
				// headless, or the platform has no custom cursors
				DebugLog.logException(e);
			}
		}
		return Cursor.getDefaultCursor();
	}

	public static Cursor loadCursor(String path, Point hotSpot) {
		return createCursor(path, hotSpot);
	}
}
