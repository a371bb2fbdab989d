/*
 * Pass-through Dither that copies the input to the output unchanged; construction rejects buffers
 * whose channel counts differ.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

public class NullDither implements Dither {

    private final SampleBuffer in;
    private final SampleBuffer out;

    public NullDither(SampleBuffer in, SampleBuffer out) {
        this.in = in;
        this.out = out;

        int ic = in.getChannels();
        int oc = out.getChannels();
        if (oc != ic) {
            throw new IllegalArgumentException("Invalid number of input/output channels: " + ic + " != " + oc);
        }
    }

    public void process(int num) throws AudioException {
        // No noise is added; num is copied from offset 0.
        out.set(0, in, 0, num);
    }

}
