/*
 * Dither that adds uniformly distributed noise to each input sample before writing it out. Noise
 * comes from the supplied Random, shifted to be centred on zero and scaled by the quantum error.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

import java.util.Random;

public class RectangleDither implements Dither {

    private final SampleBuffer in;
    private final SampleBuffer out;

    private final Random r;
    private final double x;

    public RectangleDither(SampleBuffer in, SampleBuffer out, Random random, double quantumError) {
        // A null Random is rejected before any channel check.
        if (random == null) {
            throw new IllegalArgumentException("Random is null");
        }

        this.in = in;
        this.out = out;

        int ic = in.getChannels();
        int oc = out.getChannels();
        if (oc != ic) {
            throw new IllegalArgumentException("Invalid number of input/output channels: " + ic + " != " + oc);
        }

        this.r = random;
        this.x = quantumError;
    }


    /* Rectangle smooth noise distribution:

        |_________|
        -0.5      0.5

    */
    public void process(int num) throws AudioException {
        for (int i = 0; i < num; i++) {
            // nextDouble lies in [0, 1), so the noise lies in [-0.5x, 0.5x); e.g. x = 2.0 and a
            // draw of 0.8 add (0.8 - 0.5) * 2.0 = 0.6.
            out.set(i, in.getDouble(i) + (r.nextDouble() - 0.5) * x);
        }
    }

}
