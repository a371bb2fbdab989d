/*
 * Exposes one channel of a multi-channel SampleModel as a one-channel model addressed by long
 * indexes. Each read or write maps view index i to i * channelCount + channelIndex in the source,
 * and bulk calls step by channelCount, so changes go straight into the source model. The length is
 * the source length divided by the channel count, and the view cannot grow or shrink: remove,
 * insert and every append throw UnsupportedOperationException. flush is always forwarded, while
 * close reaches the source only when the constructor asked for it.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Sample model for a one channel of a multiple channels audio signal.
 */
public class ChannelSampleModel extends AbstractSampleModel {

    /**
     * Source model; all reads and writes are forwarded to it.
     */
    private final SampleModel sampleModel;
    private final int channelIndex;
    private final int channelCount;
    /**
     * When true, close also closes the source; when false the caller keeps ownership of the
     * source.
     */
    private final boolean closeModel;

    /**
     * Registers as one channel at the source's frame rate, then rejects a channel index outside 0
     * to channels - 1 with IllegalArgumentException.
     */
    public ChannelSampleModel(SampleModel model, int channel, boolean closeModel) {
        super(1, model.getFrameRate());
        this.closeModel = closeModel;
        sampleModel = model;
        channelIndex = channel;
        channelCount = model.getChannels();
        if (channelIndex < 0) {
            throw new IllegalArgumentException("Invalid channel index: " + channelIndex + " < 0");
        } else if (channelIndex >= channelCount) {
            throw new IllegalArgumentException("Invalid channel index: " + channelIndex + " >= " + channelCount);
        }
    }

    public boolean isReadOnly() {
        return sampleModel.isReadOnly();
    }

    public boolean isEmpty() {
        // Tests this view's sample count, so a source with fewer samples than channels is
        // empty, matching getSamples().
        return getSamples() < 1;
    }

    public long getSamples() {
        // Integer division counts whole frames only: 7 samples over 2 channels give 3 for either
        // channel, so a trailing partial frame is outside the view.
        return sampleModel.getSamples() / channelCount;
    }

    public float getFloat(long i) throws IOException {
        // Maps the view index into the source: with 4 channels and channel 1, view index 10 reads
        // source index 41.
        return sampleModel.getFloat((i * channelCount) + channelIndex);
    }

    public double getDouble(long i) throws IOException {
        return sampleModel.getDouble((i * channelCount) + channelIndex);
    }

    public void get(long i, double[] dst, int off, int len) throws IOException {
        // The source index is computed in long arithmetic; each step reads one sample and moves a
        // whole frame ahead, and len zero or less reads nothing.
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            dst[off++] = sampleModel.getDouble(x);
            x += channelCount;
        }
    }

    public void get(long i, float[] dst, int off, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            dst[off++] = sampleModel.getFloat(x);
            x += channelCount;
        }
    }

    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        // len counts down while dst's position advances by one per put.
        while (len-- > 0) {
            dst.put(sampleModel.getDouble(x));
            x += channelCount;
        }
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            dst.put(sampleModel.getFloat(x));
            x += channelCount;
        }
    }

    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            // Fills dst from off onward with consecutive samples of this channel.
            dst.set(off++, sampleModel.getDouble(x));
            x += channelCount;
        }
    }

    public void set(long i, float v) throws IOException {
        sampleModel.set((i * channelCount) + channelIndex, v);
    }

    public void set(long i, double v) throws IOException {
        sampleModel.set((i * channelCount) + channelIndex, v);
    }

    public void set(long i, double[] src, int off, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            // Writes land on every channelCount-th source sample, leaving the other channels
            // untouched.
            sampleModel.set(x, src[off++]);
            x += channelCount;
        }
    }

    public void set(long i, float[] src, int off, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            sampleModel.set(x, src[off++]);
            x += channelCount;
        }
    }

    public void set(long i, FloatBuffer src, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            // Relative get advances src by one per sample written.
            sampleModel.set(x, src.get());
            x += channelCount;
        }
    }

    public void set(long i, DoubleBuffer src, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            sampleModel.set(x, src.get());
            x += channelCount;
        }
    }

    public void set(long i, SampleBuffer src, int off, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            // src is read contiguously from off and written strided into this channel.
            sampleModel.set(x, src.getDouble(off++));
            x += channelCount;
        }
    }

    public void clear(long i, int len) throws IOException {
        long x = (i * channelCount) + channelIndex;
        // Sets len samples of this channel to zero; the other channels in the same frames keep
        // their values.
        while (len-- > 0) {
            sampleModel.set(x, 0.0);
            x += channelCount;
        }
    }

    public void remove(long i, int len) throws IOException {
        // Structural edits are refused; only samples the source already holds can be read or
        // overwritten.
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

    public void flush() throws IOException {
        // flush reaches the source regardless of closeModel.
        sampleModel.flush();
    }

    public void close() throws IOException {
        // Without closeModel the source stays open and the caller must close it.
        if (closeModel) {
            sampleModel.close();
        }
    }
}
