/*
 * Single-method contract: write num units from an input buffer into an output buffer.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;

public interface MixerChannel {
    void process(SampleBuffer in, SampleBuffer out, int num);
}
