/*
 * Copies an interleaved multichannel block unchanged from one buffer to another, using the input
 * buffer's channel count to size each copy.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class SurroundTarget implements AudioProcessor {

    private final SampleBuffer in;
    private final SampleBuffer out;
    private final int channelCount;
    
    public SurroundTarget(SampleBuffer in, SampleBuffer out) {
        this.in = in;
        this.out = out;
        // Fixed when the target is built; a later change to the input's channel count does not
        // affect the copy length.
        this.channelCount = in.getChannels();
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#process(long, int)
     */
    public void process(long time, int frames) throws AudioException {
        // Copies frames times the channel count values from index 0: 128 frames of 6-channel audio
        // copies 768 values.
        out.set(0, in, 0, frames * channelCount);
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#shutdown()
     */
    public void shutdown() throws AudioException {
        // NOP
    }
}
