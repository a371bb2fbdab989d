package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArrayRingSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SyncSource implementation that stores the remaining samples
 * in the buffer and copies them to the next process(time, samples) call.
 */
public class DefaultSyncSource extends SyncSource {

    /**
     * The class logger.
     */
    private static final Logger logger = Logger.getLogger(DefaultSyncSource.class.getName());

    /**
     * The single precision sample buffer.
     */
    private final SampleBuffer sb;

    /**
     * The debug flag - if true buffer overflows are logged.
     */
    private final boolean debug;

    /**
     * The cache buffer tail position.
     */
    private int tail;

    /**
     * The total number of audio data samples in the cache.
     */
    private int size;

    /**
     * Creates a new default synchronized source.
     * @param name the source name
     * @param sb the single precision sample buffer
     * @param cb the double precision sample cache
     * @param sm the synchronization manager
     * @param debug the debug flag - if true buffer overflows are logged
     */
    public DefaultSyncSource(String name, SampleBuffer sb, DoubleArrayRingSampleBuffer cb, SyncManager sm, boolean debug) {
        
        super(name, sb, cb, sm);
        this.sb = sb;
        this.debug = debug;
        this.tail = 0;
        this.size = 0;
    }

    @Override
    public void process(long time, int frames) throws AudioException {
        // Counts are in samples. Example: frames=256 with nc=2 gives 512 samples.
        final int samples = frames * nc;
        final int end = tail + samples;
        // On overflow the write still happens and overwrites the oldest cached samples. resync
        // asks the manager to realign this source.
        if (size + samples > len) {
            if (debug && logger.isLoggable(Level.FINER)) {
                logger.finer("DEBUG: Sync buffer overflow: source="+this+", ("+
                        size+" + "+samples+" > "+len+")");
            }
            // A single call may never exceed the whole cache or be empty; either case is an error,
            // not a resync.
            if (samples > len || samples < 1) {
                throw new AudioException("Invalid number of input samples: samples="+samples+", bufferSize="+len);
            }
            resync = true;
        }
        // Ring write. Example: len=1024, tail=900, samples=256 puts 124 samples at 900..1023 and
        // 132 at 0..131, and the new tail is 1156 % 1024 = 132.
        if (end <= len) {
            //read single operation
            sb.get(0, ca, tail, samples);
        } else {
            final int diff = len - tail;
            //read in two blocks
            sb.get(0, ca, tail, diff);
            sb.get(diff, ca, 0, samples - diff); //copy from start wrap around
        }
        //keep the tail
        tail = end % len;
        
        //report the new frames and release the consumed ones
        final int syncSamples = sm.sync(this, time, frames) * nc;
        // The new frames are in the cache before sync announces them. The returned frames, scaled
        // to samples, are freed from size.
        size += samples - syncSamples;
    }
}
