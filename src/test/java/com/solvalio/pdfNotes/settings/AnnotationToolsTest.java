/*
 * Checks that the static tool defaults in AnnotationTools and the per-tool classes pass through
 * toXMLString and setFromXML unchanged, and how setFromXML treats a partial document. The current
 * defaults are captured as XML when each test instance is created. After each test they are
 * written back and the custom colour registry is cleared, so static changes do not leak between
 * tests.
 */
package com.solvalio.pdfNotes.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solvalio.pdfNotes.textedit.CustomColorStore;

class AnnotationToolsTest {
	/**
	 * JUnit creates a new instance for each test method, so this holds the settings as they were
	 * before that test.
	 */
	private final String defaults = AnnotationTools.toXMLString();

	@AfterEach
	void restoreDefaults() {
		CustomColorStore.getRegistry().clear();
		AnnotationTools.setFromXML(defaults);
	}

	@Test
	void toolDefaultsSurviveSavingAndLoadingAsXml() {
		AnnotationTools.setDefaultAuthor("Reviewer");
		AnnotationTools.setDeleteEnabled(false);
		SquareTool.setDefaultBorderColor(new Color(10, 20, 30));
		// A null fill is part of the round trip: loading must restore "no fill" and not a colour.
		SquareTool.setDefaultFillColor(null);
		SquareTool.setDefaultBorderWidth2D(2.5);
		SquareTool.setToolSticky(true);
		ArrowTool.setDefaultLineStartStyle("Circle");
		FreeTextTool.setDefaultFont("Serif", Font.BOLD, 14);
		DistanceTool.setDefaultScaleDisplayUnits("cm");
		PencilTool.setTimerDelay(750);
		TextMarkupTools.setDefaultHighlightColor(Color.green);
		StickyNoteTool.setDefaultInitiallyOpen(true);
		CustomColorStore.getRegistry().add(new Color(1, 2, 3));

		String xml = AnnotationTools.toXMLString();

		// Change everything, then load the saved text back.
		AnnotationTools.setDefaultAuthor("Someone else");
		AnnotationTools.setDeleteEnabled(true);
		SquareTool.setDefaultBorderColor(Color.blue);
		SquareTool.setDefaultFillColor(Color.blue);
		SquareTool.setDefaultBorderWidth2D(9);
		SquareTool.setToolSticky(false);
		ArrowTool.setDefaultLineStartStyle("None");
		FreeTextTool.setDefaultFont("Monospaced", Font.PLAIN, 8);
		DistanceTool.setDefaultScaleDisplayUnits("mm");
		PencilTool.setTimerDelay(1);
		TextMarkupTools.setDefaultHighlightColor(Color.yellow);
		StickyNoteTool.setDefaultInitiallyOpen(false);
		CustomColorStore.getRegistry().clear();

		AnnotationTools.setFromXML(xml);

		assertEquals("Reviewer", AnnotationTools.getDefaultAuthor());
		assertFalse(AnnotationTools.isDeleteEnabled());
		assertEquals(new Color(10, 20, 30), SquareTool.getDefaultBorderColor());
		assertNull(SquareTool.getDefaultFillColor());
		assertEquals(2.5, SquareTool.getDefaultBorderWidth2D());
		assertTrue(SquareTool.isToolSticky());
		assertEquals("Circle", ArrowTool.getDefaultLineStartStyle());
		assertEquals("Serif", FreeTextTool.getDefaultFont().getName());
		assertEquals(Font.BOLD, FreeTextTool.getDefaultFont().getStyle());
		assertEquals(14, FreeTextTool.getDefaultFont().getSize());
		assertEquals("cm", DistanceTool.getDefaultScaleDisplayUnits());
		assertEquals(750, PencilTool.getTimerDelay());
		assertEquals(Color.green, TextMarkupTools.getDefaultHighlightColor());
		assertTrue(StickyNoteTool.isDefaultInitiallyOpen());
		assertEquals(1, CustomColorStore.getRegistry().size());
		assertEquals(new Color(1, 2, 3), CustomColorStore.getRegistry().get(0));
	}

	@Test
	void turningOffTheDialogOfTextInsertAndAreaHighlightSurvivesSavingAndLoading() {
		CaretTool.setShowPropDialog(false);
		AreaHighlightTool.setShowPropDialog(false);
		String xml = AnnotationTools.toXMLString();
		CaretTool.setShowPropDialog(true);
		AreaHighlightTool.setShowPropDialog(true);

		AnnotationTools.setFromXML(xml);

		assertFalse(CaretTool.isShowPropDialog(), "text insert");
		assertFalse(AreaHighlightTool.isShowPropDialog(), "area highlight");
	}

	@Test
	void aPartialFileKeepsAbsentToolsAndTurnsAbsentSwitchesOn() {
		AnnotationTools.setDeleteEnabled(false);
		AnnotationTools.setReviewEnabled(false);
		SquareTool.setDefaultBorderWidth2D(3);
		LineTool.setDefaultBorderWidth2D(4);

		// Only ReviewEnabled and a Line node are given: DeleteEnabled, which is absent, turns back
		// on, Square keeps 3, and Line takes 1.5.
		AnnotationTools.setFromXML("<ToolDefaults ReviewEnabled=\"false\"><Line BorderWidth=\"1.5\"/></ToolDefaults>");

		assertTrue(AnnotationTools.isDeleteEnabled());
		assertFalse(AnnotationTools.isReviewEnabled());
		assertEquals(3, SquareTool.getDefaultBorderWidth2D());
		assertEquals(1.5, LineTool.getDefaultBorderWidth2D());
		// A line node without colours gives the fixed black border and no fill.
		assertEquals(Color.black, LineTool.getDefaultBorderColor());
		assertNull(LineTool.getDefaultFillColor());
	}
}
