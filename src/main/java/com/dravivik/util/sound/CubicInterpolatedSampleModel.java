/*
 * Resamples a mono SampleModel to a new frame rate by cubic interpolation, as a read-only model.
 * Each output index is scaled by the ratio of source rate to target rate, the source samples
 * around that position are read into a reused four-sample window, and a cubic through them gives
 * the value. getSamples shortens the length so those reads stay inside the source, and every write
 * or structural method throws UnsupportedOperationException. close passes to the source only when
 * the constructor asked for it.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Simple cubic interpolator sample model
 */
public class CubicInterpolatedSampleModel extends AbstractSampleModel {

    private final SampleModel sampleModel;
    /**
     * Source frames per output frame: a 44100 source read at 22050 gives 2.0, so output index 3
     * reads around source position 6.0.
     */
    private final double ratio;
    /**
     * Scratch window refilled by each call to get(double), so its contents hold only until the
     * next call.
     */
    private final double[] window;
    private final boolean closeModel;

    public CubicInterpolatedSampleModel(float frameRate, SampleModel model, boolean closeModel) {
        super(1, frameRate);
        sampleModel = model;
        this.closeModel = closeModel;
        window = new double[4];
        int chs = sampleModel.getChannels();
        // Only mono sources are accepted; anything else throws IllegalArgumentException before
        // ratio is set.
        if (chs != 1) {
            throw new IllegalArgumentException("Invalid number of channels: " + chs + " != 1");
        }
        ratio = sampleModel.getFrameRate() / frameRate;
    }

    // Cubic interpolation over the four source samples around the scaled position
    protected double get(double p) throws IOException {
        p *= ratio;
        // Truncation gives the source sample at or below p; f below is the fraction between
        // samples i and i + 1.
        long i = (long) p;
        if (i > 0) {
            sampleModel.get(i - 1, window, 0, 4);
        } else if (i == 0) {
            // At the very start there is no sample before index 0, so it is taken as zero and the
            // source fills window[1] to window[3].
            window[0] = 0;
            sampleModel.get(i, window, 1, 3);
        } else {
            // Negative positions give zero without reading the source.
            return 0;
        }
        double s0 = window[0];
        double s1 = window[1];
        double s2 = window[2];
        double s3 = window[3];
        double f = p - i;
        double f2 = f * f;
        // Coefficients of a cubic that passes through s1 at f = 0 and s2 at f = 1. Example:
        // samples 0, 1, 2, 3 at f = 0.5 give a = 2, b = -3, c = 2 and 0.25 - 0.75 + 1 + 1 = 1.5.
        double a = s3 - s2 - s0 + s1;
        double b = s0 - s1 - a;
        double c = s2 - s0;
        return (a * f * f2) + (b * f2) + (c * f) + s1;
    }

    public long getSamples() {
        long samples = sampleModel.getSamples();
        // Four source samples are held back so any index below this count reads at most source
        // index i + 2: 100 source samples at ratio 2 give 48, and index 47 reads source 93 to 96.
        // Fewer than four source samples give a negative value, clamped to zero below.
        long destSamples = (long) ((samples - 4) / ratio);
        if (destSamples < 0) {
            destSamples = 0;
        }
        return destSamples;
    }

    public boolean isEmpty() {
        return getSamples() < 1L;
    }

    public double getDouble(long i) throws IOException {
        return get(i);
    }

    public float getFloat(long i) throws IOException {
        return (float) get(i);
    }

    /**
     * Each output index is interpolated on its own, so every output sample reads three or four
     * source samples.
     */
    public void get(long i, double[] dst, int off, int len) throws IOException {
        int end = off + len;
        while (off < end) {
            dst[off++] = get(i++);
        }
    }

    public void get(long i, float[] dst, int off, int len) throws IOException {
        int end = off + len;
        while (off < end) {
            dst[off++] = (float) get(i++);
        }
    }

    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        while (len-- > 0) {
            dst.put(get(i++));
        }
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        while (len-- > 0) {
            dst.put((float) get(i++));
        }
    }

    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        int end = off + len;
        while (off < end) {
            dst.set(off++, get(i++));
        }
    }

    /**
     * Nothing can be written, so there is nothing to flush.
     */
    public void flush() throws IOException {
    }

    public void close() throws IOException {
        if (closeModel) {
            sampleModel.close();
        }
    }

    public boolean isReadOnly() {
        // Always read-only; every mutator below throws UnsupportedOperationException.
        return true;
    }

    public void set(long i, float v) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, double v) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, float[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, FloatBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, double[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, DoubleBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, SampleBuffer src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void clear(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void remove(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void insert(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(double[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(DoubleBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(float[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(FloatBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(SampleBuffer src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }
}
