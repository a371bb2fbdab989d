/*
 * Copies each block of a live source buffer into a fixed-size ring of interleaved samples and,
 * after each copy, asks the attached AudioScratchModel to reload the frames just written. process
 * advances tail, the running count of all samples ever written. The read methods map a position to
 * tail modulo ring size, and positions older than the ring still holds read as zero. init must
 * attach a scratch model with matching channels and rate before process runs, and shutdown
 * detaches it so that init may be called again. Every write or edit method throws
 * UnsupportedOperationException, as do bulk float reads and reads into buffers.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.AbstractSampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.scratch.AudioScratchModel;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Read-only sample model backed by a ring buffer that is filled from a live
 * source buffer and reloads the attached audio scratch model.
 */
public class WaxLabLiveFeeder extends AbstractSampleModel implements AudioProcessor {

    //********************************************************************************************
    //  Members
    //********************************************************************************************

    private final SampleBuffer src;
    /**
     * Ring capacity in samples, not frames: feedBufferFrames × channels.
     */
    private final int size;
    private final double[] arr;
    /**
     * Total samples written since construction, never wrapped; volatile, so threads reading the
     * model see the latest count.
     */
    private volatile long tail;

    /**
     * Null until init, and null again after shutdown.
     */
    private AudioScratchModel asm;

    //********************************************************************************************
    //  Constructor
    //********************************************************************************************

    public WaxLabLiveFeeder(final SampleBuffer src, final int feedBufferFrames) {
        // The superclass supplies the channels and frameRate fields used below, taken from the
        // source buffer.
        super(src.getChannels(), src.getFrameRate());

        int srcBufSize = src.getSamples();
        int feedBufSize = feedBufferFrames * channels;
        // The ring must hold at least one full source block: a stereo source of 1024 samples needs
        // feedBufferFrames of 512 or more.
        if (feedBufSize < srcBufSize) {
            throw new IllegalArgumentException(
                    "Invalid scratch feed buffer size: "
                    + feedBufSize + " < " + srcBufSize);
        }

        this.src = src;
        this.size = feedBufSize;
        this.arr = new double[feedBufSize];
        this.tail = 0;
    }

    //********************************************************************************************
    //  Methods
    //********************************************************************************************

    public synchronized void init(final AudioScratchModel audioScratchModel) {
        // A second init without an intervening shutdown is refused.
        if (asm != null) {
            throw new IllegalStateException(
                    "AudioScratchModel is already initialized: " + asm);
        }

        // The scratch model must match the source's channel count and frame rate, because process
        // hands it frame positions of this ring.
        int chs = audioScratchModel.getChannels();
        if (chs != channels) {
            throw new IllegalArgumentException("Invalid scratch model channels: "
                    + chs + " != " + channels);
        }

        float rate = audioScratchModel.getFrameRate();
        if (rate != frameRate) {
            throw new IllegalArgumentException("Invalid scratch model frame rate: "
                    + rate + " != " + frameRate);
        }

        // OK!
        asm = audioScratchModel;
    }

    //********************************************************************************************
    //  AudioProcessor Implementation
    //********************************************************************************************

    @Override
    public void process(long time, int frames) throws AudioException {
        // Copies n = frames × channels samples from the start of src into the ring at tail modulo
        // size, splitting at the end: with size 8, tail 6 and n 4, src[0..2) goes to arr[6..8),
        // src[2..4) goes to arr[0..2), and tail becomes 10. A block no longer than the source
        // buffer fits, as the constructor ensures.
        final int n = frames * channels;
        final long t = tail;
        final int o = (int) (t % size);
        if (o + n > size) {
            final int x = size - o;
            src.get(0, arr, o, x);
            src.get(x, arr, 0, n - x);
        } else {
            src.get(0, arr, o, n);
        }
        tail += n;

        // Update audio scratch model...
        long s = t / channels;
        // The reloaded range is in frames, from the old tail divided by channels to that value
        // plus frames; an IOException is rethrown as AudioException. init must have run first, or
        // asm is null here and the call fails.
        try {
            asm.reload(s, s + frames);
        } catch (IOException e) {
            throw new AudioException(e);
        }
    }

    @Override
    public void shutdown() throws AudioException {
        // Only detaches the scratch model; the ring and tail keep their contents.
        asm = null;
    }

    //********************************************************************************************
    //  SampleModel Implementation
    //********************************************************************************************

    public long getSamples() {
        // Counts interleaved samples written, including ones the ring has already overwritten.
        return tail;
    }

    public boolean isEmpty() {
        return tail < 1;
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void flush() throws IOException {
        // No-op
    }

    @Override
    public void close() throws IOException {
        // Closing only delegates to flush, which does nothing, so the ring stays readable.
        flush();
    }

    public void remove(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void insert(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void clear(long i, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public float getFloat(long i) throws IOException {
        // Samples older than the ring buffer holds are read as silence
        if (i < tail - size) {
            return 0f;
        }
        // Positions within the last size samples map onto the ring by modulo.
        int o = (int) (i % size);
        return (float) arr[o];
    }

    public double getDouble(long i) throws IOException {
        if (i < tail - size) {
            return 0.0;
        }
        int o = (int) (i % size);
        return arr[o];
    }

    public void get(long i, double[] dst, int off, int len) {
        // Samples older than the ring buffer holds are read as silence
        long p = tail - size;
        // Example with size 8 and tail 20, so p = 12: reading 4 samples from position 10 writes
        // two zeros, then continues at position 12, which is ring slot 4.
        if (i < p) {
            if (i + len <= p) {
                Arrays.fill(dst, off, off + len, 0.0);
                return;
            }
            int n = (int) (p - i);
            Arrays.fill(dst, off, off + n, 0.0);
            off += n;
            len -= n;
            i = p;
        }

        // Whatever remains wraps to the ring start when it runs past the end of the array.
        int o = (int) (i % size);
        int x = size - o;
        if (len > x) {
            System.arraycopy(arr, o, dst, off, x);
            System.arraycopy(arr, 0, dst, off + x, len - x);
        } else {
            System.arraycopy(arr, o, dst, off, len);
        }
    }

    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, float[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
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

    @Override
    public void set(long i, SampleBuffer src, int off, int len) throws IOException {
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

    public long append(SampleBuffer src, int off, int len) {
        throw new UnsupportedOperationException();
    }

    //********************************************************************************************
    //  Object overrides
    //********************************************************************************************

    @Override
    public String toString() {
        return super.toString() + "[source="
                + src + ", bufferSamples=" + size + ", samples=" + tail + "]";
    }

}
