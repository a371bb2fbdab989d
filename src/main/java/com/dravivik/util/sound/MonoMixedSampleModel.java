/*
 * Presents a multi-channel SampleModel as a single-channel one by averaging each frame's
 * interleaved channel samples on every read. Each read turns a mono index into the index of its
 * frame's first sample by multiplying by the channel count, then sums that many consecutive source
 * samples and divides by the same count. The channel count is read once, at construction, and is
 * used both as the frame stride and as the divisor. Size, frame rate and flush come from the
 * wrapped model, writes are refused, and close reaches the wrapped model only when this view owns
 * it.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Read-only mono view of an interleaved multi-channel model. The channel samples of each frame are
 * averaged into one sample.
 */
public class MonoMixedSampleModel implements SampleModel {

    /**
     * The wrapped interleaved model to which all reads, size and rate queries, flush and close are
     * forwarded.
     */
    private final SampleModel sm;

    /**
     * Channel count of the wrapped model, read once in the constructor and not queried again, so
     * every later read uses this value as both stride and divisor.
     */
    private final int nc;

    private final boolean closeModel;

    /**
     * closeModel decides whether close() also closes the wrapped model, that is, whether this view
     * owns it.
     */
    public MonoMixedSampleModel(final SampleModel model, final boolean closeModel) {
        this.closeModel = closeModel;
        this.sm = model;
        this.nc = model.getChannels();
        // Fewer than two channels is rejected, as there would be nothing to mix.
        if (nc < 2) {
            throw new IllegalArgumentException("Invalid number of model channels: " + nc + " < 2");
        }
    }

    @Override
    public String toString() {
        // Appends the wrapped model's own string form in brackets, so a printed view also shows
        // what it wraps.
        return (super.toString() + "[" + this.sm + "]");
    }

    @Override
    public final int getChannels() {
        return 1;
    }

    @Override
    public float getFrameRate() {
        return this.sm.getFrameRate();
    }

    @Override
    public long getSamples() {
        // Integer division drops a trailing partial frame, so 7 stereo samples give 3 mono
        // samples.
        return this.sm.getSamples() / this.nc;
    }

    @Override
    public boolean isEmpty() {
        // Counts whole frames only, so a stereo model holding a single sample is empty here,
        // because 1 / 2 is 0.
        return this.getSamples() < 1;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public void flush() throws IOException {
        // Always forwarded, whatever closeModel says.
        this.sm.flush();
    }

    @Override
    public void close() throws IOException {
        // When the view does not own the model, the wrapped model stays open and closing it is
        // left to the caller.
        if (this.closeModel) {
            this.sm.close();
        }
    }

    @Override
    public void clear(long i, int len) throws IOException {
        // Every mutator throws. Only reads, flush and close are supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void insert(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, float v) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, double v) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, float[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, FloatBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, double[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(long i, DoubleBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(final long i, final SampleBuffer src, final int off, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final double[] src, final int off, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final DoubleBuffer src, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final float[] src, final int off, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final FloatBuffer src, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long append(final SampleBuffer src, final int off, final int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDouble(long i) throws IOException {
        // The frame index becomes the index of the frame's first interleaved sample. Frame 3 of a
        // stereo model starts at sample 6.
        i *= this.nc;
        // Channels are read in order, summed, then divided by nc. Stereo values 0.5 and -0.25 give
        // 0.125.
        double v = this.sm.getDouble(i++);
        // The loop starts at 1 because the first channel's sample has already been read into v.
        for (int k = 1; k < this.nc; k++) {
            v += this.sm.getDouble(i++);
        }
        return v / this.nc;
    }

    @Override
    public float getFloat(long i) throws IOException {
        i *= this.nc;
        // The sum is kept in float here, unlike in getDouble.
        float v = this.sm.getFloat(i++);
        for (int k = 1; k < this.nc; k++) {
            v += this.sm.getFloat(i++);
        }
        return v / this.nc;
    }

    @Override
    public void get(long i, double[] dst, int off, int len) throws IOException {
        // Each of the len output values uses nc consecutive source samples, so one call reads len
        // * nc samples. With i = 2, len = 3 and stereo, source samples 4 through 9 are read.
        i *= this.nc;
        for (int j = 0; j < len; j++) {
            double v = this.sm.getDouble(i++);
            for (int k = 1; k < this.nc; k++) {
                v += this.sm.getDouble(i++);
            }
            // off advances once per frame, so dst receives exactly len values starting at the
            // given off.
            dst[off++] = v / this.nc;
        }
    }

    @Override
    public void get(long i, float[] dst, int off, int len) throws IOException {
        i *= this.nc;
        for (int j = 0; j < len; j++) {
            float v = this.sm.getFloat(i++);
            for (int k = 1; k < this.nc; k++) {
                v += this.sm.getFloat(i++);
            }
            // Same stepping as the double array version, but the sum and the division are done in
            // float.
            dst[off++] = v / this.nc;
        }
    }

    @Override
    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        i *= this.nc;
        for (int j = 0; j < len; j++) {
            double v = this.sm.getDouble(i++);
            for (int k = 1; k < this.nc; k++) {
                v += this.sm.getDouble(i++);
            }
            // The relative put advances dst's position by one per frame, so dst needs len
            // remaining slots or put throws BufferOverflowException partway through.
            dst.put(v / this.nc);
        }
    }

    @Override
    public void get(long i, FloatBuffer dst, int len) throws IOException {
        i *= this.nc;
        for (int j = 0; j < len; j++) {
            float v = this.sm.getFloat(i++);
            for (int k = 1; k < this.nc; k++) {
                v += this.sm.getFloat(i++);
            }
            // Same as the DoubleBuffer version, except that the samples are summed in float.
            dst.put(v / this.nc);
        }
    }

    @Override
    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        // Source samples are always read as doubles here, whatever the SampleBuffer holds, and
        // results are stored by absolute index from off rather than by position.
        i *= this.nc;
        for (int j = 0; j < len; j++) {
            double v = this.sm.getDouble(i++);
            for (int k = 1; k < this.nc; k++) {
                v += this.sm.getDouble(i++);
            }
            dst.set(off++, v / this.nc);
        }
    }
}
