package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SyncTarget implementation for implicit playback, i.e. playback within
 * the process(time, samples) call of this component.
 *
 */
public class DirectSyncTarget extends AbstractSyncManager implements SyncTarget {

    /**
     * The class logger.
     */
    private static final Logger logger = Logger.getLogger(DirectSyncTarget.class.getName());

    /**
     * The target name.
     */
    private final String name;

    /**
     * The output sample buffers.
     */
    private final SampleBuffer[] dst;

    /**
     * The flush and shutdown flag.
     */
    private boolean flush;
    
    /**
     * The number of frames copied in the last processing call.
     */
    private int proc;

    /**
     * The number of received sync events. While it is less than
     * the source number, missing frames are not counted as drops.
     */
    private int events;

    /**
     * The number of dropped sample packages.
     */
    private int drops;

    /**
     * Creates a new direct synchronized target with single precision output.
     * @param name the target name
     * @param frameRate the sample frame rate in Hz
     * @param sources the number of synchronized sources
     * @param buffers the output sample buffers
     */
    public DirectSyncTarget(String name, float frameRate, int sources, SampleBuffer[] buffers) {
        
        super(frameRate, sources);
        this.name = name;
        this.dst = buffers;
        this.flush = false;
        this.proc = 0;
        this.events = 0;
        this.drops = 0;
        if (buffers.length != sources) {
            throw new IllegalArgumentException("Invalid number of buffers: "+buffers.length+" != "+sources);
        }
        for (int i=0;i<sources;i++) {
            if (dst[i] == null) {
                throw new IllegalArgumentException("Missing target sample buffer at index "+i);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString()+"[name="+name+", sourceEvents="+events+", targetDrops="+drops+"]";
    }

    @Override
    public AudioProcessor getSyncTargetPreProcessor(final SyncTargetProxy syncTargetWrapper) throws AudioException {
        return this;
    }

    /**
     * Every call counts as an event. The return value is the frames the last process calls
     * consumed from this source.
     */
    @Override
    public synchronized int sync(SyncSource source, long time, int frames) throws AudioException {
        events++;
        source.todo += frames;
        int rc = source.done;
        source.done = 0;
        return rc;
    }

    @Override
    public synchronized void flush(SyncSource source) throws AudioException {
        flush = true;
    }

    /**
     * proc holds the frames copied by the previous call. It is applied to the sources' counters
     * only here, at the start of the next call.
     */
    public void process(long time, int frames) throws AudioException {
        final int framesToCopy;
        final int frameCount = frames;
        synchronized (this) {
            //update the sync buffer and get the maximum number of samples
            //that can be copied
            int min = MAX_FRAMES;
            for (int i=0;i<sn;i++) {
                SyncSource src = this.src[i];
                src.todo -= proc;
                src.done += proc;
                if (src.resync) {
                    resync(src);
                }
                if (src.todo < min) {
                    min = src.todo;
                }
            }
            // Without a flush, a partial block is never played: the whole request becomes silence.
            // Drops are counted only after at least sn sync calls, so the start-up phase is not
            // counted.
            if (min < frameCount) {
                if (!flush) {
                    //clear all channels
                    min = 0;
                    proc = 0;
                    if (events >= sn) {
                        ++drops;
                    }
                } else {
                    //processing finished
                    proc = min;
                }
            } else {
                min = frameCount;
                proc = frameCount;
            }
            framesToCopy = min;
        }
        if (framesToCopy > 0) {
            for (int i=0;i<sn;i++) {
                src[i].copy(dst[i], framesToCopy);
            }
        }
        // Fills the rest of every buffer with zeros, either the tail after a final partial copy or
        // the whole block.
        if (framesToCopy < frameCount) {
            final int zeroFrames = frameCount - framesToCopy;
            for (int i=0;i<sn;i++) {
                src[i].clear(dst[i], framesToCopy, zeroFrames);
            }
        }
    }

    @Override
    public synchronized void shutdown() throws AudioException {
        // Lets process() play out a final partial block instead of replacing it with silence.
        flush = true;
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("SyncTarget stopped: "+this);
        }
    }

    /**
     * Returns the total number of sync events.
     * @return the total number of sync events
     */
    public synchronized int getEvents() {
        return events;
    }

    /**
     * Returns the total number of target drops.
     * @return the total number of target drops
     */
    public synchronized int getDrops() {
        return drops;
    }
}
