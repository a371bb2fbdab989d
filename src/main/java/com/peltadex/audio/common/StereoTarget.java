/*
 * Passes an interleaved stereo block unchanged from one buffer to another, copying two samples per
 * frame from the start of each buffer.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class StereoTarget implements AudioProcessor {

    private final SampleBuffer in;
    private final SampleBuffer out;
    
    public StereoTarget(SampleBuffer in, SampleBuffer out) {
        this.in = in;
        this.out = out;
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#process(long, int)
     */
    public void process(long time, int frames) throws AudioException {
        // Two interleaved samples per frame, so frames = 256 copies 512 values, from index 0 of in
        // to index 0 of out.
        out.set(0, in, 0, frames * 2);
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#shutdown()
     */
    public void shutdown() throws AudioException {
        // NOP
    }
}
