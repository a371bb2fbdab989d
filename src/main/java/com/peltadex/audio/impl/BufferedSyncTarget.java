package com.peltadex.audio.impl;

import com.dravivik.util.ThreadManager;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SyncTarget implementation for explicit asynchronous playback.
 * This SyncTarget starts a thread to asynchronously collect samples
 * from the input sources and copies them to the appropriate target
 * output buffers by calling process(currentTime, requestedFrames).
 * Input samples are buffered in the sync sources and if there are
 * samples available from all sync sources they are copied to the
 * output buffers. If there are not enough samples available, zeros
 * are delivered to all sources.
 *
 * The thread can be registered at an optional thread manager
 * and runs with the given priority.
 *
 * @see SyncSource
 */
public class BufferedSyncTarget extends AbstractSyncManager implements SyncTarget, Runnable {

    /**
     * The class logger.
     */
    private static final Logger logger = Logger.getLogger(BufferedSyncTarget.class.getName());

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
     * Copy all buffered samples before finalize the processing.
     */
    private boolean flush;

    /**
     * The thread manager or null.
     */
    private ThreadManager threadManager;

    /**
     * The synchronizer thread priority.
     */
    private int threadPrio;

    /**
     * The synchronizer thread.
     */
    private Thread thread;

    /**
     * The synchronization lock.
     */
    private final Object lock;

    /**
     * The remaining frames in our output ring buffer.
     */
    private int todo;

    /**
     * The number of dropped sample packages.
     */
    private int drops;

    /**
     * Creates a new buffered synchronized target.
     * @param name the target name
     * @param frameRate the sample frame rate in Hz
     * @param sources the number of synchronized sources
     * @param buffers the output sample buffers
     * @param threadManager a thread manager or null
     * @param threadPrio the synchronizer thread priority if any
     */
    public BufferedSyncTarget(String name, float frameRate, int sources, SampleBuffer[] buffers, ThreadManager threadManager, int threadPrio) {
        
        super(frameRate, sources);
        this.name = name;
        this.dst = buffers;
        this.flush = false;
        this.threadManager = threadManager;
        this.threadPrio = threadPrio;
        this.lock = new Object();
        this.todo = 0;
        this.drops = 0;
        // Both checks run after the fields are set, so a failed construction never hands out an
        // instance. A mismatch here would otherwise surface later as an index error in run() or
        // process().
        if (buffers.length != sources) {
            throw new IllegalArgumentException("Invalid number of buffers: "+buffers.length+" != "+sources);
        }
        // The loop bound is sources, which equals buffers.length after the check above.
        for (int i=0;i<sources;i++) {
            if (dst[i] == null) {
                throw new IllegalArgumentException("Missing target sample buffer at index "+i);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString()+"[name="+name+", drops="+drops+"]";
    }

    /**
     * The target itself is the processor: each process(time, frames) call copies the buffered
     * frames into dst.
     */
    @Override
    public AudioProcessor getSyncTargetPreProcessor(final SyncTargetProxy syncTargetWrapper) throws AudioException {
        return this;
    }

    /**
     * Only one synchronizer thread per target. A second init throws instead of starting a
     * competing copier.
     */
    @Override
    public synchronized void init(SyncSource[] sources) throws AudioException {
        if (thread != null) {
            throw new IllegalStateException("SyncTarget thread is already initialized: "+thread);
        }
        // super.init runs before the thread starts, so run() already sees the initialized sources
        // and sn.
        super.init(sources);
        thread = new Thread(this, name);
        thread.setPriority(threadPrio);
        thread.start();
    }

    /**
     * Adds the new frames to the source's backlog and returns the frames consumed since the
     * previous call, which the source then releases. notify() wakes the synchronizer thread if it
     * is waiting for input.
     */
    @Override
    public int sync(SyncSource source, long time, int frames) throws AudioException {
        int rc;
        synchronized (this) {
            source.todo += frames;
            rc = source.done;
            source.done = 0;
            notify();
        }
        return rc;
    }

    /**
     * Also ends the synchronizer: once no source has frames left, run() leaves its loop instead of
     * waiting.
     */
    @Override
    public synchronized void flush(SyncSource source) throws AudioException {
        flush = true;
        notify();
    }

    public void run() {
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("SyncTarget thread started: "+this);
            }
            // Registration is optional; a null thread manager is allowed.
            if (threadManager != null) {
                threadManager.registerThread(Thread.currentThread());
            }
            // Frames handed to the output on the previous pass; they are applied to every source
            // at the start of the next pass.
            int done = 0;
            try {
                // Blocks until the first notification from sync, flush or shutdown before
                // inspecting the sources, unless one of them has already happened.
                synchronized (this) {
                    boolean pending = flush;
                    for (int i=0;i<sn && !pending;i++) {
                        pending = this.src[i].todo > 0;
                    }
                    if (!pending) {
                        wait();
                    }
                }
            } catch (InterruptedException ex) {}
            // The lowest backlog across sources is the number of frames that all sources can
            // supply together.
            while (true) {
                //update the sync buffer and get the maximum number of samples
                //that can be copied
                final int proc;
                synchronized (this) {
                    int min = MAX_FRAMES;
                    for (int i=0;i<sn;i++) {
                        SyncSource src = this.src[i];
                        // Consumption is recorded here, so the next sync call of each source
                        // returns these frames in its done count.
                        src.todo -= done;
                        src.done += done;
                        if (src.resync) {
                            resync(src);
                        }
                        if (src.todo < min) {
                            min = src.todo;
                        }
                    }
                    // Nothing can be moved for all sources. The loop stops after a flush, or
                    // otherwise waits for the next sync.
                    if (min < 1) {
                        if (flush) {
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException ex) {}
                        // The previous count was applied above; clearing it keeps it from being
                        // applied twice after waking. Interrupts are ignored and the loop simply
                        // checks again.
                        done = 0;
                        continue;
                    }
                    proc = min;
                }
                // The output side uses its own lock, so process() never contends with sync() on
                // this object's monitor.
                synchronized (lock) {
                    todo += proc;
                    done = proc;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("SyncTarget thread stopped: "+this);
            }
            if (threadManager != null) {
                threadManager.unregisterThread(Thread.currentThread());
            }
        }
    }

    public void process(long time, int frames) throws AudioException {
        final int frameCount = frames;
        synchronized (lock) {
            if (todo >= frameCount) {
                for (int i=0;i<sn;i++) {
                    src[i].copy(dst[i], frameCount);
                }
                todo -= frameCount;
                return;
            }
        }
        //not enough buffered frames - deliver silence
        ++drops;
        for (int i=0;i<sn;i++) {
            src[i].clear(dst[i], 0, frameCount);
        }
    }

    @Override
    public synchronized void shutdown() throws AudioException {
        flush = true;
        notify();
    }
}
