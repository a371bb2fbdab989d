/*
 * Audio processor that, on each process call, copies numFrames from its fixed input buffer into
 * its fixed output buffer; shutdown does nothing.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class MonoTarget implements AudioProcessor {

    private final SampleBuffer in;
    private final SampleBuffer out;

    public MonoTarget(SampleBuffer in, SampleBuffer out) {
        this.in = in;
        this.out = out;
    }

    public void process(long syncTimestamp, int numFrames) throws AudioException {
        // The timestamp is ignored; the copy starts at offset 0 in both buffers.
        out.set(0, in, 0, numFrames);
    }

    public void shutdown() throws AudioException {
    }

}
