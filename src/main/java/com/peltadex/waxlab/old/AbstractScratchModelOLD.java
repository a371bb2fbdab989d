/*
 * Keeps a ring of fixed-size frame buffers around a play position and fills them through the
 * subclass's createBuf and load methods. start lays out the ring, loads it on the calling thread,
 * then hands the Loader to the thread pool. buf marks the current buffer, and the Loader,
 * signalled through switchFwd, switchBwd or skip, rebuffers around it with preload or loadAll.
 * reload refreshes a frame range only in buffers reached from buf through gap-free ranges.
 */
package com.peltadex.waxlab.old;

import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;
import com.peltadex.scratch.ScratchModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractScratchModelOLD implements ScratchModel {

    public static final int MIN_BUFFER_COUNT = 5;
    public static final int DEFAULT_BUFFER_COUNT = 7;
    public static final int MIN_BUFFER_FRAMES = 16;

    private static final Logger logger = Logger.getLogger(AbstractScratchModelOLD.class.getName());

    protected final float rate;
    protected final int bufCount, bufFrames;
    protected volatile Buf buf;
    protected final Loader loader;
    protected Work loaderWork;

    protected ThreadPool loaderThreadPool;

    /**
     * One ring node covering frames [ofs, end). The range fields and loaded are volatile so values
     * written on the loader thread are seen by readers such as batch.
     */
    protected static abstract class Buf {
	protected Buf prev, next;
	protected volatile long ofs;
	protected volatile long end;
	protected volatile boolean loaded;

	// DEBUG
	public String toString() {
	    return super.toString() + "[ofs=" + ofs + ", end=" + end + "]";
	}
    }

    protected class Loader implements Runnable {

	private boolean stop = false;
	private int switchDelta = 0;
	private boolean skipped = false;

	public Loader() {
	}

	/**
	 * Signals are read under the Loader's monitor, but preload and loadAll run outside it, so
	 * switchFwd, switchBwd, skip and stop never block behind I/O. A pending skip wins over switch
	 * counts. An interrupt only re-checks the flags, and any exception ends the thread after
	 * logging.
	 */
	public void run() {
	    try {
		boolean forward = true;
		boolean skip = false;

		if (logger.isLoggable(Level.FINE))
		    logger.fine("Scratch loader started: "
			    + AbstractScratchModelOLD.this);

		for (;;) {
		    synchronized (this) {
			if (stop)
			    break;

			if (skipped) {
			    skip = true;
			    skipped = false;
			} else if (switchDelta > 1) {
			    switchDelta--;
			    forward = true;
			} else if (switchDelta < -1) {
			    switchDelta++;
			    forward = false;
			} else {
			    try {
				wait();
			    } catch (InterruptedException e) {
			    }
			    continue;
			}
		    }

		    if (skip) {
			skip = false;
			loadAll();
		    } else
			preload(forward);
		}
	    } catch (Exception e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	    } finally {
		loaderWork = null;

		if (logger.isLoggable(Level.FINE))
		    logger.fine("Scratch loader stopped: "
			    + AbstractScratchModelOLD.this);
	    }
	}

	public synchronized void stop() {
	    stop = true;
	    notifyAll();
	}

	public void join() throws InterruptedException {
	    // Read once into a local because the loader thread nulls the field on exit, possibly
	    // between the check and the call.
	    Work work = loaderWork;

	    if (work != null)
		work.join();
	}

	public synchronized void switchFwd(int count) {
	    switchDelta += count;

	    if (switchDelta > 1)
		notifyAll();
	}

	public synchronized void switchBwd(int count) {
	    switchDelta -= count;

	    if (switchDelta < -1)
		notifyAll();
	}

	public synchronized void skip(boolean forward) {
	    skipped = true;
	    notifyAll();
	}
    }

    public AbstractScratchModelOLD(float rate, int bufFrames, int bufCount,
	    ThreadPool loaderThreadPool) throws IOException {
	if (bufFrames < MIN_BUFFER_FRAMES)
	    throw new IllegalArgumentException(
		    "Invalid scratch buffer size: " + bufFrames + " < "
			    + MIN_BUFFER_FRAMES + " frames");
	else if (bufCount < MIN_BUFFER_COUNT)
	    throw new IllegalArgumentException(
		    "Invalid number of scratch buffers: " + bufCount + " < "
			    + MIN_BUFFER_COUNT);

	this.rate = rate;
	this.bufFrames = bufFrames;
	this.bufCount = bufCount;

	buf = null;
	loader = new Loader();

	// Buffer loader thread pool.
	this.loaderThreadPool = loaderThreadPool;
    }

    public final float getFrameRate() {
	return rate;
    }

    protected void start(double startFramePos) throws IOException,
	    InterruptedException {
	if (startFramePos != startFramePos)
	    throw new IllegalArgumentException("Invalid start frame position: "
		    + startFramePos);
	else if (buf != null)
	    throw new IllegalStateException(
		    "Scratch buffers are already initialized: " + this);

	Buf firstBuf;
	Buf b;
	Buf mainBuf;

	// Centres the ring on the start: bufCount 7, bufFrames 16 and start 100 give 100 - 56 = 44, so
	// the loop lays out [44,60) up to [124,140) and picks [92,108) as main, the first buffer whose
	// end passes 100. firstBuf gets no range here, so its ofs and end stay 0 until preload or
	// loadAll reuses it.
	long framePos = (long) (startFramePos - (bufCount * bufFrames / 2));

	Buf lastBuf = firstBuf = createBuf(bufFrames);

	mainBuf = null;
	for (int i = 1; i < bufCount; i++) {
	    b = createBuf(bufFrames);
	    b.ofs = framePos;
	    framePos += bufFrames;
	    b.end = framePos;

	    if (mainBuf == null && framePos > startFramePos) {
		mainBuf = b;
	    }

	    lastBuf.next = b;
	    b.prev = lastBuf;
	    lastBuf = b;
	}

	lastBuf.next = firstBuf;
	firstBuf.prev = lastBuf;

	buf = mainBuf;

	if (mainBuf == null) {
	    logger.warning("Main buffer is null: bufCount=" + bufCount
		    + ", startFramePos=" + startFramePos);
	    mainBuf = firstBuf;
	}

	load(mainBuf);

	// Load the remaining buffers of the ring.
	b = mainBuf.next;
	while (b != mainBuf) {
	    load(b);
	    b = b.next;
	}

	loaderWork = loaderThreadPool.start(loader);
    }

    /**
     * Walks from buf past each buffer that continues the range without a gap, then gives the first
     * one that breaks it the next range on that side and loads it. With buf [92,108) followed by
     * [108,124), [124,140) and a buffer at 0, that buffer becomes [140,156).
     */
    protected void preload(boolean forward) throws IOException {
	long z;
	long x;
	Buf b = this.buf;

	if (forward) {
	    z = b.end;

	    b = b.next;
	    while (b.ofs == z) {
		z += bufFrames;
		b = b.next;
	    }

	    b.ofs = z;
	    b.end = z + bufFrames;
	} else {
	    x = b.ofs;

	    b = b.prev;
	    while (b.end == x) {
		x -= bufFrames;
		b = b.prev;
	    }

	    b.ofs = x - bufFrames;
	    b.end = x;
	}

	if (logger.isLoggable(Level.FINER)) {
	    logger.finer("Preloading buffer: ofs=" + b.ofs + ", end=" + b.end);
	}

	load(b);
    }

    /**
     * Keeps buf's ofs and reassigns the other buffers around it, stepping alternately forward and
     * back until the two walks meet. With five buffers, buf at 100 and 16 frames, this gives
     * [116,132), [84,100), [132,148), then [68,84).
     */
    protected void loadAll() throws IOException {
	Buf b = this.buf;
	long x = b.ofs;
	long z = x + bufFrames;

	load(b);

	Buf prev = b.prev;
	Buf next = b.next;
	for (;;) {
	    next.ofs = z;
	    z += bufFrames;
	    next.end = z;
	    load(next);

	    if (next == prev)
		break;
	    next = next.next;

	    prev.end = x;
	    x -= bufFrames;
	    prev.ofs = x;
	    load(prev);

	    if (prev == next)
		break;
	    prev = prev.prev;
	}
    }

    /**
     * Walks from buf through gap-free neighbours to the buffer holding the range and returns
     * without loading if a gap comes first. It then loads frame offsets within that buffer, and
     * the final loop extends into contiguous buffers on either side. With buf [100,116),
     * reload(110,130) loads 6 frames at offset 10 of buf, then 14 frames at offset 0 of [116,132).
     */
    public void reload(long start, long end) throws IOException {
	Buf next;
	Buf prev;
	Buf b = this.buf;

	long x = b.ofs;
	long z = x + bufFrames;

	int i;
	int n;

	if (end <= x) {

	    do {
		b = b.prev;

		z = b.end;
		if (z != x)
		    return;

		x -= bufFrames;
	    } while (end <= x);

	    n = (int) (end - x);
	    if (start >= x) {
		i = (int) (start - x);
		load(b, i, (int) (end - start));
		return;
	    }

	    load(b, 0, n);

	    prev = b.prev;
	    next = null;
	} else if (start >= z) {
	    do {
		b = b.next;

		x = b.ofs;
		if (x != z)
		    return;

		z += bufFrames;
	    } while (start >= z);

	    i = (int) (start - x);
	    if (end <= z) {
		n = (int) (end - start);
		load(b, i, n);
		return;
	    }

	    n = (int) (z - start);
	    load(b, i, n);

	    prev = null;
	    next = b.next;
	} else {

	    if (start >= x) {
		i = (int) (start - x);
		if (end <= z) {
		    n = (int) (end - start);
		    load(b, i, n);
		    return;
		}

		load(b, i, bufFrames - i);

		next = b.next;
		prev = null;
	    } else {

		if (end <= z) {
		    n = (int) (end - x);
		    load(b, 0, n);
		    prev = b.prev;
		    next = null;
		} else {
		    load(b, 0, bufFrames);
		    prev = b.prev;
		    next = b.next;
		}
	    }
	}

	// Extend the reload to the following and preceding contiguous buffers.
	for (;;) {
	    if (next != null) {
		long v = next.ofs;
		if (end > v && v == z) {
		    z += bufFrames;
		    if (end <= z) {
			n = (int) (end - v);
			load(next, 0, n);
			next = null;
			continue;
		    } else {
			load(next, 0, bufFrames);

			next = next.next;
			if (prev == null)
			    continue;
		    }
		} else {
		    next = null;
		    continue;
		}
	    } else if (prev == null)
		break;

	    long v = prev.end;
	    if (start < v && v == x) {
		x -= bufFrames;
		if (start >= x) {
		    i = (int) (start - x);
		    load(prev, i, bufFrames - i);
		    prev = null;
		} else {
		    load(prev, 0, bufFrames);

		    prev = prev.prev;
		    continue;
		}
	    } else
		prev = null;

	}
    }

    /**
     * Polls every 10 ms and ignores interrupts until loaded is true. This class never sets loaded,
     * so the wait ends only when other code does.
     */
    public void batch(Buf b) {
	if (!b.loaded) {
	    logger.info("Waiting for loader...");
	    while (!b.loaded) {
		try {
		    Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	    }
	    logger.info("Resume after loading...");
	}
    }

    protected abstract Buf createBuf(int size);

    protected abstract void load(Buf b) throws IOException;

    protected abstract void load(Buf b, int destOfs, int len)
	    throws IOException;

}
