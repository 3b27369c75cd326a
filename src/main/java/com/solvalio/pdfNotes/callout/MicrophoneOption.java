/*
 * Pairs a sound mixer with its Mixer.Info so it can stand as an item in a microphone combo, whose
 * displayed text comes from toString.
 */
package com.solvalio.pdfNotes.callout;

import javax.sound.sampled.Mixer;

/**
 * Class used for an entry in a microphone selection combo 
 */
public class MicrophoneOption {

	private Mixer.Info mixerInfo;
	private Mixer mixer;

	/**
	 * Constructor that takes the Mixer 
	 * and Mixer.Info objects associated with this microphone 
	 * @param mixer - Mixer associated with this object
	 * @param info - Mixer.Info associated with this object
	 */
	public MicrophoneOption(Mixer mixer, Mixer.Info info){

		// Neither argument is checked; toString copes with a null info.
		this.mixer = mixer;
		this.mixerInfo = info;
	}

	/**
	 * Return the string that should represent this microphone
	 */
	@Override
	public String toString() {

		// Without a Mixer.Info the entry shows the "<No Microphone>" placeholder, whatever the
		// mixer.
		if (mixerInfo != null) {
			return mixerInfo.getName();
		}
		else {
			return "<No Microphone>"; //$NON-NLS-1$
		}

	}

	/**
	 * Return the mixer associated with this microphone
	 * @return Mixer associated with this microphone
	 */
	public Mixer getMixer() {
		return mixer;
	}

	/**
	 * Return the Mixer.Info object associated with this microphone
	 * @return Mixer.Info associated with this microphone
	 */
	public Mixer.Info getMixerInfo() {
		return mixerInfo;
	}
}
