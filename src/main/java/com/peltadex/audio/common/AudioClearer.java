/*
 * Zeroes a fixed number of samples from the start of one buffer on every process call, ignoring
 * time and frames; the one-argument constructor covers the whole buffer, and shutdown does
 * nothing.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class AudioClearer implements AudioProcessor {

    private final SampleBuffer buffer;
    private final int samples;

    public AudioClearer(SampleBuffer buffer, int samples) {
        this.buffer = buffer;
        this.samples = samples;
    }

    public AudioClearer(SampleBuffer buffer) {
        this(buffer, buffer.getSamples());
    }
    
    /** {@inheritDoc com.peltadex.audio.AudioProcessor#process(long,int)} */
    public void process(long time, int frames) throws AudioException {
        buffer.clear(0, samples);
    }

    /** {@inheritDoc com.peltadex.audio.AudioProcessor#shutdown()} */
    public void shutdown() throws AudioException {
        // empty
    }    
}
