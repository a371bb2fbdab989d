/*
 * Wraps a SampleModel with a running position so samples can be read and written sequentially.
 * Each bulk get or set passes the current position to the model and then advances it by len. An
 * IOException from the model is rethrown as an unchecked RuntimeException and leaves the position
 * where it was. Channel count, frame rate and length are asked of the model on each call.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Basic implementation of a sample model cursor
 */
public class DefaultSampleCursor implements SampleCursor {

    /**
     * Position stored by close; it is a large negative value, so later reads or writes pass a
     * negative index to the model.
     */
    private static final long CLOSED = -0x4000000000000000L;
    private final SampleModel model;
    /**
     * Index of the next sample to read or write; it changes only through move, close and
     * successful bulk calls.
     */
    private long position;

    public DefaultSampleCursor(SampleModel model, long sampleIndex) {
        this.model = model;
        this.position = sampleIndex;
    }

    public DefaultSampleCursor(SampleModel model) {
        this(model, 0);
    }

    public boolean isReadOnly() {
        // Returns false whatever the model reports.
        return false;
    }

    public int getChannels() {
        return model.getChannels();
    }

    public float getFrameRate() {
        return model.getFrameRate();
    }

    public long getSamples() {
        return model.getSamples();
    }

    public long getPosition() {
        return position;
    }

    public void move(int n) {
        // n may be negative to step back; no bounds are checked.
        position += n;
    }

    public void close() {
        // Only the position is reset; the model is neither closed nor flushed.
        position = CLOSED;
    }

    public void flush() {
    }

    public void get(double[] dst, int off, int len) {
        try {
            model.get(position, dst, off, len);
            // Advanced only after the model call returns, so a failed read leaves the position
            // unchanged.
            position += len;
        } catch (IOException ex) {
            // Wraps the checked IOException so the cursor's methods need not declare it.
            throw new RuntimeException(ex);
        }
    }

    public void get(float[] dst, int off, int len) {
        try {
            model.get(position, dst, off, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void get(SampleBuffer dst, int off, int len) {
        try {
            model.get(position, dst, off, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void get(DoubleBuffer dst, int len) {
        try {
            model.get(position, dst, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void get(FloatBuffer dst, int len) {
        try {
            model.get(position, dst, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void set(double[] src, int off, int len) {
        try {
            model.set(position, src, off, len);
            // Writes advance the position the same way reads do.
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void set(float[] src, int off, int len) {
        try {
            model.set(position, src, off, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void set(SampleBuffer src, int off, int len) {
        try {
            model.set(position, src, off, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void set(DoubleBuffer src, int len) {
        try {
            model.set(position, src, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void set(FloatBuffer src, int len) {
        try {
            model.set(position, src, len);
            position += len;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
