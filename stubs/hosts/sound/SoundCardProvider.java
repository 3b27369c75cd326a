/*
 * Stand-in for the sound card host: a javax.sound.sampled mixer provider (registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider) that offers one mixer, SoundCard, with
 * a microphone and a speaker, so that recording and playback run on a machine without audio
 * hardware.
 */
package hosts.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardProvider extends MixerProvider {
	private static final SoundCard CARD = new SoundCard();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { CARD.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(CARD.getMixerInfo()))
			return CARD;
		throw new IllegalArgumentException("Mixer not supported: " + info);
	}
}
