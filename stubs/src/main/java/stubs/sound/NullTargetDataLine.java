// Stand-in for a sound card (none on this machine): input line capturing silence in real time.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for a sound card's input line (no sound card here): while the line runs, it captures
 * frames of silence at the frame rate of its format into its buffer, from where they are read.
 * Frames not read before the buffer is full are lost, as with a card.
 */
class NullTargetDataLine extends NullDataLine implements TargetDataLine {

	/** One frame of silence in the line's format. */
	private byte[] silence;
	private int queuedFrames;
	private long framesCaptured;

	NullTargetDataLine(NullMixer mixer, DataLine.Info info, AudioFormat format) {
		super(mixer, info, format);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		synchronized (this) {
			if (open) {
				setUp(format, bufferSize);
				return;
			}
			setUp(format, bufferSize);
			silence = silentFrame(this.format);
			queuedFrames = 0;
			framesCaptured = 0;
			level = 0f;
			setClock(System.nanoTime(), 0);
		}
		opened();
	}

	private static byte[] silentFrame(AudioFormat f) {
		byte[] frame = new byte[f.getFrameSize()];
		if (AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding())) {
			// the middle of the range: 0x80 in the sample's most significant byte
			int bytes = (f.getSampleSizeInBits() + 7) / 8;
			for (int i = 0; i + bytes <= frame.length; i += bytes) {
				frame[f.isBigEndian() ? i : i + bytes - 1] = (byte) 0x80;
			}
		}
		return frame;
	}

	@Override
	void update(long now) {
		if (!running) {
			return;
		}
		long due = framesDue(now);
		long n = due - framesCaptured;
		if (n > 0) {
			framesCaptured = due;
			int max = bufferSize / format.getFrameSize();
			queuedFrames = (int) Math.min(max, queuedFrames + n);
			notifyAll();
		}
	}

	/**
	 * Reads captured frames, waiting for them while the line runs; returns early when the line is
	 * stopped, flushed or closed meanwhile, and at once with what is there when it is not running.
	 */
	public int read(byte[] b, int off, int len) {
		synchronized (this) {
			checkTransfer(b, off, len);
			int frameSize = format.getFrameSize();
			int stops = stopCount;
			int flushes = flushCount;
			int read = 0;
			int part = Math.max(1, bufferSize / frameSize / 4);
			while (read < len && open && stops == stopCount && flushes == flushCount) {
				update(System.nanoTime());
				int n = Math.min(queuedFrames, (len - read) / frameSize);
				for (int i = 0; i < n; i++) {
					System.arraycopy(silence, 0, b, off + read, frameSize);
					read += frameSize;
				}
				queuedFrames -= n;
				if (read == len || !running) {
					break;
				}
				int want = Math.min((len - read) / frameSize, part);
				if (!waitNanos(nanosFor(Math.max(1, want - queuedFrames)))) {
					break;
				}
			}
			return read;
		}
	}

	/** A capture line has nothing to play out: returns at once. */
	public void drain() {
	}

	/** Drops the captured frames not yet read. */
	public void flush() {
		synchronized (this) {
			if (!open) {
				return;
			}
			update(System.nanoTime());
			queuedFrames = 0;
			flushCount++;
			notifyAll();
		}
	}

	public synchronized int available() {
		if (!open) {
			return 0;
		}
		update(System.nanoTime());
		return queuedFrames * format.getFrameSize();
	}

	public synchronized long getLongFramePosition() {
		if (open) {
			update(System.nanoTime());
		}
		return framesCaptured;
	}

	@Override
	public String toString() {
		return "NullTargetDataLine[" + format + "]";
	}
}
