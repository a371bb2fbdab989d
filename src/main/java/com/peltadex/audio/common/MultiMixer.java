/*
 * Sums an array of sample buffers into one output, sample by sample, as an audio processor with no
 * shutdown work.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class MultiMixer implements AudioProcessor {

    private final int ni;
    private final SampleBuffer fi;
    private final SampleBuffer[] in;
    private final SampleBuffer out;
    private final int nc;

    public MultiMixer(SampleBuffer[] in, SampleBuffer out) {
        this.ni = in.length;
        // in[0] is read unconditionally, so the array needs at least one buffer.
        this.fi = in[0];
        this.in = in;
        this.out = out;
        this.nc = out.getChannels();
    }

    public void process(long syncTimestamp, int numFrames) throws AudioException {
        // Interleaved sample count, e.g. 256 stereo frames give 512 samples; every input is read
        // at these same indices, unscaled and unclipped.
        int n = numFrames * nc;
        for (int i = 0; i < n; i++) {
            double m = fi.getDouble(i);
            int k = 1;
            while (k < ni) m += in[k++].getDouble(i);
            out.set(i, m);
        }
    }

    public void shutdown() throws AudioException {
    }

}
