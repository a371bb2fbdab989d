package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple blocking sync target implementation used to "combine"
 * multiple audio streams to a single batch.
 *
 * @see   SyncTarget
 */
public class BlockingSyncTarget extends AbstractSyncManager
implements SyncTarget {

    private static final Logger logger = Logger.getLogger(
            BlockingSyncTarget.class.getName());

    private final String name;

    private final SampleBuffer[] dst;

    private boolean flush;

    private int proc;

    /**
     *
     * @param name
     * @param frameRate
     * @param sources
     * @param buffers
     * @throws java.lang.IllegalArgumentException
     *         If the number of buffers differs from the number of sources
     *         or a buffer is missing.
     */
    public BlockingSyncTarget(
            String name,
            float frameRate,
            int sources,
            SampleBuffer[] buffers) {

        super( frameRate, sources );

        this.name = name;

        this.dst = buffers;

        this.flush = false;

        this.proc = 0;

        if ( buffers.length != sources ) {
            throw new IllegalArgumentException("Invalid number of buffers: "
                    + buffers.length + " != " + sources);
        }

        for ( int i = 0; i < sources; i++ ) {

            if ( this.dst[i] == null ) {
                throw new IllegalArgumentException(
                        "Missing target sample buffer at index " + i);
            }
        }
    }

    public String toString() {
        
        return super.toString() + "[" + this.name + "]";
    }

    /**
     *
     * @param syncTargetWrapper
     * @return this sync target.
     * @throws com.peltadex.audio.AudioException
     */
    public AudioProcessor getSyncTargetPreProcessor(
            SyncTargetProxy syncTargetWrapper) throws AudioException {

        return this;
    }

    /**
     * This method adds the specified number of frames to the pending
     * frames of the source and returns the number of frames processed
     * since the last call.
     *
     * @param   source
     *          The sync source.
     * @param   frames
     *          The number of frames to add.
     * @return  The number of frames processed since the last call.
     * @throws  com.peltadex.audio.AudioException
     */
    public int sync(SyncSource source, long time, int frames)
    throws AudioException
    {
        synchronized ( this ) {

            source.todo += frames; // add pending

            int rc = source.done;

            source.done = 0; // reset returned frame count

            notify();

            return rc;
        }
    }

    /**
     * Flush pending jobs and output zero's for all other sources.
     * This method is invoked when the specified source has finished.
     *
     * @param source The sync source.
     * @throws com.peltadex.audio.AudioException
     */
    public synchronized void flush(SyncSource source) throws AudioException {

        this.flush = true;

        notify();
    }

    /**
     *
     * @param time
     * @param frames
     * @throws com.peltadex.audio.AudioException
     */
    public void process(long time, int frames) throws AudioException {

        int af, nf = frames;

        int i;

        SyncSource s;

        while ( true ) {

            synchronized ( this ) {

                //
                // Find audio frames available for processing in all buffers.
                //
                af = 16777216;

                for ( i = 0; i < this.sn; i++ ) {

                    s = this.src[ i ];

                    s.todo -= this.proc; // decrease by previously processed
                    s.done += this.proc; // increase by previously processed

                    if ( s.resync ) {

                        this.resync(s);
                    }

                    if ( s.todo < af ) {
                        af = s.todo;
                    }
                }

                //
                // Smallest, can actually be zero.
                //
                if ( af < nf ) {

                    // Flush pending if flush is set.
                    if ( this.flush ) {

                        // Process smallest!
                        this.proc = af;

                        //
                        // Copy pending into target buffers if any.
                        //
                        if ( af > 0 ) {

                            for ( i = 0; i < this.sn; i++ ) {
                                this.src[ i ].copy( this.dst[ i ], af );
                            }
                        }

                        // Zero the rest!
                        nf -=  af;

                        for ( i = 0; i < this.sn; i++ ) {

                            this.src[ i ].clear( this.dst[ i ], af, nf);
                        }

                        // All done!
                        return;
                    }

                    try {

                        this.wait();
                    }
                    catch ( InterruptedException ie ) {
                        /* ignore */
                    }

                    this.proc = 0;

                    continue;
                }

                // Decrease by this cycle (consume all).
                this.proc = af = nf;
            }

            // ok, process outside the lock!
            for ( i = 0; i < this.sn; i++ ) {

                this.src[ i ].copy( this.dst[ i ], af );
            }

            // All done!
            break;
        } // while (maybe wait)
    }

    /**
     * Sets the flush state and wakes up a waiting process call.
     *
     * @throws com.peltadex.audio.AudioException
     */
    public synchronized void shutdown() throws AudioException {

        this.flush = true;

        this.notify();

        if ( logger.isLoggable(Level.FINER) ) {
            logger.finer("SyncTarget stopped: " + this);
        }
    }
}
