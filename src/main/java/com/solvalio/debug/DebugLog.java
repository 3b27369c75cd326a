/*
 * Logging and licence state shared by every product of the suite.
 *
 * Messages go to the "com.solvalio" logger: at FINE normally, at INFO/WARNING when debugging is on
 * (system property "solvalio.debug"). The licence state starts in demo mode and leaves it only
 * when a registration key carries a valid vendor signature for the product.
 */
package com.solvalio.debug;

import java.applet.Applet;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLog {
	private static final Logger LOGGER = Logger.getLogger("com.solvalio"); //$NON-NLS-1$

	/** Public half of the vendor's key signing key (EC P-256, X.509). */
	private static final String VENDOR_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEG74OvtNF8ND6INbZIqBa99lQy4lHIjVkEe7Ux3hupIRKNkh+KEl0KI8q5E1fZpy/juJxEZwam2OLv5Ogi1xbCg=="; //$NON-NLS-1$

	private static boolean licensed;
	private static int flags;
	private static String licensee;

	// ---------------------------------------------------------------- logging

	public static boolean isDebug() {
		return Boolean.getBoolean("solvalio.debug"); //$NON-NLS-1$
	}

	public static boolean isDebugEnabled() {
		return isDebug();
	}

	public static boolean isEnabled() {
		return isDebug();
	}

	public static boolean isLoggingEnabled() {
		return isDebug();
	}

	/** True when page content streams are to be dumped while they are parsed. */
	public static boolean isContentDebug() {
		return Boolean.getBoolean("solvalio.debug.content"); //$NON-NLS-1$
	}

	/** True unless the OCR feature is switched off with -Dsolvalio.ocr=false. */
	public static boolean isOcrEnabled() {
		return !"false".equalsIgnoreCase(System.getProperty("solvalio.ocr")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void log(Object o) {
		if (o instanceof Throwable) {
			logException((Throwable) o);
		} else {
			logMessage(String.valueOf(o));
		}
	}

	public static void log(Throwable t) {
		logException(t);
	}

	public static void logMessage(String message) {
		LOGGER.log(isDebug() ? Level.INFO : Level.FINE, message);
	}

	public static void warn(String message) {
		LOGGER.log(isDebug() ? Level.WARNING : Level.FINE, message);
	}

	public static void logError(Throwable t) {
		logException(t);
	}

	public static void logException(Throwable t) {
		if (t == null) {
			return;
		}
		LOGGER.log(isDebug() ? Level.WARNING : Level.FINE, String.valueOf(t), t);
	}

	// ---------------------------------------------------------------- licence state

	public static boolean isDemo() {
		return !licensed;
	}

	public static boolean isDemoVersion() {
		return isDemo();
	}

	/** True while the evaluation watermark is to be drawn. */
	public static boolean isEvaluation() {
		return isDemo();
	}

	/** True when a valid registration key is active. */
	public static boolean isActive() {
		return licensed;
	}

	/** Option bits of the active key; 0 without one. */
	public static int getFlags() {
		return licensed ? flags : 0;
	}

	/** The host the active key is registered for; null without a key or for a key valid on any host. */
	public static String getLicensee() {
		return licensed ? licensee : null;
	}

	/** The licence level of the active key (bits 16 to 23 of its flags); 0 without a key. */
	public static int getLevel() {
		return (getFlags() >> 16) & 0xff;
	}

	/** Keys carry no end date, so an active key never expires. */
	public static boolean isExpired() {
		return false;
	}

	public static boolean checkKey(String key, byte productId) {
		return register(key, productId, null);
	}

	public static boolean setKey(String key, byte productId) {
		return checkKey(key, productId);
	}

	public static boolean validate(String key, byte productId) {
		return checkKey(key, productId);
	}

	public static boolean isLicenseValid(String key, byte productId) {
		return checkKey(key, productId);
	}

	/** Key check for a product run inside an applet: the key is also bound to the page's host. */
	public static boolean verifyLicense(String key, byte productId, Applet applet) {
		return register(key, productId, getHost(applet));
	}

	public static boolean setAppletKey(String key, byte productId, Applet applet) {
		return verifyLicense(key, productId, applet);
	}

	public static boolean validateApplet(String key, byte productId, Applet applet) {
		return verifyLicense(key, productId, applet);
	}

	private static String getHost(Applet applet) {
		try {
			URL base = applet != null ? applet.getDocumentBase() : null;
			return base != null ? base.getHost() : null;
		} catch (RuntimeException e) {
			// no applet context
			return null;
		}
	}

	private static synchronized boolean register(String key, byte productId, String host) {
		int keyFlags = verify(key, productId, host);
		if (keyFlags < 0) {
			return false;
		}
		licensed = true;
		flags = keyFlags;
		String bound = key.trim().split("-", 4)[2]; //$NON-NLS-1$
		licensee = "*".equals(bound) ? null : bound; //$NON-NLS-1$
		return true;
	}

	/**
	 * A key reads "product-flags-host-signature": product id and option flags in hex, the host the
	 * key is bound to ("*" for any), and the Base64 vendor signature (SHA256withECDSA) of the first
	 * three parts. Returns the flags of a valid key, -1 otherwise.
	 */
	static int verify(String key, byte productId, String host) {
		if (key == null) {
			return -1;
		}
		String[] parts = key.trim().split("-", 4); //$NON-NLS-1$
		if (parts.length != 4) {
			return -1;
		}
		try {
			if (Integer.parseInt(parts[0], 16) != (productId & 0xff)) {
				return -1;
			}
			int keyFlags = Integer.parseInt(parts[1], 16);
			if (!"*".equals(parts[2]) && (host == null || !parts[2].equalsIgnoreCase(host))) { //$NON-NLS-1$
				return -1;
			}
			PublicKey vendor = KeyFactory.getInstance("EC") //$NON-NLS-1$
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY)));
			Signature sig = Signature.getInstance("SHA256withECDSA"); //$NON-NLS-1$
			sig.initVerify(vendor);
			sig.update((parts[0] + '-' + parts[1] + '-' + parts[2]).getBytes(StandardCharsets.US_ASCII));
			return sig.verify(Base64.getDecoder().decode(parts[3])) ? keyFlags : -1;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}
}
