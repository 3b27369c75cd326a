/*
 * Checks that the seven key-setting and validating calls of DebugLog tried here all turn down keys
 * that are not validly signed, and that refusing them leaves DebugLog in its demo state.
 */
package com.solvalio.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class DebugLogTest {

	/**
	 * The demo state: demo and evaluation flags on, not active, zero flags and level, no licensee.
	 * It is checked before and after the attempts so a rejected key cannot leave part of its data
	 * behind.
	 */
	private static void assertDemo() {
		assertTrue(DebugLog.isDemo());
		assertTrue(DebugLog.isDemoVersion());
		assertTrue(DebugLog.isEvaluation());
		assertFalse(DebugLog.isActive());
		assertEquals(0, DebugLog.getFlags());
		assertEquals(null, DebugLog.getLicensee());
		assertEquals(0, DebugLog.getLevel());
	}

	@Test
	void madeUpKeysFailAndTheDemoModeHolds() {
		assertDemo();
		// Each key, from null and empty through made-up strings, is tried with five product codes,
		// and every call must return false.
		String[] keys = { null, "", "ABCD-1234-EFGH-5678", "17-ff-*-AAAA", "17-40-*-" + Base64.getEncoder().encodeToString(new byte[70]) };
		for (String key : keys) {
			for (byte product : new byte[] { 17, 18, 22, 23, 25 }) {
				assertFalse(DebugLog.setKey(key, product));
				assertFalse(DebugLog.checkKey(key, product));
				assertFalse(DebugLog.validate(key, product));
				assertFalse(DebugLog.isLicenseValid(key, product));
				assertFalse(DebugLog.verifyLicense(key, product, null));
				assertFalse(DebugLog.setAppletKey(key, product, null));
				assertFalse(DebugLog.validateApplet(key, product, null));
			}
		}
		assertDemo();
	}

	@Test
	void aKeySignedWithAnyKeyThisProjectCanMakeFails() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
		gen.initialize(new ECGenParameterSpec("secp256r1"));
		// The pair is generated on the spot for each run, so the test expects setKey to refuse a
		// key carrying its signature and the demo state to hold.
		KeyPair pair = gen.generateKeyPair();
		String payload = "17-ffff-*";
		Signature sig = Signature.getInstance("SHA256withECDSA");
		sig.initSign(pair.getPrivate());
		sig.update(payload.getBytes(StandardCharsets.US_ASCII));
		String key = payload + "-" + Base64.getEncoder().encodeToString(sig.sign());

		assertFalse(DebugLog.setKey(key, (byte) 17));
		assertDemo();
	}
}
