/*
 * Presents one channel of an interleaved multi-channel SampleBuffer as a one-channel buffer of its
 * own, without copying samples. Every method turns a view index i into the source index i *
 * channelCount + channelIndex and then steps by channelCount, so reads and writes land directly in
 * the shared source buffer. The length is fixed at construction from the source's sample count,
 * and read-only status is asked of the source on each call. No index is checked here; out-of-range
 * indexes reach the source as computed.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Sample buffer for a one channel buffer
 */
public class ChannelSampleBuffer extends AbstractSampleBuffer {

    /**
     * Interleaved source that every read and write goes to; writes made through this view change
     * it directly.
     */
    private final SampleBuffer buf;
    /**
     * Position of the viewed channel within each frame; the constructor keeps it within 0 to
     * channelCount - 1.
     */
    private final int channelIndex;
    /**
     * Source's channel count, used as the stride between consecutive samples of this channel.
     */
    private final int channelCount;

    /**
     * Passes a sample count from computeSamples to the parent as a one-channel buffer at the
     * source's frame rate, then rejects a channel index outside 0 to channels - 1 with
     * IllegalArgumentException; computeSamples runs first, inside the super call.
     */
    public ChannelSampleBuffer(SampleBuffer buf, int channel) {
        super(1, computeSamples(buf, channel), buf.getFrameRate());
        channelIndex = channel;
        channelCount = buf.getChannels();
        this.buf = buf;
        if (channelIndex < 0) {
            throw new IllegalArgumentException("Invalid channel index: " + channelIndex + " < 0");
        } else if (channelIndex >= channelCount) {
            throw new IllegalArgumentException("Invalid channel index: " + channelIndex + " >= " + channelCount);
        }
    }

    // Number of interleaved samples in the source that belong to the given channel
    private static int computeSamples(SampleBuffer buf, int channel) {
        int channels = buf.getChannels();
        int total = buf.getSamples();
        // Whole frames give one sample each, and a trailing partial frame adds one more only if it
        // reaches this channel. Example: 7 samples over 2 channels give channel 0 a count of 3 + 1
        // = 4 (indexes 0, 2, 4, 6) because 6 + 0 < 7, while channel 1 stays at 3 (indexes 1, 3, 5)
        // because 6 + 1 is not below 7.
        int samples = total / channels;
        if ((samples * channels) + channel < total) {
            samples++;
        }
        return samples;
    }

    /**
     * Delegates to the source, so this view is writable exactly when the source is.
     */
    public boolean isReadOnly() {
        return buf.isReadOnly();
    }

    @Override
    public double getDouble(int i) {
        // Maps the view index into the interleaved source: with 3 channels and channel 2, view
        // index 4 reads source index 14.
        return buf.getDouble((i * channelCount) + channelIndex);
    }

    @Override
    public float getFloat(int i) {
        return buf.getFloat((i * channelCount) + channelIndex);
    }

    @Override
    public void set(int i, double v) {
        buf.set((i * channelCount) + channelIndex, v);
    }

    @Override
    public void set(int i, float v) {
        buf.set((i * channelCount) + channelIndex, v);
    }

