/*
 * Stand-in sound device, not part of the game: a Java Sound mixer provider whose one mixer offers a
 * SourceDataLine that takes PCM and discards it at the pace of its format. With it on the class
 * path, machines without a sound card can open Java's software synthesizer, so MicroEmulator's
 * MIDI players realize, start and stop as on a phone.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Supplies one mixer whose only line type is SourceDataLine; getMixer accepts only the same INFO
 * instance, each getMixer call returns a new SilentMixer, and each getLine call returns a new
 * DiscardingLine, which counts written frames and sleeps for their playing time instead of
 * sounding them.
 */
public class SilentAudioOutput extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent output", "stand-in", "Discards all sound", "1.0") {
	};
	static final Line.Info LINE = new Line.Info(SourceDataLine.class);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException("not this provider's mixer");
		}
		return new SilentMixer();
	}

	/** Lines and mixer share the plain Line members. */
	static class SilentLine implements Line {
		boolean open;

		public Line.Info getLineInfo() {
			return LINE;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no controls");
		}

		/**
		 * Listeners are dropped, so no open, start, stop or close LineEvents reach them, unlike
		 * Java Sound lines, which send such events.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static class SilentMixer extends SilentLine implements Mixer {
		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass().isAssignableFrom(SourceDataLine.class);
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("only SourceDataLine: " + info);
			}
			return new DiscardingLine();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/** Accepts PCM and drops it, blocking in write for as long as the bytes would take to play. */
	static class DiscardingLine extends SilentLine implements SourceDataLine {
		AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		int bufferSize = 44100;
		boolean running;
		long frames;

		public void open(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize();
			open = true;
		}

		public void open(AudioFormat format) {
			open(format, 0);
		}

		public int write(byte[] b, int off, int len) {
			int frameCount = len / format.getFrameSize();
			frames += frameCount;
			try {
				Thread.sleep((long) (frameCount * 1000L / format.getFrameRate()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return len;
		}

		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		/**
		 * Always reports the whole buffer as free, whereas a real SourceDataLine reports only the
		 * bytes it can take without blocking.
		 */
		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) frames;
		}

		public long getLongFramePosition() {
			return frames;
		}

		public long getMicrosecondPosition() {
			return (long) (frames * 1000000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return new javax.sound.sampled.DataLine.Info(SourceDataLine.class, format);
		}
	}
}
