package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArrayRingSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public abstract class SyncSource implements AudioProcessor {

    private final String name;
    protected final int nc;
    protected final double[] ca;
    protected final int len;
    protected final SyncManager sm;
    /**
     * Volatile so that a write from resync() on another thread becomes visible to the thread
     * reading the flag.
     */
    protected volatile boolean resync;
    protected int head;
    protected long time;
    protected int todo;
    protected int done;

    public SyncSource(final String name, final SampleBuffer sampleBuffer, final DoubleArrayRingSampleBuffer ringBuffer, final SyncManager syncManager) {
        this.name = name;
        this.sm = syncManager;
        this.resync = true;
        this.nc = sampleBuffer.getChannels();
        this.ca = ringBuffer.array();
        this.len = ringBuffer.getSamples();
        final int head = 0;
        this.done = head;
        this.todo = head;
        this.head = head;
    }

    @Override
    public String toString() {
        return super.toString() + "[name=" + this.name + ", syncManager=" + this.sm + "]";
    }

    @Override
    public void shutdown() throws AudioException {
        this.sm.flush(this);
    }

    public void resync() {
        this.resync = true;
    }

    protected void sync(final SampleBuffer dst, final int frames) {
        final int count = frames * this.nc;
        // Example: len 8, nc 2, head 6, frames 2 gives count 4 and tail 2, so samples 6 to 7 and
        // then 0 to 1 are copied and head ends at 2. Only one wrap is handled, so count must not
        // exceed len.
        if (this.head + count <= this.len) {
            dst.set(0, this.ca, this.head, count);
        } else {
            final int tail = this.len - this.head;
            dst.set(0, this.ca, this.head, tail);
            dst.set(tail, this.ca, 0, count - tail);
        }
        this.head = (this.head + count) % this.len;
        this.todo -= frames;
        this.done += frames;
    }

    protected void copy(final SampleBuffer dst, final int frames) {
        final int count = frames * this.nc;
        if (this.head + count <= this.len) {
            dst.set(0, this.ca, this.head, count);
        } else {
            final int tail = this.len - this.head;
            dst.set(0, this.ca, this.head, tail);
            dst.set(tail, this.ca, 0, count - tail);
        }
        this.head = (this.head + count) % this.len;
    }

    protected void clear(final SampleBuffer dst, final int firstFrame, final int frames) {
        dst.clear(firstFrame * this.nc, frames * this.nc);
    }

    protected void skip(final int frames) {
        // Advances without copying; frames are converted to samples before the modulo.
        this.head = (this.head + frames * this.nc) % this.len;
        this.todo -= frames;
        this.done += frames;
    }

    protected void roll(final int frames) {
        this.head = (this.head + frames * this.nc) % this.len;
    }
}
