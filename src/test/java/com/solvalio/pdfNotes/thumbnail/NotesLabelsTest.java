/*
 * Checks the notes resource texts: two keys map to readable phrases, the text selection menu's
 * strike-out item has its label, and each listed message key translates to more than the key
 * itself.
 */
package com.solvalio.pdfNotes.thumbnail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfNotes.contextmenus.TextSelectionContextMenuNotes;

/** The notes bean's texts read as words, and its messages say what their dialog asks. */
class NotesLabelsTest {

	@Test
	void labelsAreWordsAndMessagesSayWhatTheyAsk() {
		assertEquals("Error opening digital ID", Resources.translator.getString("ErroropeningdigitalID"));
		assertEquals("Please choose a digital ID from the list", Resources.translator.getString("PleasechooseaDigitalIDfromthelist"));
		assertEquals("Strike Out", new TextSelectionContextMenuNotes().getCrossoutMenuItem().getText(), "the text selection menu's item");
		// Spaces are removed and case is ignored before comparing, so a text such as "Sign
		// Warning" for SignWarning would equal the key and fail, while a full sentence passes.
		for (String key : new String[] { "DemoVersionSaveWarning", "CalibrateMeasureToolMessage", "DeleteAnnotsPageWarning", "DeletePagesWarning",
				"FlattenCommentsPageWarning", "SignWarning", "SignatureSaveWarning", "transparencywarning", "ConfirmSignClear", "NoDeleteAllPages" })
			assertNotEquals(key.toLowerCase(), Resources.translator.getString(key).replace(" ", "").toLowerCase(), key);
	}
}
