/*
 * Presents several single-channel sample models as one read-only interleaved model: sample i comes
 * from model i % nc at position i / nc. The constructor checks that each model is mono and has the
 * first model's frame rate, and takes the shortest model's length as the frame count. Reads go to
 * the models one sample at a time, and every mutating method throws UnsupportedOperationException.
 * flush reaches all models, but close reaches them only when closeModels was set.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public class MultiChannelSampleModel implements SampleModel {

    /**
     * This is the caller's array itself, not a copy. Its order decides which model becomes channel
     * 0, 1 and so on.
     */
    private final SampleModel[] cm;
    private final int nc;
    private final float frameRate;
    /**
     * Decides whether close passes on to the wrapped models; when false, close does nothing.
     */
    private final boolean closeModels;
    /**
     * Counts frames, not samples: the smallest sample count among the models, never negative after
     * construction.
     */
    private long frames;

    public MultiChannelSampleModel(final SampleModel[] models, final boolean closeModels) {
        this.closeModels = closeModels;
        this.cm = models;
        this.nc = models.length;
        // Checked before models[0] is read, so an empty array fails with this message rather than
        // an index error.
        if (nc < 1) {
            throw new IllegalArgumentException("Invalid number of channels: " + nc + " < 1");
        }
        this.frameRate = models[0].getFrameRate();
        this.frames = models[0].getSamples();
        // Starting at 0 makes model 0 go through the mono check as well.
        for (int i = 0; i < nc; i++) {
            final SampleModel sm = models[i];
            int modelChs = sm.getChannels();
            if (modelChs != 1) {
                throw new IllegalArgumentException("Invalid number of model channel(s): "
                        + modelChs + " != 1");
            }
            float modelRate = sm.getFrameRate();
            if (modelRate != this.frameRate) {
                throw new IllegalArgumentException("Invalid audio model frame rate(s): "
                        + modelRate + " != " + this.frameRate);
            }
            long samples = sm.getSamples();
            // Keeping the minimum gives every channel a value at each frame: models of 100 and 90
            // samples give 90 frames.
            if (samples < this.frames) {
                this.frames = samples;
            }
        }
        // A model reporting a negative count would leave frames negative. It is floored to 0,
        // which isEmpty reports as empty.
        if (this.frames < 0) {
            this.frames = 0;
        }
    }

    @Override
    public String toString() {
        return (super.toString()
                + "[channels=" + this.nc + ", frameRate=" + this.frameRate + "]");
    }

    @Override
    public final int getChannels() {
        return this.nc;
    }

    @Override
    public float getFrameRate() {
        return this.frameRate;
    }

    @Override
    public boolean isEmpty() {
        return this.frames < 1;
    }

    @Override
    public long getSamples() {
        // Returns the interleaved total: 90 frames over 2 channels give 180 samples.
        return this.frames * this.nc;
    }

    @Override
    public final boolean isReadOnly() {
        // Always true, because every write, insert, remove, clear and append here throws.
        return true;
    }

    @Override
    public void flush() throws IOException {
        for (int i = 0; i < this.nc; i++) {
            this.cm[i].flush();
        }
    }

    @Override
    public void close() throws IOException {
        // When closeModels is false, the models stay open for whoever else holds them.
        if (this.closeModels) {
            for (int i = 0; i < this.nc; i++) {
                this.cm[i].close();
            }
        }
    }

    @Override
    public void clear(long i, int len) throws IOException {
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
    public double getDouble(final long i) throws IOException {
        // Splits the index: with nc = 2, i = 5 reads model 1 at position 2.
        return (cm[(int) (i % this.nc)].getDouble(i / this.nc));
    }

    @Override
    public float getFloat(final long i) throws IOException {
        return (cm[(int) (i % this.nc)].getFloat(i / this.nc));
    }

    @Override
    public void get(long i, double[] dst, int off, final int len) throws IOException {
        // Each sample is a separate call that alternates across models, and i advances with off so
        // dst receives samples in interleaved order.
        final int end = off + len;
        while (off < end) {
            dst[off++] = cm[(int) (i % this.nc)].getDouble(i / this.nc);
            i++;
        }
    }

    @Override
    public void get(long i, float[] dst, int off, final int len) throws IOException {
        final int end = off + len;
        while (off < end) {
            dst[off++] = cm[(int) (i % this.nc)].getFloat(i / this.nc);
            i++;
        }
    }

    @Override
    public void get(long i, DoubleBuffer dst, final int len) throws IOException {
        // Values go through relative put, landing at dst's current position and advancing it. len
        // counts samples, not frames.
        for (int k = 0; k < len; k++) {
            dst.put(cm[(int) (i % this.nc)].getDouble(i / this.nc));
            i++;
        }
    }

    @Override
    public void get(long i, FloatBuffer dst, final int len) throws IOException {
        for (int k = 0; k < len; k++) {
            dst.put(cm[(int) (i % this.nc)].getFloat(i / this.nc));
            i++;
        }
    }

    @Override
    public void get(long i, SampleBuffer dst, int off, final int len) throws IOException {
        final int end = off + len;
        while (off < end) {
            // Samples are passed as doubles through dst.set, whatever encoding dst stores them in.
            dst.set(off++, cm[(int) (i % this.nc)].getDouble(i / this.nc));
            i++;
        }
    }
}
