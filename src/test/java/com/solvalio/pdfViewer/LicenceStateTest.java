/*
 * Checks that invented licence keys are refused by PDFViewerBean and PDFNotesBean, including the
 * applet form with a null second argument, and that both beans' version strings still say Demo.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdfNotes.PDFNotesBean;

import org.junit.jupiter.api.Test;

class LicenceStateTest {

	@Test
	void madeUpKeysFailAndTheBeansSayDemo() {
		assertFalse(PDFViewerBean.setKey("1234-5678-9ABC-DEF0"));
		assertFalse(PDFViewerBean.setAppletKey("17-0-*-AAAA", null));
		assertFalse(PDFNotesBean.setKey("1234-5678-9ABC-DEF0"));
		assertTrue(PDFViewerBean.getVersion().contains("Demo"));
		assertTrue(PDFNotesBean.getVersion().contains("Demo"));
	}
}
