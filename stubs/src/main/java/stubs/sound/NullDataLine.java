// Stand-in for a sound card (none on this machine): what the null sound card lines share.
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Stand-in for a sound card's data line (no sound card here): the state all lines of the
 * {@link NullMixer} share. Time is the line's clock: while the line runs, frames fall due at the
 * frame rate of its format, counted from the last start.
 */
abstract class NullDataLine implements DataLine {

	static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);
	/** Default buffer size in frames, about 23 ms at 44.1 kHz. */
	static final int DEFAULT_BUFFER_FRAMES = 1024;

	final NullMixer mixer;
	private final DataLine.Info info;
	private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();

	AudioFormat format;
	int bufferSize;
	boolean open;
	boolean running;
	/** Counted up by each stop and flush, so that blocked calls see them. */
	int stopCount;
	int flushCount;
	float level = AudioSystem.NOT_SPECIFIED;

	/** The clock: frames due at {@code baseNanos} are {@code baseFrames}. */
	private long baseNanos;
	private long baseFrames;

	NullDataLine(NullMixer mixer, DataLine.Info info, AudioFormat format) {
		this.mixer = mixer;
		this.info = info;
		this.format = (format == null) ? DEFAULT_FORMAT : format;
		this.bufferSize = DEFAULT_BUFFER_FRAMES * this.format.getFrameSize();
	}

	static boolean isComplete(AudioFormat f) {
		return f.getSampleRate() > 0 && f.getFrameRate() > 0 && f.getChannels() > 0 && f.getFrameSize() > 0
				&& f.getSampleSizeInBits() > 0;
	}

	/** Checks the format against the mixer's and sets format and buffer size (bytes) for opening. */
	void setUp(AudioFormat f, int bytes) throws LineUnavailableException {
		if (open) {
			if (f.matches(format) && format.matches(f)) {
				return;
			}
			throw new IllegalStateException("Line already open with format " + format);
		}
		if (!isComplete(f) || !info.isFormatSupported(f)) {
			throw new IllegalArgumentException("Format not supported: " + f);
		}
		int frameSize = f.getFrameSize();
		format = f;
		bufferSize = Math.max(frameSize, (bytes / frameSize) * frameSize);
	}

	void opened() {
		open = true;
		mixer.lineOpened(this);
		fire(LineEvent.Type.OPEN, 0);
	}

	/** Frames due on the clock now; constant while the line is stopped. */
	long framesDue(long now) {
		if (!running) {
			return baseFrames;
		}
		return baseFrames + (long) ((now - baseNanos) * (double) format.getFrameRate() / 1e9);
	}

	/** Sets the clock so that {@code frames} are due now. */
	void setClock(long now, long frames) {
		baseNanos = now;
		baseFrames = frames;
	}

	/** Nanoseconds the clock takes for the given number of frames. */
	long nanosFor(long frames) {
		return (long) Math.ceil(frames * 1e9 / format.getFrameRate());
	}

	/**
	 * Waits on this line's monitor for up to the given time, or until notified.
	 *
	 * @return false if the thread was interrupted (its flag stays set)
	 */
	boolean waitNanos(long nanos) {
		try {
			wait(Math.max(1L, Math.min(nanos / 1000000L, 100L)));
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Brings the line's state up to the clock. */
	abstract void update(long now);

	public void open() throws LineUnavailableException {
		open(getFormat());
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, DEFAULT_BUFFER_FRAMES * format.getFrameSize());
	}

	/** Opens the line with a buffer of {@code bufferSize} bytes. */
	public abstract void open(AudioFormat format, int bufferSize) throws LineUnavailableException;

	/** Checks a read or write of {@code len} bytes of {@code b} from {@code off} on an open line. */
	void checkTransfer(byte[] b, int off, int len) {
		if (!open) {
			throw new IllegalStateException("Line not open");
		}
		if (len % format.getFrameSize() != 0) {
			throw new IllegalArgumentException("Not a whole number of frames: " + len);
		}
		if (off < 0 || len < 0 || off + len > b.length) {
			throw new ArrayIndexOutOfBoundsException("off=" + off + ", len=" + len + ", length=" + b.length);
		}
	}

	public void start() {
		synchronized (this) {
			if (!open || running) {
				return;
			}
			long now = System.nanoTime();
			update(now);
			setClock(now, framesDue(now));
			running = true;
			notifyAll();
		}
		fire(LineEvent.Type.START, getLongFramePosition());
	}

	public void stop() {
		synchronized (this) {
			if (!running) {
				return;
			}
			long now = System.nanoTime();
			update(now);
			setClock(now, framesDue(now));
			running = false;
			stopCount++;
			notifyAll();
		}
		fire(LineEvent.Type.STOP, getLongFramePosition());
	}

	public void close() {
		boolean wasRunning;
		synchronized (this) {
			if (!open) {
				return;
			}
			wasRunning = running;
			running = false;
			open = false;
			stopCount++;
			flushCount++;
			notifyAll();
		}
		mixer.lineClosed(this);
		if (wasRunning) {
			fire(LineEvent.Type.STOP, getLongFramePosition());
		}
		fire(LineEvent.Type.CLOSE, getLongFramePosition());
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return running;
	}

	public synchronized AudioFormat getFormat() {
		return format;
	}

	public synchronized int getBufferSize() {
		return bufferSize;
	}

	public synchronized float getLevel() {
		return level;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		AudioFormat f = getFormat();
		return (long) (getLongFramePosition() * 1e6 / f.getFrameRate());
	}

	public Line.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	void fire(LineEvent.Type type, long position) {
		LineEvent e = new LineEvent(this, type, position);
		for (LineListener l : listeners) {
			l.update(e);
		}
	}

	/**
	 * The peak of the frames in {@code data} from {@code off}, {@code len} bytes, wrapping at the
	 * array's end, scaled to 0..1.
	 */
	static float peak(AudioFormat f, byte[] data, int off, int len) {
		int bytes = (f.getSampleSizeInBits() + 7) / 8;
		boolean big = f.isBigEndian();
		boolean flt = AudioFormat.Encoding.PCM_FLOAT.equals(f.getEncoding());
		boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding());
		double full = Math.pow(2, bytes * 8 - 1);
		double max = 0;
		int n = data.length;
		for (int i = 0; i + bytes <= len; i += bytes) {
			long v = 0;
			for (int k = 0; k < bytes; k++) {
				int b = data[(off + i + (big ? k : bytes - 1 - k)) % n] & 0xff;
				v = (v << 8) | b;
			}
			double s;
			if (flt) {
				s = (bytes == 4) ? Float.intBitsToFloat((int) v) : Double.longBitsToDouble(v);
			} else if (unsigned) {
				s = (v - full) / full;
			} else {
				s = (v << (64 - bytes * 8) >> (64 - bytes * 8)) / full;
			}
			max = Math.max(max, Math.abs(s));
		}
		return (float) Math.min(1.0, max);
	}
}
