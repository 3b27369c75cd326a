/*
 * Shows a sound annotation as a widget that plays its sound where other widgets would open a
 * popup. The sound dialog is created on first use, owned by the window holding the widget, and
 * then kept for later play and stop calls. Tooltip text is read back from the "ToolTipText" client
 * property.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/** 
 * Creates a Sound Annotation Widget
 */
public class SoundWidget extends WidgetComponent {
	SoundDialog soundDialog = null;
	
	/**
	 * See Annotation Widget.
	 * @param annot
	 * @param pictureToPageRatio
	 */
	public SoundWidget(SoundAnnotation annot, Point2D pictureToPageRatio, IPDFActionHandler annotationHandler) {
		super(annot, pictureToPageRatio, annotationHandler);
		updateBounds();
		
		addMouseListener(this);
		
		// JComponent stores tooltip text under the "ToolTipText" client property, so
		// getToolTipText returns null here until a tooltip is set.
		setToolTipText(null);
	}
	
	/**
	 * Plays the sound instead of showing a popup.
	 * @param x
	 * @param y
	 */
	public void showPopup(int x, int y) {
		playSound();
	}
	
	public void playSound() {
		try {
			// Any Throwable, including errors from the audio system, is printed and not rethrown,
			// so playback failures never reach the caller.
			getSoundDialog().play();
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void stopSound() {
		try {
			getSoundDialog().stop();
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public SoundDialog getSoundDialog(){
		if(soundDialog == null){
			SoundAnnotation sa = (SoundAnnotation)annotation;
			// Created lazily so the owner is the window that holds the widget when sound is first
			// needed.
			soundDialog = new SoundDialog(SwingUtilities.windowForComponent(this), sa, Messages.BUNDLE.getString("Sound")); //$NON-NLS-1$
		}
		
		return soundDialog;
	}
	
	/**
	 * Retrieve the tooltip for the component from the "ToolTipText" client property.
	 * @return - The tooltip stored in the client property.
	 */
	public String getToolTipText () {
		return (String)getClientProperty("ToolTipText");
	}
	
	
	

	public AudioPlayer getSoundPlayer() {
		return getSoundDialog().getPlayer();
	}
}
