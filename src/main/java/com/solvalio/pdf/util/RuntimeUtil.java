/*
 * Facts about the platform the suite runs on, and the hand-off of URLs and files to the desktop's
 * browser and file launcher.
 */
package com.solvalio.pdf.util;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class RuntimeUtil {
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$

	public static boolean isMac() {
		return OS_NAME.startsWith("mac"); //$NON-NLS-1$
	}

	public static boolean isMacOs() {
		return isMac();
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows"); //$NON-NLS-1$
	}

	/** The Java feature version, e.g. 17. */
	public static int getJavaVersion() {
		return Runtime.version().feature();
	}

	public static String getUserName() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}

	/** Whether the watermark is written inside a marked-content sequence; off with -Dsolvalio.markedContent=false. */
	public static boolean useMarkedContent() {
		return !"false".equalsIgnoreCase(System.getProperty("solvalio.markedContent")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Tree lines take the look and feel's foreground colour on the Mac. */
	public static boolean useForegroundLineColor() {
		return isMac();
	}

	/** Whether 1-bit images are printed at their full resolution; on with -Dsolvalio.fullResolutionPrinting=true. */
	public static boolean useFullResolutionPrinting() {
		return Boolean.getBoolean("solvalio.fullResolutionPrinting"); //$NON-NLS-1$
	}

	/** True when the cross-platform look and feel is installed. */
	public static boolean isDefaultLayoutPlatform() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		return laf != null && laf.getClass().getName().equals(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	/** True when the platform's own look and feel is installed. */
	public static boolean isNativeLayoutPlatform() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		return laf != null && laf.isNativeLookAndFeel();
	}

	/** Popup menus need a listener that closes them cleanly everywhere but on Windows. */
	public static boolean needsPopupMenuHandler() {
		return !isWindows();
	}

	/**
	 * Drops are accepted before their file types are known where the data can't be read while
	 * dragging (outside Windows and the Mac).
	 */
	public static boolean allowsUncheckedDrop() {
		return !isWindows() && !isMac();
	}

	/**
	 * Opens the URL in the desktop's browser.
	 */
	public static void openURL(String url) throws IOException, URISyntaxException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser available to open " + url); //$NON-NLS-1$
		}
		Desktop.getDesktop().browse(new URI(url));
	}

	public static void openURLWithParent(String url, Component parent) throws IOException, URISyntaxException {
		openURL(url);
	}

	/**
	 * Opens the file with the application the desktop associates with it.
	 */
	public static void launchFile(File file, Component parent) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			throw new IOException("No application available to open " + file.getPath()); //$NON-NLS-1$
		}
		Desktop.getDesktop().open(file);
	}
}
