/*
 * Shows the properties dialog for a sound annotation and saves its color. If the annotation holds
 * no audio yet, the recorder runs first, and cancelling there ends the call before any dialog
 * exists. The dialog shows a text summary of the audio format and a length computed from the byte
 * count. Its Ok and Cancel buttons route back to actionPerformed, which applies a changed color
 * through AnnotationPropertyChange and sets the result the show call returns.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.settings.SoundTool;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.sound.sampled.SourceDataLine;

public class SoundPropertiesController implements ActionListener {
	protected SoundPropertiesDialog dialog;
	protected SoundAnnotation annotation;
	protected SourceDataLine outputLine = null;

	protected static final String CANCEL_COMMAND = "Cancel";
	protected static final String SAVE_COMMAND = "Save";
	
	protected static final DecimalFormat SECONDS_FORMAT = new DecimalFormat("0.00");
	/**
	 * Icon resource paths, also used by SoundRecorderDialog for its play and record buttons.
	 */
	public final static String PLAY_ICON = "/images/play16.png"; //$NON-NLS-1$
	public final static String RECORD_ICON = "/images/record16.png"; //$NON-NLS-1$
	public final static String STOP_ICON = "/images/stop16.png"; //$NON-NLS-1$

	private int result = -1;
	private PDFViewerBean viewer = null;
	private int pageIndex = 0;
	private boolean recordUndo = false;

	public int showSoundDialog(Window dlgParent, PDFViewerBean viewer2, int pageIndex2, boolean recordUndo, SoundAnnotation soundAnnotation, String title,
			boolean isEditable) {
		annotation = soundAnnotation;
		
		// Null or zero-length content sends the user to the recorder first, and a -1 from it
		// aborts the call.
		if ((annotation.getContent() == null || annotation.getContent().length == 0) && (AudioRecorder.showDialog(dlgParent, annotation, isEditable) == -1)) {
			return -1;
		}

		dialog = SoundPropertiesDialog.create(dlgParent, annotation);
		dialog.setTitle(title);
		dialog.setLocationRelativeTo(dlgParent);
		
		viewer = viewer2;
		pageIndex = pageIndex2;
		this.recordUndo = recordUndo;

		// With no color on the annotation, the chooser starts at yellow.
		if (annotation.getColor() == null)
			dialog.getColorChooser().setColor(Color.yellow);
		else
			dialog.getColorChooser().setColor(soundAnnotation.getColor());

		dialog.getTextArea().setText(describeSound());

		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		dialog.getOkButton().setActionCommand(SAVE_COMMAND);
		dialog.getOkButton().addActionListener(this);

		dialog.setVisible(true);

		// The dialog reference is dropped once setVisible returns.
		dialog = null;
		
		return result;
	}

	protected String describeSound() {
		// Without a format or content, the summary is a fixed placeholder instead of numbers.
		if (annotation.getFormat() == null || annotation.getContent() == null)
			return "<No Sound>";

		return "Sample Rate:   " + annotation.getFormat().getSampleRate() + " Khz\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"Sample Size:   " + annotation.getFormat().getSampleSizeInBits() + " bits\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"Channels:      " + annotation.getFormat().getChannels() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"Encoding:      " + annotation.getFormat().getEncoding() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"Length:        " + SECONDS_FORMAT.format(getDurationSeconds()) + " seconds."; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public double getDurationSeconds() {
		if ((annotation.getContent() == null) || (annotation.getFormat() == null) )
			return 0;

		// Bytes times 8 give bits, which are divided by bits per sample, sample rate and channels.
		// For 88200 bytes of 16-bit mono at 22050: 705600 / 16 = 44100 samples, and / 22050 = 2.0
		// seconds, shown as 2.00.
		return (double) annotation.getContent().length * 8.0 / (double) annotation.getFormat().getSampleSizeInBits()
				/ (double) annotation.getFormat().getSampleRate() / (double) annotation.getFormat().getChannels();
	}


	public void actionPerformed(ActionEvent ae) {

		if (ae.getActionCommand() == SAVE_COMMAND) {
			HashMap<String, Object> propChanges = new HashMap<String, Object>();
			
			// Only a changed color goes into the map, under the OuterColor key.
			if (!dialog.getColorChooser().getColor().equals(annotation.getColor()))
				propChanges.put("OuterColor", dialog.getColorChooser().getColor());
			
			if (propChanges.size() != 0) {
				// Apply changes
				AnnotationPropertyChange clc = new AnnotationPropertyChange(annotation, viewer, pageIndex, recordUndo, propChanges);
				clc.undo();
				
				if (viewer instanceof PDFNotesBean && recordUndo)
					((AnnotationUndoManager)((PDFNotesBean) viewer).getUndoManager()).recordChange(clc);
			}
			
			// The chosen color becomes the tool default on every save, even when it matched the
			// annotation.
			SoundTool.setDefaultColor(dialog.getColorChooser().getColor());
			
			result = 0;
			dialog.dispose();
		} else if (ae.getActionCommand() == CANCEL_COMMAND) {
			result = -1;
			dialog.dispose();
		}

	}

	public void stopPlayback() {
		dialog.getAppearanceView().refreshPreview();
	}

}
