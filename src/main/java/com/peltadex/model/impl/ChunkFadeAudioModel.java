/*
 * Reads a chunk's audio as doubles. It returns silence before intro and from outro on. Between
 * them it returns the wrapped model's samples from modelOfs + i, scaled by volume and by linear
 * fade-in and fade-out ramps. setFadeIn and setFadeOut clamp the fade points into the intro..outro
 * window and recompute the per-sample steps that get uses. Of the read methods, only get into a
 * double array is supported; the others throw.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * AudioModel wrapper for LineChunk. Zeroes out intro/outro and applies volume
 * and fades.
 */

public class ChunkFadeAudioModel extends ChunkAudioModel implements AudioModel {

    public static final double NORMAL = 1d;

    /**
     * Volume. 0 = 0%, 1 (NORMAL) = 100%
     */
    protected double volume = NORMAL;

    /**
     * Fade in.
     */
    protected long fadeIn = intro;
    /**
     * Gain step per sample of the fade-in; it stays 0 until setFadeIn changes fadeIn.
     */
    protected double deltaIn;

    /**
     * Fade out.
     */
    protected long fadeOut = outro;
    /**
     * Gain step per sample of the fade-out; it stays 0 until setFadeOut changes fadeOut.
     */
    protected double deltaOut;

    public ChunkFadeAudioModel(LineChunk chunk, long unitLen, SampleModel model, long modelOfs, long modelEnd) {
        super(chunk, unitLen, model, modelOfs, modelEnd);
    }

    public String toString() {
        return super.toString() + "[volume=" + volume + ", fadeIn=" + fadeIn + ", fadeOut=" + fadeOut + "]";
    }

    // --- sampled audio ---------------------------------------------------------------------------------

    public long getSamples() {
        // unitLen frames times channels gives the total number of samples.
        return unitLen * channels;
    }

    public long getFrameLength() {
        return unitLen;
    }

    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills len doubles for chunk positions from i in three stages: zeros before intro, processed
     * samples up to outro, and zeros after it. Example: intro 100, outro 200, i 90, len 120 writes
     * 10 zeros, then 100 model samples for positions 100..199, then 10 zeros.
     */
    public void get(long i, double[] dst, int off, int len) throws IOException {
        if (len < 1)
            return;

        // write zeroes if `i` is before intro
        if (i < intro) {
            // n is how many of the requested samples fall before intro.
            int n = (int) Math.min(len, intro - i), z = off + n;
            while (off < z)
                dst[off++] = 0;
            if ((len -= n) < 1)
                return;
            // Continues from intro with the remaining length.
            i = intro;
        }

        // pass the samples through if `i` is after intro && before outro
        if (i < outro) {

            // read the samples
            int n = (int) Math.min(len, outro - i);
            // Chunk position i maps to model index modelOfs + i.
            model.get(modelOfs + i, dst, off, n);

            // apply the volume
            if (volume != NORMAL) {
                double v = volume;
                for (int o = off, z = off + n; o < z; o++)
                    dst[o] *= v;
            }

            // fade in
            if (i < fadeIn) {
                // The gain rises by deltaIn per sample from the first fade sample. Example: intro
                // 0 and fadeIn 4 give deltaIn 0.2, so samples 0..3 get 0.2, 0.4, 0.6 and 0.8, and
                // sample 4 is left unchanged.
                double v = (i - intro + 1) * deltaIn;
                for (int o = off, z = off + (int) Math.min(n, fadeIn - i); o < z; o++) {
                    dst[o] *= v;
                    v += deltaIn;
                }
            }

            // fade out
            if (i + n > fadeOut) {
                // The gain falls by deltaOut per sample from fadeOut, and a read that starts
                // inside the fade picks up the ramp where it is. Example: fadeOut 6 and outro 10
                // give deltaOut 0.2, so samples 6..9 get 0.8 down to 0.2, and a read starting at 8
                // starts at 0.4.
                double v = 1 - (Math.max(0, i - fadeOut) + 1) * deltaOut;
                for (int o = off + (int) Math.max(0, fadeOut - i), z = off + n; o < z; o++) {
                    dst[o] *= v;
                    v -= deltaOut;
                }
            }

            // done if nothing is left
            if ((len -= n) < 1)
                return;

            // i is not advanced, because only zeros follow and they need just off and len.
            off += n;
        }

        // write zeroes if there's more after outro
        for (int z = off + len; off < z;)
            dst[off++] = 0;
    }

    public void get(long i, float[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public double getDouble(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public float getFloat(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void getValues(double framePosition, double framesPerUnit, double[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    // --- ChunkFadeAudioModel ------------------------------------------------------

    // volume .................................................................................................

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    // fade in ..................................................................................................

    public long getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(long fadeIn) {
        // Values before intro are raised to intro, and an unchanged value skips the recompute.
        if (fadeIn < intro)
            fadeIn = intro;
        if (this.fadeIn == fadeIn)
            return;
        this.fadeIn = fadeIn;
        computeDeltaIn();
    }

    protected void computeDeltaIn() {
        long n = fadeIn - intro;
        // n fade samples split the ramp into n+1 steps, so no sample inside the fade gets gain 0
        // or 1; n below 1 means no fade.
        deltaIn = n < 1 ? 0d : 1d / (n + 1d);
    }

    // fade out .................................................................................................

    public long getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(long fadeOut) {
        // Values past outro are lowered to outro, and an unchanged value skips the recompute.
        if (fadeOut > outro)
            fadeOut = outro;
        if (this.fadeOut == fadeOut)
            return;
        this.fadeOut = fadeOut;
        computeDeltaOut();
    }

    protected void computeDeltaOut() {
        // Same n+1 step split as the fade-in, over the samples from fadeOut to outro.
        long n = outro - fadeOut;
        deltaOut = n < 1 ? 0d : 1d / (n + 1d);
    }
}
