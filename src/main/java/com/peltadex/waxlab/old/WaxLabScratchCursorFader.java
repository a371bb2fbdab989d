/*
 * Applies a fader curve after a wrapped processor has run. For each frame it reads a fader
 * position from a cursor, turns it into a volume and scales every interleaved channel sample of
 * the shared buffer in place.
 */
package com.peltadex.waxlab.old;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.fader.FaderCurve;

public class WaxLabScratchCursorFader implements AudioProcessor {

	private final AudioProcessor ap;
	private final double[] da;
	private final int nc;
	private final SampleCursor fc;
	private final float[] fa;
	private final FaderCurve cv;
	private final float v0;

	public WaxLabScratchCursorFader(AudioProcessor ap, DoubleArraySampleBuffer sb, SampleCursor faderCursor, FaderCurve faderCurve) throws AudioException {
		this.ap = ap;
		this.da = sb.array();
		this.nc = sb.getChannels();
		this.fc = faderCursor;
		this.fa = new float[sb.getSamples() / nc];
		this.cv = faderCurve;
		this.v0 = cv.getVolume(0.0F);

		float rate = sb.getFrameRate();
		float faderRate = faderCursor.getFrameRate();

		if (faderRate != rate) throw new AudioException("Invalid fader frame rate: " + faderRate + " != " + rate);
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		ap.process(time, frames);

		fc.get(fa, 0, frames);

		int x = 0;
		float p = 0;
		// p starts at 0 and v at the curve's volume for 0, so the curve is called only when the
		// position differs from the previous frame's.
		double v = v0;

		for(int i = 0; i < frames; i++) {
			float f = fa[i];

			if (f != p) {
				p = f;
				v = cv.getVolume(f);
			}

			for(int k = 0; k < nc; k++) {
				da[x++] *= v;
			}
		}
	}

	@Override
	public void shutdown() throws AudioException {
		fc.close();
		ap.shutdown();
	}
	
	public String toString() {
		return super.toString() + "[" + ap + "]";
	}
}
