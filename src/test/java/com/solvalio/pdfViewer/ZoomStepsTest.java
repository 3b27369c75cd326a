/*
 * Builds a viewer bean on the Swing event thread and clicks its zoom-in and zoom-out toolbar
 * buttons. Each click should move the 2D scale to the neighbouring entry of a fixed zoom list,
 * stay put at the top entry, and snap a scale between entries down to the next entry.
 */
package com.solvalio.pdfViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ZoomStepsTest {

	@Test
	void zoomButtonsStepThroughTheZoomList() throws Exception {
		// invokeAndWait runs the body on the event dispatch thread and rethrows a failed assertion
		// wrapped in InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			PDFViewerBean viewer = new PDFViewerBean();
			viewer.setScale2D(100);
			viewer.getToolbar().getjbMagMore().doClick();
			assertEquals(125, viewer.getScale2D(), 0.01);
			viewer.getToolbar().getjbMagLess().doClick();
			viewer.getToolbar().getjbMagLess().doClick();
			assertEquals(75, viewer.getScale2D(), 0.01);
			viewer.setScale2D(6400);
			viewer.getToolbar().getjbMagMore().doClick();
			assertEquals(6400, viewer.getScale2D(), 0.01, "no step beyond the largest zoom");
			// 130 is not in the list, so one step down lands on 125, not on the entry below 125.
			viewer.setScale2D(130);
			viewer.getToolbar().getjbMagLess().doClick();
			assertEquals(125, viewer.getScale2D(), 0.01, "a zoom between steps goes to the next step down");
		});
	}
}
