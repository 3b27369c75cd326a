/*
 * Stand-in for the sound card host (see SoundCardProvider): one mixer whose microphone
 * (TargetDataLine) yields a 440 Hz tone at the pace of real time, and whose speaker
 * (SourceDataLine) takes the samples written to it at the pace of real time and keeps them, so
 * that what was played can be read back with getPlayed().
 */
package hosts.sound;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class SoundCard implements Mixer {
	private static final int BUFFER_SIZE = 8192;
	private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "solvalio", "Microphone and speaker stand-in", "1.0") {
	};
	private static final AudioFormat[] FORMATS = formats();
	private static final DataLine.Info MIC_INFO = new DataLine.Info(TargetDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
	private static final DataLine.Info SPEAKER_INFO = new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	/**
	 * One buffer shared by every Speaker of every SoundCard, so bytes from lines playing at once
	 * end up interleaved chunk by chunk in write order.
	 */
	private static final ByteArrayOutputStream played = new ByteArrayOutputStream();

	/** PCM, 8 or 16 bits, mono or stereo, either sign and byte order, any sample rate. */
	private static AudioFormat[] formats() {
		List<AudioFormat> list = new ArrayList<>();
		for (int bits = 8; bits <= 16; bits += 8)
			for (int channels = 1; channels <= 2; channels++)
				for (int sign = 0; sign < 2; sign++)
					for (int big = 0; big < 2; big++)
						list.add(new AudioFormat(sign == 0 ? AudioFormat.Encoding.PCM_SIGNED : AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, bits,
								channels, channels * bits / 8, AudioSystem.NOT_SPECIFIED, big == 1));
		return list.toArray(new AudioFormat[0]);
	}

	/** The bytes every speaker line of this card has played since the last call, in order. */
	public static byte[] getPlayed() {
		synchronized (played) {
			byte[] b = played.toByteArray();
			played.reset();
			return b;
		}
	}

	@Override
	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SPEAKER_INFO };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { MIC_INFO };
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return SPEAKER_INFO.matches(info) || info.matches(SPEAKER_INFO) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return MIC_INFO.matches(info) || info.matches(MIC_INFO) ? getTargetLineInfo() : new Line.Info[0];
	}

	@Override
	public boolean isLineSupported(Line.Info info) {
		return info.matches(MIC_INFO) || info.matches(SPEAKER_INFO);
	}

	@Override
	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (info.matches(MIC_INFO))
			return new Microphone();
		if (info.matches(SPEAKER_INFO))
			return new Speaker();
		throw new IllegalArgumentException("Line not supported: " + info);
	}

	@Override
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	/**
	 * Open lines are not tracked, so this and getTargetLines answer empty arrays even while a line
	 * from getLine is open, where a real mixer lists its open lines.
	 */
	@Override
	public Line[] getSourceLines() {
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	@Override
	public void unsynchronize(Line[] lines) {
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	/**
	 * The card needs no opening: open and close do nothing and isOpen always answers true.
	 */
	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	/**
	 * Mixer listeners are not kept and never receive events; only the lines' own listeners do.
	 */
	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}

	/** State and timing shared by the microphone and the speaker. */
	private abstract class Base implements DataLine {
		protected AudioFormat format = new AudioFormat(11025, 16, 1, true, false);
		protected boolean open, running;
		/** Frames moved while running, and the time the current run started. */
		protected long frames, runFrames, dueAtStop;
		protected long startNanos;
		private final List<LineListener> listeners = new ArrayList<>();

		protected abstract DataLine.Info info();

		/**
		 * The requested buffer size is ignored; getBufferSize always answers 8192 bytes.
		 */
		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			open(format);
		}

		public synchronized void open(AudioFormat format) throws LineUnavailableException {
			if (format.getSampleRate() == AudioSystem.NOT_SPECIFIED || !info().isFormatSupported(format))
				throw new IllegalArgumentException("Format not supported: " + format);
			if (!open) {
				this.format = format;
				open = true;
				frames = 0;
				fire(LineEvent.Type.OPEN);
			}
		}

		@Override
		public synchronized void open() throws LineUnavailableException {
			open(format);
		}

		@Override
		public void close() {
			synchronized (this) {
				if (!open)
					return;
				stop();
				open = false;
				notifyAll();
			}
			fire(LineEvent.Type.CLOSE);
		}

		@Override
		public synchronized void start() {
			if (open && !running) {
				running = true;
				runFrames = frames;
				startNanos = System.nanoTime();
				notifyAll();
				fire(LineEvent.Type.START);
			}
		}

		@Override
		public synchronized void stop() {
			if (running) {
				dueAtStop = framesDue();
				running = false;
				notifyAll();
				fire(LineEvent.Type.STOP);
			}
		}

		/** Frames that real time allows to have moved since start(). */
		protected long framesDue() {
			if (!running)
				return dueAtStop;
			return runFrames + (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
		}

		/** Waits until real time has caught up with frame count target, or the line stopped. */
		protected void waitFor(long target) {
			while (running && framesDue() < target) {
				long ms = Math.max(1, (long) ((target - framesDue()) * 1000 / format.getFrameRate()));
				try {
					wait(Math.min(ms, 50));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		@Override
		public boolean isOpen() {
			return open;
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public boolean isActive() {
			return running;
		}

		@Override
		public AudioFormat getFormat() {
			return format;
		}

		@Override
		public int getBufferSize() {
			return BUFFER_SIZE;
		}

		@Override
		public int getFramePosition() {
			return (int) frames;
		}

		@Override
		public long getLongFramePosition() {
			return frames;
		}

		@Override
		public long getMicrosecondPosition() {
			return (long) (frames * 1e6 / format.getFrameRate());
		}

		@Override
		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		@Override
		public void drain() {
		}

		/**
		 * Speaker bytes go straight into the played buffer, so flush has nothing to discard.
		 */
		@Override
		public void flush() {
		}

		@Override
		public Line.Info getLineInfo() {
			return info();
		}

		@Override
		public Control[] getControls() {
			return new Control[0];
		}

		@Override
		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		@Override
		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("Control not supported: " + control);
		}

		@Override
		public void addLineListener(LineListener listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		@Override
		public void removeLineListener(LineListener listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		private void fire(LineEvent.Type type) {
			List<LineListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<>(listeners);
			}
			for (LineListener l : copy)
				l.update(new LineEvent(this, type, frames));
		}
	}

	/** Yields a 440 Hz sine tone at half of full scale. */
	private class Microphone extends Base implements TargetDataLine {
		@Override
		protected DataLine.Info info() {
			return MIC_INFO;
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) {
			int frameSize = format.getFrameSize();
			if (len % frameSize != 0)
				throw new IllegalArgumentException("Length is not a whole number of frames: " + len);
			if (!open)
				return -1;
			int want = len / frameSize;
			waitFor(frames + want);
			int n = (int) Math.max(0, Math.min(want, framesDue() - frames));
			for (int i = 0; i < n; i++, frames++) {
				double v = Math.sin(2 * Math.PI * 440 * frames / format.getSampleRate()) * 0.5;
				for (int c = 0; c < format.getChannels(); c++)
					off = putSample(b, off, v);
			}
			return n * frameSize;
		}

		private int putSample(byte[] b, int off, double v) {
			boolean signed = AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding());
			if (format.getSampleSizeInBits() == 8) {
				int s = (int) (v * 127);
				b[off++] = (byte) (signed ? s : s + 128);
				return off;
			}
			int s = (int) (v * 32767) + (signed ? 0 : 32768);
			byte hi = (byte) (s >> 8), lo = (byte) s;
			b[off++] = format.isBigEndian() ? hi : lo;
			b[off++] = format.isBigEndian() ? lo : hi;
			return off;
		}

		@Override
		public int available() {
			return (int) Math.min(BUFFER_SIZE, Math.max(0, framesDue() - frames) * format.getFrameSize());
		}
	}

	/** Takes the samples written to it, at the pace of real time, and keeps them for getPlayed(). */
	private class Speaker extends Base implements SourceDataLine {
		@Override
		protected DataLine.Info info() {
			return SPEAKER_INFO;
		}

		@Override
		public synchronized int write(byte[] b, int off, int len) {
			int frameSize = format.getFrameSize();
			if (len % frameSize != 0)
				throw new IllegalArgumentException("Length is not a whole number of frames: " + len);
			int done = 0;
			// Nothing is accepted until start(): a write on a stopped line returns 0 at once,
			// whereas a real SourceDataLine takes up to a buffer's worth before it is started.
			while (open && running && done < len) {
				int n = Math.min(len - done, BUFFER_SIZE);
				waitFor(frames + n / frameSize - BUFFER_SIZE / frameSize);
				if (!running)
					break;
				synchronized (played) {
					played.write(b, off + done, n);
				}
				frames += n / frameSize;
				done += n;
			}
			return done;
		}

		@Override
		public synchronized void drain() {
			waitFor(frames);
		}

		@Override
		public int available() {
			// A full 8192 bytes whenever running and 0 when stopped, whatever is pending; a real
			// line reports its free buffer space in either state.
			return running ? BUFFER_SIZE : 0;
		}
	}
}
