/*
 * Applies a gain to each interleaved sample: every channel's volume shader produces for the
 * current time and frame count, then each source sample is multiplied by the matching entry of vol
 * into dst.
 */
package com.peltadex.waxlab.proc;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.fader.VolumeShader;

public class WaxLabAudioFader implements AudioProcessor {
	private final int nc;
	private final VolumeShader[] volumeShaders;
	private final double[] vol;
	private final double[] src;
	private final double[] dst;

	public WaxLabAudioFader(int nc, VolumeShader[] volumeShaders, double[] vol, double[] src, double[] dst) {
		this.nc = nc;
		this.volumeShaders = volumeShaders;
		this.vol = vol;
		this.src = src;
		this.dst = dst;
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// The shaders run before the multiply loop reads vol, and there is one per channel, so
		// volumeShaders needs at least nc entries.
		for (int i = 0; i < nc;)
			volumeShaders[i++].produce(time, frames);
		final int n = frames * nc;
		for (int i = 0; i < n; ++i) {
			// vol is indexed like src, one gain per interleaved sample rather than one per
			// channel.
			dst[i] = src[i] * vol[i];
		}
	}

	@Override
	public void shutdown() throws AudioException {
	}

}
