/*
 * Scales every interleaved sample of src by one volume factor into dst, frames * nc values per
 * call.
 */
package com.peltadex.waxlab.proc;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class WaxLabAudioThru implements AudioProcessor {

	private final int nc;
	private final double[] src;
	private final double[] dst;
	private double vol;

	public WaxLabAudioThru(int nc, double[] src, double[] dst, double vol) {
		this.nc = nc;
		this.src = src;
		this.dst = dst;
		this.vol = vol;
	}

	public double getVolume() {
		return vol;
	}

	public void setVolume(double vol) {
		// The next process call uses the new factor; 0 silences the output and 1 copies src
		// unchanged.
		this.vol = vol;
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		final int n = frames * nc;
		for (int i = 0; i < n; ++i) {
			dst[i] = src[i] * vol;
		}
	}

	@Override
	public void shutdown() throws AudioException {
	}

}
