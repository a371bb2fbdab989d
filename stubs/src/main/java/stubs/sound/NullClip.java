// Stand-in for a sound card (none on this machine): clip playing in real time.
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

/**
 * Stand-in for a sound card's clip (no sound card here): holds the loaded frames and, while
 * running, moves its position through them at the frame rate of its format, looping as set; at
 * the end it stops by itself.
 */
class NullClip extends NullDataLine implements Clip {

	private int frameLength;
	private long position;
	/** Frames of the clock already moved into the position. */
	private long seen;
	private int loopStart;
	private int loopEnd = -1;
	private int loopsLeft;
	private boolean ended;

	NullClip(NullMixer mixer, DataLine.Info info, AudioFormat format) {
		super(mixer, info, format);
	}

	/** A clip is opened with its audio data; {@link #open()} ends here too. */
	public void open(AudioFormat format, int bufferSize) {
		throw new IllegalArgumentException("A clip is opened with its audio data");
	}

	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
		synchronized (this) {
			if (open) {
				throw new IllegalStateException("Clip already open");
			}
			if (offset < 0 || bufferSize < 0 || offset + bufferSize > data.length) {
				throw new IllegalArgumentException("offset=" + offset + ", bufferSize=" + bufferSize + ", length=" + data.length);
			}
			setUp(format, bufferSize);
			this.bufferSize = (bufferSize / format.getFrameSize()) * format.getFrameSize();
			frameLength = bufferSize / format.getFrameSize();
			position = 0;
			seen = 0;
			loopStart = 0;
			loopEnd = -1;
			loopsLeft = 0;
			setClock(System.nanoTime(), 0);
		}
		opened();
	}

	public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = stream.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		byte[] all = out.toByteArray();
		open(stream.getFormat(), all, 0, all.length);
	}

	private int lastLoopFrame() {
		return (loopEnd < 0) ? frameLength - 1 : loopEnd;
	}

	@Override
	void update(long now) {
		if (!running) {
			return;
		}
		long due = framesDue(now);
		long p = position + (due - seen);
		seen = due;
		int last = lastLoopFrame();
		if (position <= last) {
			while (loopsLeft != 0 && p > last) {
				p -= last - loopStart + 1;
				if (loopsLeft > 0) {
					loopsLeft--;
				}
			}
		}
		if (p >= frameLength) {
			p = frameLength;
			running = false;
			ended = true;
			setClock(now, seen);
			notifyAll();
		}
		position = p;
	}

	/** Starts playing from the position; a player thread stops the clip at the end. */
	@Override
	public void start() {
		synchronized (this) {
			if (!open || running) {
				return;
			}
			ended = false;
		}
		super.start();
		Thread player = new Thread(new Runnable() {
			public void run() {
				play();
			}
		}, "NullClip-player");
		player.setDaemon(true);
		player.start();
	}

	private void play() {
		long pos;
		synchronized (this) {
			int stops = stopCount;
			while (stops == stopCount) {
				update(System.nanoTime());
				if (!running) {
					break;
				}
				long left = (loopsLeft != 0 && position <= lastLoopFrame()) ? 1000000L : frameLength - position;
				if (!waitNanos(nanosFor(Math.max(1, left)))) {
					return;
				}
			}
			if (!ended) {
				return;
			}
			pos = position;
		}
		fire(LineEvent.Type.STOP, pos);
	}

	public int getFrameLength() {
		return frameLength;
	}

	public long getMicrosecondLength() {
		return (long) (frameLength * 1e6 / getFormat().getFrameRate());
	}

	public synchronized void setFramePosition(int frames) {
		update(System.nanoTime());
		position = Math.max(0, Math.min(frames, frameLength));
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * getFormat().getFrameRate() / 1e6));
	}

	public synchronized void setLoopPoints(int start, int end) {
		if (start < 0 || start >= frameLength || (end != -1 && (end < start || end >= frameLength))) {
			throw new IllegalArgumentException("Loop points " + start + ".." + end + " outside 0.." + frameLength);
		}
		loopStart = start;
		loopEnd = end;
	}

	public void loop(int count) {
		synchronized (this) {
			loopsLeft = count;
		}
		start();
	}

	/** Waits until the clip has played to its end; returns early when it is stopped or closed. */
	public void drain() {
		synchronized (this) {
			int stops = stopCount;
			while (open && running && stops == stopCount) {
				if (!waitNanos(100000000L)) {
					return;
				}
			}
		}
	}

	/** A clip holds no queue besides its data: nothing to drop. */
	public void flush() {
	}

	public int available() {
		return 0;
	}

	public synchronized long getLongFramePosition() {
		if (open) {
			update(System.nanoTime());
		}
		return position;
	}

	@Override
	public String toString() {
		return "NullClip[" + frameLength + " frames, " + format + "]";
	}
}
