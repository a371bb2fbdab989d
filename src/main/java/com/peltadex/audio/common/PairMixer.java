/*
 * Audio processor that adds two input buffers sample by sample into an output buffer.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class PairMixer implements AudioProcessor {

    private final SampleBuffer fi;
    private final SampleBuffer si;
    private final SampleBuffer out;
    private final int nc;

    public PairMixer(SampleBuffer first, SampleBuffer second, SampleBuffer out) {
        this.fi = first;
        this.si = second;
        this.out = out;
        this.nc = out.getChannels();
    }

    public void process(long syncTimestamp, int numFrames) throws AudioException {
        // Sample count is frames times output channels, e.g. 128 stereo frames mean 256 additions,
        // so both inputs must hold at least that many samples.
        int n = numFrames * nc;
        for (int i = 0; i < n; i++) {
            out.set(i, fi.getDouble(i) + si.getDouble(i));
        }
    }

    public void shutdown() throws AudioException {
    }

}
