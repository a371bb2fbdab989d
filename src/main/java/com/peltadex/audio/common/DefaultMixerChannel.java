/*
 * Copies an input buffer to the output, or zero-fills the output when input is null, clearing only
 * once until real input returns.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;

public class DefaultMixerChannel implements MixerChannel {

    private boolean clean;

    public void process(SampleBuffer in, SampleBuffer out, int num) {
        if (in == null) {
            if (!clean) {
                out.clear(0, num);
                clean = true;
            }
        } else {
            clean = false;
            out.set(0, in, 0, num);
        }
    }

}