    @Override
    public void get(int i, double[] dst, int off, int len) {
        // Starts at the source index for view index i; each step copies one sample and jumps a
        // whole frame ahead, so dst gets len consecutive samples of this channel, and nothing when
        // len is zero or negative.
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            dst[off++] = buf.getDouble(x);
            x += channelCount;
        }
    }

    @Override
    public void get(int i, float[] dst, int off, int len) {
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            dst[off++] = buf.getFloat(x);
            x += channelCount;
        }
    }

    @Override
    public void set(int i, double[] src, int off, int len) {
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            buf.set(x, src[off++]);
            x += channelCount;
        }
    }

    @Override
    public void set(int i, float[] src, int off, int len) {
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            buf.set(x, src[off++]);
            x += channelCount;
        }
    }

    @Override
    public void get(int i, DoubleBuffer dst, int len) {
        // Relative put advances dst's position by one per sample, so len samples are written from
        // its current position while len counts down to zero.
        int x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            dst.put(buf.getDouble(x));
            x += channelCount;
        }
    }

    @Override
    public void get(int i, FloatBuffer dst, int len) {
        int x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            dst.put(buf.getFloat(x));
            x += channelCount;
        }
    }

    @Override
    public void set(int i, DoubleBuffer src, int len) {
        // Relative get reads len values from src's current position, advancing it, and writes each
        // to the next sample of this channel.
        int x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            buf.set(x, src.get());
            x += channelCount;
        }
    }

    @Override
    public void set(int i, FloatBuffer src, int len) {
        int x = (i * channelCount) + channelIndex;
        while (len-- > 0) {
            buf.set(x, src.get());
            x += channelCount;
        }
    }

    @Override
    public void set(int i, SampleBuffer src, int off, int len) {
        // src is read contiguously from off while the writes are strided, so a mono range is
        // copied into one channel of the interleaved source.
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            buf.set(x, src.getDouble(off++));
            x += channelCount;
        }
    }

    @Override
    public void add(int i, double v) {
        // Forwards to the source's add at the mapped index, so the value accumulates in place
        // instead of replacing it.
        buf.add((i * channelCount) + channelIndex, v);
    }

    @Override
    public void add(int i, float v) {
        buf.add((i * channelCount) + channelIndex, v);
    }

    @Override
    public void add(int i, double[] src, int off, int len) {
        // Adds the len values from src, in order, to successive samples of this channel.
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            buf.add(x, src[off++]);
            x += channelCount;
        }
    }

    @Override
    public void add(int i, float[] src, int off, int len) {
        int x = (i * channelCount) + channelIndex;
        int end = off + len;
        while (off < end) {
            buf.add(x, src[off++]);
            x += channelCount;
        }
    }

    @Override
    public void clear(int i, int len) {
        int x = (i * channelCount) + channelIndex;
        // z is the source index just past the last one touched; as x advances by channelCount the
        // loop covers exactly len samples, and none when len is zero or negative.
        int z = x + (len * channelCount);
        while (x < z) {
            buf.set(x, 0.0);
            x += channelCount;
        }
    }

    @Override
    public void fill(int i, int len, double v) {
        // Same strided range as clear, writing v instead of 0.0.
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        while (x < z) {
            buf.set(x, v);
            x += channelCount;
        }
    }

    @Override
    public void fill(int i, int len, float v) {
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        while (x < z) {
            buf.set(x, v);
            x += channelCount;
        }
    }

    @Override
    public void multiply(int i, int len, double v) {
        // Read-modify-write on each sample in the range; the product is stored back in the source.
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        while (x < z) {
            buf.set(x, buf.getDouble(x) * v);
            x += channelCount;
        }
    }

    @Override
    public void multiply(int i, int len, float v) {
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        while (x < z) {
            // The product is a float here, so the float set overload is used.
            buf.set(x, buf.getFloat(x) * v);
            x += channelCount;
        }
    }

    @Override
    public double minDouble(int i, int len) {
        // An empty or negative range has no minimum, so NaN is returned without reading any
        // sample.
        if (len < 1) {
            return Double.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        // The first sample seeds the result and the loop starts one frame later; a NaN first
        // sample stays the result because every comparison with NaN is false.
        double r = buf.getDouble(x);
        x += channelCount;
        double v;
        while (x < z) {
            v = buf.getDouble(x);
            if (v < r) {
                r = v;
            }
            x += channelCount;
        }
        return r;
    }

    @Override
    public float minFloat(int i, int len) {
        if (len < 1) {
            return Float.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        float r = buf.getFloat(x);
        x += channelCount;
        float v;
        while (x < z) {
            v = buf.getFloat(x);
            if (v < r) {
                r = v;
            }
            x += channelCount;
        }
        return r;
    }

    @Override
    public double maxDouble(int i, int len) {
        // As with the minimum, an empty range yields NaN.
        if (len < 1) {
            return Double.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        double r = buf.getDouble(x);
        x += channelCount;
        double v;
        while (x < z) {
            v = buf.getDouble(x);
            if (v > r) {
                r = v;
            }
            x += channelCount;
        }
        return r;
    }

    @Override
    public float maxFloat(int i, int len) {
        if (len < 1) {
            return Float.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        float r = buf.getFloat(x);
        x += channelCount;
        float v;
        while (x < z) {
            v = buf.getFloat(x);
            if (v > r) {
                r = v;
            }
            x += channelCount;
        }
        return r;
    }

    @Override
    public double peakDouble(int i, int len) {
        if (len < 1) {
            return Double.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        // Both extremes start at the first sample, so no value can be above max and below min at
        // once and the else branch skips nothing.
        double max = buf.getDouble(x);
        double min = max;
        x += channelCount;
        double v;
        while (x < z) {
            v = buf.getDouble(x);
            if (v > max) {
                max = v;
            } else if (v < min) {
                min = v;
            }
            x += channelCount;
        }
        // Returns the signed extreme with the larger magnitude: min -0.8 and max 0.5 give -0.8,
        // while a tie such as -0.5 and 0.5 returns the positive max.
        return Math.abs(min) > max ? min : max;
    }

    @Override
    public float peakFloat(int i, int len) {
        if (len < 1) {
            return Float.NaN;
        }
        int x = (i * channelCount) + channelIndex;
        int z = x + (len * channelCount);
        float max = buf.getFloat(x);
        float min = max;
        x += channelCount;
        float v;
        while (x < z) {
            v = buf.getFloat(x);
            if (v > max) {
                max = v;
            } else if (v < min) {
                min = v;
            }
            x += channelCount;
        }
        // Same choice as peakDouble, in float.
        return Math.abs(min) > max ? min : max;
    }
}
