/*
 * Plays up to a fixed number of interleaved samples from a cursor into a shared buffer, then pads
 * with silence. num counts the samples still allowed; once it reaches zero the buffer is cleared a
 * single time and then left as is.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class WaxLabAudioPlayer implements AudioProcessor {
	private final String name;

	protected final SampleBuffer dst;
	protected final int nc;
	private boolean idle;

	protected final SampleCursor cur;
	/**
	 * Remaining interleaved samples to read; Long.MAX_VALUE from the short constructor means no
	 * practical limit.
	 */
	protected long num;

	public WaxLabAudioPlayer(String name, SampleCursor cursor, long samples, SampleBuffer dst) throws AudioException {
		this.name = name;
		this.dst = dst;
		this.nc = dst.getChannels();
		cur = cursor;
		num = samples;
		idle = false;
		final int mc = cursor.getChannels();
		if (mc != nc)
			throw new AudioException("Invalid number of audio channels: " + mc + " != " + nc);
	}

	public WaxLabAudioPlayer(String name, SampleCursor cursor, SampleBuffer dst) throws AudioException {
		this(name, cursor, Long.MAX_VALUE, dst);
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		final int n = frames * nc;
		// Last partial block: with stereo and 256 frames n is 512, so if num is 300, 300 samples
		// are read and the 212 after them cleared. The int cast holds because num < n here.
		if (n > num) {
			if (num > 0L) {
				final int r = (int) num;
				cur.get(dst, 0, r);
				dst.clear(r, n - r);
				num = 0L;
			} else if (!idle) {
				// Clears the whole buffer only once; later calls leave dst untouched, so it stays
				// silent only if nothing else writes to it.
				dst.clear(0, dst.getSamples());
				idle = true;
			}
		} else {
			cur.get(dst, 0, n);
			num -= n;
		}
	}

	@Override
	public void shutdown() throws AudioException {
	}

	@Override
	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}

}
