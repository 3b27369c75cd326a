/*
 * Checks message lookup: a known key gives the bundle text through both translator and getString,
 * an unknown key comes back unchanged from both bundle and translator, and a null key gives null.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void knownKeysComeFromTheBundleAndMissingKeysFallBackToTheKey() {
		assertEquals("Add signature field", Messages.translator.getString("AddSignatureField"));
		assertEquals("Add signature field", Messages.getString("AddSignatureField"));
		assertEquals("NoSuchMessageKey", Messages.bundle.getMessage("NoSuchMessageKey"));
		assertEquals("NoSuchMessageKey", Messages.translator.translate("NoSuchMessageKey"));
		assertNull(Messages.getString(null));
	}
}
