// Stand-in for a sound card (none on this machine): output line consuming frames in real time.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's output line (no sound card here): written frames wait in the line's
 * buffer and, while the line runs, are consumed at the frame rate of its format. When the buffer
 * runs empty the position stops until frames come again. {@link #getLevel()} is the peak of the
 * frames consumed last.
 */
class NullSourceDataLine extends NullDataLine implements SourceDataLine {

	private byte[] ring;
	private int readPos;
	private int queued;
	private long framesPlayed;

	NullSourceDataLine(NullMixer mixer, DataLine.Info info, AudioFormat format) {
		super(mixer, info, format);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		synchronized (this) {
			if (open) {
				setUp(format, bufferSize);
				return;
			}
			setUp(format, bufferSize);
			ring = new byte[this.bufferSize];
			readPos = 0;
			queued = 0;
			framesPlayed = 0;
			setClock(System.nanoTime(), 0);
		}
		opened();
	}

	@Override
	void update(long now) {
		if (!running || queued == 0) {
			return;
		}
		int frameSize = format.getFrameSize();
		long n = framesDue(now) - framesPlayed;
		int avail = queued / frameSize;
		boolean underrun = n > avail;
		if (underrun) {
			n = avail;
		}
		if (n > 0) {
			int bytes = (int) n * frameSize;
			level = peak(format, ring, readPos, bytes);
			readPos = (readPos + bytes) % ring.length;
			queued -= bytes;
			framesPlayed += n;
			notifyAll();
		}
		if (underrun) {
			// nothing left to play: the position waits for the next frames
			setClock(now, framesPlayed);
		}
	}

	/**
	 * Queues the frames, waiting for room while the line consumes; returns early when the line is
	 * stopped, flushed or closed meanwhile.
	 */
	public int write(byte[] b, int off, int len) {
		synchronized (this) {
			checkTransfer(b, off, len);
			int frameSize = format.getFrameSize();
			int stops = stopCount;
			int flushes = flushCount;
			int written = 0;
			// room is awaited in parts of a quarter buffer, so the line never runs empty while a
			// writer is waiting for room
			int part = Math.max(frameSize, (ring.length / 4 / frameSize) * frameSize);
			while (written < len && open && stops == stopCount && flushes == flushCount) {
				long now = System.nanoTime();
				update(now);
				int room = ring.length - queued;
				int want = Math.min(len - written, part);
				if (room >= want || (!running && room > 0)) {
					int n = Math.min(room, len - written);
					int writePos = (readPos + queued) % ring.length;
					int first = Math.min(n, ring.length - writePos);
					System.arraycopy(b, off + written, ring, writePos, first);
					System.arraycopy(b, off + written + first, ring, 0, n - first);
					queued += n;
					written += n;
					if (running && queued == n) {
						// after an underrun the clock starts again with these frames
						setClock(now, framesPlayed);
					}
					continue;
				}
				long waitFrames = running ? (want - room) / frameSize : 0;
				if (!waitNanos(running ? nanosFor(Math.max(1, waitFrames)) : 100000000L)) {
					break;
				}
			}
			return written;
		}
	}

	/**
	 * Waits until the queued frames are consumed; returns early when the line is stopped, flushed
	 * or closed meanwhile.
	 */
	public void drain() {
		synchronized (this) {
			int stops = stopCount;
			int flushes = flushCount;
			while (open && stops == stopCount && flushes == flushCount) {
				update(System.nanoTime());
				if (queued == 0) {
					return;
				}
				long frames = queued / format.getFrameSize();
				if (!waitNanos(running ? nanosFor(frames) : 100000000L)) {
					return;
				}
			}
		}
	}

	/** Drops the queued frames. */
	public void flush() {
		synchronized (this) {
			if (!open) {
				return;
			}
			update(System.nanoTime());
			queued = 0;
			flushCount++;
			notifyAll();
		}
	}

	public synchronized int available() {
		if (!open) {
			return 0;
		}
		update(System.nanoTime());
		return ring.length - queued;
	}

	public synchronized long getLongFramePosition() {
		if (open) {
			update(System.nanoTime());
		}
		return framesPlayed;
	}

	@Override
	public String toString() {
		return "NullSourceDataLine[" + format + "]";
	}
}
