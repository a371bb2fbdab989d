/*
 * Keeps a sliding window of consecutive fixed-size sample buffers over an underlying SampleModel,
 * so one realtime cursor can stream through large sample data while a background worker recycles
 * buffers. The buffers form a doubly linked chain from first to last with contiguous offsets, and
 * buf marks the one the cursor is in. readNext, writeNext and writeNextSync advance buf and signal
 * the Worker, which saves the oldest buffer if dirty, moves it past the end and reloads it. The
 * random-access get, set and clear methods serve indices inside the window from the buffers and
 * fall back to the underlying model outside it. Chain changes take the write side of the shared
 * lock, and accessors take the read side.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.AbstractSampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Realtime buffering sample file model to be used for
 * non-streaming samplers for larger sample files.
 * <p>
 * This model will cache up to n consecutive buffers of a sample model in memory.
 * A worker keeps the sample buffers up-to-date in the background
 * while a sampler is playing back samples.
 *
 */
public abstract class RealSampleModel extends AbstractSampleModel {
	
	/**
	 * Smallest buffer count the constructor accepts; a lower count raises
	 * IllegalArgumentException.
	 */
	public static final int MIN_BUFFER_COUNT = 5;
	
	/** 
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(RealSampleModel.class.getName());

	/** 
	 * The original model.
	 */
	protected final SampleModel model;
	
	/**
	 * Read-only flag.
	 */
	protected final boolean readOnly;
	
	/** 
	 * Close model underlying flag.
	 */
	protected final boolean closeModel;
	
	/**
	 * RW-lock.
	 */
	protected final ReadWriteLock lock;
	
	/** 
	 * Number of buffers in this model.
	 */
	protected final int bufCount;

	/**
	 * Actual samples per buffer.
	 */
	protected final int bufSize;
	
	/**
	 * Total samples of all buffers.
	 */
	protected final int bufLen;
	
	/**
	 * Current total samples of the sample data.
	 */
	private volatile long samples;

	/**
	 * First buffer.
	 */
	protected Buf first;
	
	/** 
	 * Last buffer.
	 */
	protected Buf last;
	
	/**
	 * Current buffer.
	 */
	protected volatile Buf buf;

	/**
	 * The current realtime cursor.
	 */
	private RealSampleCursor cur;

	/**
	 * The buffer handler.
	 */
	private final Worker worker;
	
	/**
	 * The buffer handler work.
	 */
	private final Work work;
	
	/**
	 * Buffer segment class.
	 */
	protected static class Buf {
		
		/** Previous buffer. */
		protected Buf prev;
		
		/** Next buffer. */
		protected Buf next;
		
		/** Buffer offset. */
		protected long ofs;
		
		/** Buffer end. */
		protected long end;
		
		/** Buffer loaded flag. */
		protected boolean loaded;
		
		/** Buffer is dirty / modified. */
		protected boolean dirty;
		
		/** Buffer is filled with clear data (optimization). */
		protected boolean clean;
		
		/** The underlying sample buffer. */
		protected final SampleBuffer sb;
		
		/** 
		 * Create buffer.
		 * 
		 * @param sb Sample buffer to use.
		 */
		public Buf(SampleBuffer sb) {
			// The sample buffer stays with this Buf for its whole life; only ofs (inclusive), end
			// (exclusive) and the flags change as the worker or cursor opening moves it to another
			// place in the chain.
			this.sb = sb;
		}
		
		@Override
		public String toString() {
			// Shows the range and the loaded and dirty flags; the clean flag is not included.
			return super.toString() + 
				   "[ofs=" + ofs + 
				   ", end=" + end + 
				   ", loaded=" + loaded + 
				   ", dirty=" + dirty +
				   "]";
		}
	}
	
	/**
	 * Buffer handler.
	 */
	protected class Worker implements Runnable {

		/** Stop the thread. */
		private boolean stop = false;

		/** Buffer switch delta. */
		private int switchDelta = 0;

		/**
		 * Create buffer handler worker.
		 */
		public Worker() {
		}
		
		@Override
		public void run() {
			// Runs until stop() is called or work throws; an exception is logged and ends the
			// worker, after which no buffer is recycled any more and readNext or writeNext return
			// null once the cursor reaches the end of the chain.
			try {
				boolean forward = true;
				if (logger.isLoggable(Level.FINE))
					logger.fine("Realtime worker started: " + RealSampleModel.this);
				while (true) {
					synchronized (this) {
						// The counters are read and changed only under the worker's monitor, but
						// work() runs outside it, so bufferSwitch callers never wait on disk I/O.
						if (stop)
							return;
						// A delta of 1 is left pending, so the worker lags one switch behind:
						// after the first switch delta is 1 and nothing is recycled; the second
						// makes it 2, it drops to 1 and one buffer is moved, so the buffer just
						// before the current one stays cached.
						if (switchDelta > 1) {
							switchDelta--;
							forward = true;
						}
						else if (switchDelta < -1) {
							switchDelta++;
							forward = false;
						}
						else {
							// Nothing to do: waits for bufferSwitch or stop to notify; an
							// interrupt is ignored and the loop checks the flags again.
							try { 
								wait(); 
							} catch (InterruptedException e) {}
							continue;
						}
					}
					work(forward);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} finally {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Realtime worker stopped: " + RealSampleModel.this);
			}
		}
		
		/**
		 * Stop the thread.
		 */
		public synchronized void stop() {
			// Wakes a waiting run loop; a loop busy inside work() sees the flag on its next pass,
			// so close() joins only after that call ends.
			stop = true;
			notifyAll();
		}
		
		/**
		 * Buffer switch notification.
		 */
		public synchronized void bufferSwitch() {
			// Each buffer advance adds one pending forward switch for run to consume.
			switchDelta++;
			notifyAll();
		}
	}
	
	/**
	 * Create realtime sample model.
	 * 
	 * @param model Sample model to efficiently access the underlying wave data.
	 * @param sampleIndex Start sample index.
	 * @param readOnly Sample model is read-only.
	 * @param closeModel Close passed model with this model.
	 * @param bufferCount Number of multiple buffers to use.
	 * @param bufferSize File-access buffer size.
	 * @param sampleBuffers Sample buffers.
	 * @param bufLock Buffer read-write lock to use.
	 * @param threadPool Thread pool to use for buffer handler.
	 * 
	 * @throws IOException On read error.
	 * @throws InterruptedException If thread interrupted.
	 */
	public RealSampleModel(SampleModel model, 
						   long sampleIndex,
						   boolean readOnly,
						   boolean closeModel, 
						   int bufferCount, 
						   int bufferSize, 
						   SampleBuffer[] sampleBuffers,
						   ReadWriteLock bufLock,
						   ThreadPool threadPool
						  ) throws IOException, InterruptedException {
		
		// Requires at least bufferCount entries in sampleBuffers, each holding bufferSize samples
		// or more. The model is read-only if either the flag or the underlying model says so.
		super(model.getChannels(), model.getFrameRate());
		if (bufferCount < MIN_BUFFER_COUNT)
			throw new IllegalArgumentException("Invalid buffer count: " + bufferCount + " < " + MIN_BUFFER_COUNT);
		if (bufferSize < 1)
			throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
		this.readOnly = readOnly || model.isReadOnly();
		this.closeModel = closeModel;
		this.model = model;
		this.lock = bufLock;
		this.bufCount = bufferCount;
		this.bufSize = bufferSize;
		// Total window length in samples, e.g. 5 buffers of 1024 give 5120.
		this.bufLen = bufferSize * bufferCount;
		
		this.first = null;
		this.last = null;
		// The count starts at the underlying model's size and is only raised later, by grow and
		// cursorMod.
		this.samples = model.getSamples();
		// The window starts at the multiple of bufferSize at or below sampleIndex: with bufferSize
		// 1000 and sampleIndex 2500, start is 2000 and five buffers cover 2000 to 7000, so the
		// first buffer holds the start index.
		long start = (sampleIndex / bufferSize) * bufferSize;
		for (int i=0; i<bufferCount; i++) {
			SampleBuffer sb = sampleBuffers[i];
			if (sb.getSamples() < bufferSize)
				throw new IllegalArgumentException("Invalid sample buffer size: " + sb.getSamples() + " < " + bufferSize);
			Buf buf = new Buf(sb);
			buf.ofs = start;
			start += bufSize;
			buf.end = start;
			// Appends to the tail of the chain; the first buffer keeps a null prev.
			if (last == null)
				first = buf;
			else
				last.next = buf;
			buf.prev = last;
			last = buf;
			// Every buffer is loaded synchronously here, so all are marked loaded before the
			// worker starts.
			load(buf);
		}
		buf = first;
		
		// A read-only model with no samples gets no worker, so worker and work stay null; each use
		// of them checks worker for null.
		if (model.getSamples() > 0 || !this.readOnly) {
			this.worker = new Worker();
			this.work = threadPool.start(worker);
		}
		else {
			this.worker = null;
			this.work = null;
		}
	}

	@Override
	public long getSamples() {
		// This count can be larger than the underlying model's own count after writes past its
		// end.
		return samples;
	}
	
	public boolean isModelEmpty() {
		// Same test as isEmpty, on the grown count rather than the underlying model's count.
		return samples < 1;
	}

	@Override
	public boolean isEmpty() {
		return samples < 1;
	}
	
	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void flush() throws IOException {
		// Writes back dirty buffers, except the cursor's current one, and then flushes the
		// underlying model; a read-only model does nothing.
		if (readOnly)
			return;
		flushRealtime();
		model.flush();
	}
	
	final void flushRealtime() throws IOException {
		if (readOnly)
			return;
		// While a realtime cursor is open, its current buffer is skipped because the cursor may
		// still be writing into it; cursorFlush saves all dirty buffers, including that one.
		Buf exclude = null;
		if (cur != null)
			exclude = buf;
		for (Buf b=first; b!=null; b=b.next)
			if (b.dirty && b != exclude)
				save(b);
	}
	
	@Override
	public void close() throws IOException {
		if (logger.isLoggable(Level.FINER))
			logger.finer("Closing model: " + this);
		// The worker is stopped and joined before flushing, so no background save or reload runs
		// during the final flush; the underlying model is closed last, and only if closeModel was
		// set.
		if (worker != null) {
			worker.stop();
			try {
				work.join();
			} catch (InterruptedException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		if (!readOnly)
			flush();
		if (closeModel)
			model.close();
	}

	/**
	 * Only one realtime cursor may be open at a time, and cursorClose frees the slot. Under the
	 * write lock the chain is rearranged so that the buffer holding sampleIndex becomes first,
	 * with the other buffers ahead of it for playback; loading happens after the lock is released.
	 */
	public synchronized SampleCursor openRealtimeCursor(long sampleIndex) throws IOException {
		Buf theBuf;
		if (cur != null)
			throw new IllegalStateException("Realtime-SampleCursor is already initialized: " + cur);
		lock.lockWrite();
		try {
			// Fast path when the index is already in the current buffer; otherwise getBuf scans
			// the window.
			if (sampleIndex >= buf.ofs && sampleIndex < buf.end)									//in current buffer
				theBuf = buf;
			else
				theBuf = getBuf(sampleIndex);
			if (theBuf == null) {
				// The index lies before the window but within one window length of it, so tail
				// buffers move to the front one at a time. Example: bufSize 1000, five buffers,
				// first.ofs 10000, sampleIndex 8500: two tail buffers become 9000..10000 and
				// 8000..9000, and the loop stops with first.ofs 8000.
				if (sampleIndex < last.end && (sampleIndex + bufCount * bufSize) > first.ofs) {		//overlaps
					long start = first.ofs;
					while (sampleIndex < start) {
						Buf b = last;
						// A moved buffer gets a new range, so unsaved changes are written first
						// and the loaded flag is cleared.
						if (b.dirty)
							save(b);
						b.end = start;
						start -= bufSize;
						b.ofs = start;
						b.loaded = false;
						last = b.prev;
						last.next = null;
						b.prev = null;
						b.next = first;
						first.prev = b;
						first = b;
					}
				}
				else {																				//no overlap
					// The index is after the window or far before it, so every buffer is saved if
					// dirty and realigned from sampleIndex, rounded by integer division to a
					// multiple of bufSize.
					long start = (sampleIndex / bufSize) * bufSize;
					for (Buf b=first; b!=null; b=b.next) {
						if (b.dirty)
							save(b);
						b.ofs = start;
						start += bufSize;
						b.end = start;
						b.loaded = false;
					}
				}
				theBuf = first;
			}
			else {
				// The index is inside the window: buffers before theBuf are saved if dirty and
				// appended after last, so theBuf becomes first. Example: when theBuf is third, the
				// first two take the next two ranges after last.end.
				while (first != theBuf) {
					if (first.dirty)
						save(first);
					first.ofs = last.end;
					first.end = (first.ofs + bufSize);
					first.loaded = false;
					first.prev = last;
					last.next = first;
					last = first;
					first = first.next;
					last.next = null;
				}
				// The loop leaves theBuf.prev pointing at the buffer just moved to the tail, so
				// the link is cut here; when no buffer moved it is already null.
				theBuf.prev = null;
			}
			buf = theBuf;
		}
		finally {
			lock.unlockWrite();
		}
		
		// loadAll then fills every buffer the rearranging left unloaded, so the cursor starts with
		// a full window.
		if (!theBuf.loaded)
			load(theBuf);
		loadAll();
		
		// Position inside theBuf, e.g. 500 for sampleIndex 8500 in a buffer starting at 8000.
		int index = (int) (sampleIndex - theBuf.ofs);
		cur = new RealSampleCursor(this, bufSize, readOnly, theBuf, index);
		return cur;
	}
	
	/**
	 * Acts only for the open cursor of a writable model; unlike flushRealtime it also saves the
	 * current buffer. An IOException is rethrown as a RuntimeException.
	 */
	final synchronized void cursorFlush(RealSampleCursor c) {
		if (c == cur && !readOnly) {
			try {
				lock.lockRead();
				try {
					for (Buf b=first; b!=null; b=b.next)
						if (b.dirty)
							save(b);
				}
				finally {
					lock.unlockRead();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	final synchronized void cursorClose(RealSampleCursor c) {
		// Frees the single cursor slot so openRealtimeCursor can be called again; a cursor that is
		// no longer current has no effect.
		if (c == cur)
			cur = null;
	}
	
	final void cursorMod(long end) {
		// Raises the sample count when a cursor writes past it; the count is never lowered.
		if (end > samples)
			samples = end;
	}
	
	/**
	 * Advance to next buffer on read.
	 * 
	 * @return Buffer on success else null.
	 */
	protected Buf readNext() {
		// Moves buf one step under the read lock. It returns null and leaves buf unchanged when
		// there is no next buffer or the worker has not finished loading it, so the caller must
		// try again. Each successful advance counts one switch for the worker.
		lock.lockRead();
		Buf b;
		try {
			b = buf.next;
			if (b == null)
				return null;											//end reached
			if (!b.loaded)
				return null;											//next buffer in use
			buf = b;
		}
		finally {
			lock.unlockRead();
		}
		if (worker != null) {
			worker.bufferSwitch();
		}
		return b;
	}

	/**
	 * Advance to next buffer on write.
	 * 
	 * @return Buffer on success else null.
	 */
	protected Buf writeNext() {
		lock.lockRead();
		Buf b;
		try {
			// Same as readNext, but the buffer entered is marked dirty so it is saved before it is
			// recycled.
			b = buf.next;
			if (b == null)
				return null;											//end reached
			if (!b.loaded)
				return null;											//next buffer in use
			buf = b;
			b.dirty = true;
		}
		finally {
			lock.unlockRead();
		}
		if (worker != null) {
			worker.bufferSwitch();
		}
		return b;
	}

	/**
	 * Sync advance to next buffer on write.
	 * 
	 * @return Next buffer.
	 */
	protected Buf writeNextSync() {
		// Blocking form of writeNext: while the next buffer is missing or still loading, it waits
		// on this model's monitor, which work() notifies after each load. unlock records whether
		// the read lock is held at each point, so the finally block releases it only if it is
		// held.
		boolean unlock = true;
		lock.lockRead();
		Buf b;
		try {
			b = buf.next;
			if (b == null || !b.loaded) {									//end reached or in work
				if (logger.isLoggable(Level.FINER))
					logger.finer("waiting for next buffer...");
				synchronized (this) {
					unlock = false;
					// The read lock is dropped before waiting; otherwise the worker could never
					// take the write lock to recycle a buffer and would never notify.
					lock.unlockRead();
					while (true) {
						unlock = true;
						// Checked again under the read lock on each round; a spurious or
						// interrupted wake just loops.
						lock.lockRead();										//advance again
						b = buf.next;
						if (b != null && b.loaded)									//ready ?
							break;
						unlock = false;
						lock.unlockRead();
						try { 
							wait(); 
						} catch (InterruptedException e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
				if (logger.isLoggable(Level.FINER))
					logger.finer("resume next buffer: " + b);
			}
			buf = b;
			b.dirty = true;
		}
		finally {
			if (unlock)
				lock.unlockRead();
		}
		if (worker != null) {
			worker.bufferSwitch();
		}
		return b;
	}

	/**
	 * Load buffer from the underlying model.
	 * 
	 * @param b Buffer to fill.
	 * 
	 * @throws IOException On read error.
	 */
	protected void load(Buf b) throws IOException {
		// Fills the buffer from the underlying model, zero-filling any part before sample 0 or
		// past the model's current end, and marks it loaded. A buffer wholly outside is only
		// cleared, and the clean flag skips clearing when it already holds only zeros.
		int i = 0, len = bufSize;
		SampleBuffer sb = b.sb;
		long index = b.ofs;
		// Part before sample 0: e.g. bufSize 1024 and ofs -100 clear the first 100 samples and
		// read 924 samples from index 0 into position 100.
		if (index < 0) {
			if (index <= -bufSize) {
				if (!b.clean) {
					sb.clear(0, bufSize);
					b.clean = true;
				}
				b.loaded = true;
				return;
			}
			int n = (int) -index;
			sb.clear(0, n);
			i += n;
			len -= n;
			index = 0;
		}
		// The underlying model's count, not the grown one, bounds what is read.
		long samples = model.getSamples();
		if (index + len > samples) {
			// Tail past the end: e.g. ofs 4096, bufSize 1024 and model size 4500 give z 620, so
			// 404 samples are read and 620 are cleared from position 404.
			long z = index + len - samples;
			if (z >= bufSize) {
				if (!b.clean) {
					sb.clear(0, bufSize);
					b.clean = true;
				}
				b.loaded = true;
				return;
			}
			int n = (int) z;
			len -= n;
			sb.clear(i + len, n);
		}
		// Real data is being read, so the buffer is no longer all zeros, and any unsaved changes
		// are replaced.
		b.clean = false;
		b.dirty = false;
		model.get(index, sb, i, len);
		b.loaded = true;
	}
	
	/**
	 * Save buffer to the underlying model.
	 * 
	 * @param b Buffer to save.
	 * 
	 * @throws IOException On write error.
	 */
	protected void save(Buf b) throws IOException {
		// Writes the buffer back, limited to the part between sample 0 and the grown sample count.
		// A buffer wholly outside that span is not written and is just marked not dirty. clean is
		// reset first because the contents may now be nonzero.
		b.clean = false;
		int i = 0, len = bufSize;
		SampleBuffer sb = b.sb;
		long index = b.ofs;
		if (index < 0) {
			if (index <= -bufSize) {
				b.dirty = false;
				return;
			}
			i = (int) -index;
			len -= i;
			index = 0;
		}
		// Clipped to the grown count rather than the model's count, so writes past the underlying
		// model's old end are passed to it too: e.g. ofs 4096, bufSize 1024 and samples 4500 write
		// 404 samples.
		long samps = samples;
		if (index + len > samps) {
			if (index >= samps) {
				b.dirty = false;
				return;
			}
			len = (int) (samps - index);
		}
		model.set(index, sb, i, len);
		b.dirty = false;
	}

	/**
	 * Load all skipped buffers.
	 * 
	 * @throws IOException On read error.
	 */
	protected void loadAll() throws IOException {
		// Under the write lock, finds the first unloaded buffer other than the current one, then
		// loads it with the lock released. It repeats until a scan finds none, so accessors can
		// use the other buffers during each load.
		Buf b;
		while (true) {
			lock.lockWrite();
			try {
				for (b=first; b!=null; b=b.next)
					if (!b.loaded && b != buf)
						break;
			}
			finally {
				lock.unlockWrite();
			}
			if (b == null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Loaded all skipped buffers.");
				return;
			}
			if (logger.isLoggable(Level.FINER))
				logger.finer("Loading skipped buffer: ofs=" + b.ofs + ", end=" + b.end);
			load(b);
		}
	}

	/**
	 * Handle buffer switches and swap buffers.
	 * 
	 * @param forward Swap forward.
	 * 
	 * @throws IOException On read/write error.
	 */
	protected void work(boolean forward) throws IOException {
		// One recycle step for the worker. Forward moves the oldest buffer after last with the
		// next range, and backward moves the newest before first; the current buffer is never
		// moved. A dirty buffer is saved with the lock released, so it is relinked only if it is
		// still at the same end afterwards, because openRealtimeCursor may have rearranged the
		// chain meanwhile.
		Buf b;
		if (forward) {
			boolean dirt = false;
			lock.lockWrite();
			try {
				// Nothing to recycle while the current buffer is already first.
				if (first == buf)
					return;
				b = first;
				if (b.dirty)
					dirt = true;
				else {
					first = b.next;
					first.prev = null;
					b.next = null;
					// Marked unloaded under the write lock, so readNext and writeNext will not
					// enter it until load below finishes.
					b.loaded = false;
					b.ofs = last.end;
					b.end = b.ofs + bufSize;
					b.prev = last;
					last.next = b;
					last = b;
				}
			}
			finally {
				lock.unlockWrite();
			}
			if (dirt) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Saving buffer (async): " + b);
				save(b);
				lock.lockWrite();
				try {
					// The chain may have changed during the save; if b is no longer first, there
					// is nothing left to do.
					if (first != b)
						return;
					first = b.next;
					first.prev = null;
					b.next = null;
					b.loaded = false;
					b.ofs = last.end;
					b.end = b.ofs + bufSize;
					b.prev = last;
					last.next = b;
					last = b;
				}
				finally {
					lock.unlockWrite();
				}
			}
		}
		else {
			boolean dirt = false;
			lock.lockWrite();
			try {
				if (last == buf)
					return;
				b = last;
				if (b.dirty)
					dirt = true;
				else {
					last = b.prev;
					last.next = null;
					b.prev = null;
					b.loaded = false;
					// Backward move: the buffer takes the range just before first, e.g. first.ofs
					// 8000 and bufSize 1000 give 7000..8000.
					b.end = first.ofs;
					b.ofs = b.end - bufSize;
					b.next = first;
					first.prev = b;
					first = b;
				}
			}
			finally {
				lock.unlockWrite();
			}
			if (dirt) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Saving buffer (async): " + b);
				save(b);
				lock.lockWrite();
				try {
					if (last != b)
						return;
					last = b.prev;
					last.next = null;
					b.prev = null;
					b.loaded = false;
					b.end = first.ofs;
					b.ofs = b.end - bufSize;
					b.next = first;
					first.prev = b;
					first = b;
				}
				finally {
					lock.unlockWrite();
				}
			}
		}
		if (logger.isLoggable(Level.FINER))
			logger.finer("Loading buffer (async): " + b);
		// Loaded outside the lock; the notify then wakes writeNextSync, which waits on this same
		// monitor.
		load(b);
		synchronized (this) {
			notifyAll();
		}
	}
	
	/**
	 * Find buffer containing the given sample index.
	 * 
	 * @param i     Sample position to search the buffer for.
	 *
	 * @return Buffer or null if not found.
	 */
	protected Buf getBuf(long i) {
		// Returns null outside first.ofs to last.end; inside, a linear scan of at most bufCount
		// steps finds the buffer.
		if (i >= first.ofs && i < last.end) {
			for (Buf b=first; b!=null; b=b.next)
				if (i < b.end && i >= b.ofs)
					return b;
			return null;
		}
		else
			return null;
	}

	@Override
	public void get(long i, double[] dst, int off, int len) throws IOException {
		// Takes the part of the range inside the window from the buffers, trying the current
		// buffer first. A part before the window that runs into it is read from the underlying
		// model first. Whatever lies past the last buffer, or the whole range if it misses the
		// window, is read from the model after flushRealtime writes back dirty buffers.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				// Example: buffer 4000..5000, i 4800, len 500: n is 200, so 200 samples come from
				// offset 800, then i becomes 5000 and the rest comes from the next buffer.
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, off, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, off, n);
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.get((int) (i - b.ofs), dst, off, len);
						return;
					}
					b.sb.get((int) (i - b.ofs), dst, off, n);
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					// The range starts before the window but reaches into it: the first first.ofs
					// - i samples come from the underlying model and the rest from the buffers,
					// starting at first.
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.get(i, dst, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			// Walks the following buffers; if it runs past the last one with samples left, b is
			// null and the rest falls through to the model.
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, off, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, off, n);
				i   += n;
				off += n;
				len -= n;
			}
			// Reached only when data outside the window is needed, so buffered changes are written
			// back before the model is read.
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		// Read after the lock is released, for what is left starting at the advanced i and off.
		model.get(i, dst, off, len);
	}

	@Override
	public void get(long i, float[] dst, int off, int len) throws IOException {
		// Same path as the double[] variant, for a float[] destination.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, off, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, off, n);
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.get((int) (i - b.ofs), dst, off, len);
						return;
					}
					b.sb.get((int) (i - b.ofs), dst, off, n);
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.get(i, dst, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, off, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, off, n);
				i   += n;
				off += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.get(i, dst, off, len);
	}
	
	@Override
	public void get(long i, DoubleBuffer dst, int len) throws IOException {
		// Same path as the double[] variant, for a DoubleBuffer destination, which takes no offset
		// argument.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, n);
				i   += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.get((int) (i - b.ofs), dst, len);
						return;
					}
					b.sb.get((int) (i - b.ofs), dst, n);
					i   += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.get(i, dst, n);
						i += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, n);
				i   += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.get(i, dst, len);
	}

	@Override
	public void get(long i, FloatBuffer dst, int len) throws IOException {
		// Same path as the double[] variant, for a FloatBuffer destination.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, n);
				i   += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.get((int) (i - b.ofs), dst, len);
						return;
					}
					b.sb.get((int) (i - b.ofs), dst, n);
					i   += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.get(i, dst, n);
						i += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.get((int) (i - b.ofs), dst, len);
					return;
				}
				b.sb.get((int) (i - b.ofs), dst, n);
				i   += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.get(i, dst, len);
	}

	@Override
	public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
		// Same path as the double[] variant, copying into dst through its set method.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					dst.set(off, b.sb, (int) (i - b.ofs), len);
					return;
				}
				dst.set(off, b.sb, (int) (i - b.ofs), n);
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						dst.set(off, b.sb, (int) (i - b.ofs), len);
						return;
					}
					dst.set(off, b.sb, (int) (i - b.ofs), n);
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.get(i, dst, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					dst.set(off, b.sb, (int) (i - b.ofs), len);
					return;
				}
				dst.set(off, b.sb, (int) (i - b.ofs), n);
				i   += n;
				off += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.get(i, dst, off, len);
	}

	@Override
	public double getDouble(long i) throws IOException {
		// Answers from the current or any cached buffer; otherwise flushes dirty buffers and reads
		// the single sample from the underlying model after releasing the lock.
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end)
				return b.sb.getDouble((int) (i - b.ofs));
			else {
				b = getBuf(i);
				if (b != null)
					return b.sb.getDouble((int) (i - b.ofs));
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		return model.getDouble(i);
	}
	
	@Override
	public float getFloat(long i) throws IOException {
		// Same lookup as getDouble, returning a float.
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end)
				return b.sb.getFloat((int) (i - b.ofs));
			else {
				b = getBuf(i);
				if (b != null)
					return b.sb.getFloat((int) (i - b.ofs));
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		return model.getFloat(i);
	}
	
	@Override
	public void set(long i, double v) throws IOException {
		// The count is grown first so a later save of this buffer is not clipped below i, e.g.
		// samples 4500 and i 4600 grow it to 4601. A value inside the window goes into its buffer,
		// which is marked dirty; a value outside goes straight to the underlying model after a
		// flush.
		if (i >= samples)
			grow(i + 1);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				b.sb.set((int) (i - b.ofs), v);
				b.dirty = true;
				return;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					b.sb.set((int) (i - b.ofs), v);
					b.dirty = true;
					return;
				}
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, v);
	}
	
	@Override
	public void set(long i, float v) throws IOException {
		// Same path as the double form, for a float value.
		if (i >= samples)
			grow(i + 1);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				b.sb.set((int) (i - b.ofs), v);
				b.dirty = true;
				return;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					b.sb.set((int) (i - b.ofs), v);
					b.dirty = true;
					return;
				}
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, v);
	}

	@Override
	public void set(long i, double[] src, int off, int len) throws IOException {
		// Mirrors get: grows the count to i + len and writes the part inside the window into
		// buffers, marking each one dirty. A leading part before the window and any remainder past
		// it go directly to the model, and dirty buffers are flushed before the remainder is
		// written.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.set((int) (i - b.ofs), src, off, len);
						b.dirty = true;
						return;
					}
					b.sb.set((int) (i - b.ofs), src, off, n);
					b.dirty = true;
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					// The leading part goes straight to the model: e.g. first.ofs 8000, i 7900 and
					// len 300 write 100 samples there and 200 into first.
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.set(i, src, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, src, off, len);
	}

	@Override
	public void set(long i, float[] src, int off, int len) throws IOException {
		// Same path as the double[] variant, for a float[] source.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.set((int) (i - b.ofs), src, off, len);
						b.dirty = true;
						return;
					}
					b.sb.set((int) (i - b.ofs), src, off, n);
					b.dirty = true;
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.set(i, src, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, src, off, len);
	}

	@Override
	public void set(long i, SampleBuffer src, int off, int len) throws IOException {
		// Same path as the double[] variant, copying from a SampleBuffer source.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.set((int) (i - b.ofs), src, off, len);
						b.dirty = true;
						return;
					}
					b.sb.set((int) (i - b.ofs), src, off, n);
					b.dirty = true;
					i   += n;
					off += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.set(i, src, off, n);
						i += n;
						off += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, off, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, off, n);
				b.dirty = true;
				i   += n;
				off += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, src, off, len);
	}
	
	@Override
	public void set(long i, DoubleBuffer src, int len) throws IOException {
		// Same path as the double[] variant, for a DoubleBuffer source.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, n);
				b.dirty = true;
				i   += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.set((int) (i - b.ofs), src, len);
						b.dirty = true;
						return;
					}
					b.sb.set((int) (i - b.ofs), src, n);
					b.dirty = true;
					i   += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.set(i, src, n);
						i += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, n);
				b.dirty = true;
				i   += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, src, len);
	}
	
	@Override
	public void set(long i, FloatBuffer src, int len) throws IOException {
		// Same path as the double[] variant, for a FloatBuffer source.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, n);
				b.dirty = true;
				i   += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.set((int) (i - b.ofs), src, len);
						b.dirty = true;
						return;
					}
					b.sb.set((int) (i - b.ofs), src, n);
					b.dirty = true;
					i   += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n = (int) (first.ofs - i);
						model.set(i, src, n);
						i += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.set((int) (i - b.ofs), src, len);
					b.dirty = true;
					return;
				}
				b.sb.set((int) (i - b.ofs), src, n);
				b.dirty = true;
				i   += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.set(i, src, len);
	}
	
	@Override
	public void clear(long i, int len) throws IOException {
		// Zeroes len samples from i with the same window logic as set, growing the count to i +
		// len first; cleared buffers are marked dirty so the zeros are saved.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		if ((i + len) > samples)
			grow(i + len);
		lock.lockRead();
		try {
			Buf b = buf;
			if (i >= b.ofs && i < b.end) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.clear((int) (i - b.ofs), len);
					b.dirty = true;
					return;
				}
				b.sb.clear((int) (i - b.ofs), n);
				b.dirty = true;
				i   += n;
				len -= n;
				b = b.next;
			}
			else {
				b = getBuf(i);
				if (b != null) {
					int n = (int) (b.end - i);
					if (len <= n) {
						b.sb.clear((int) (i - b.ofs), len);
						b.dirty = true;
						return;
					}
					b.sb.clear((int) (i - b.ofs), n);
					b.dirty = true;
					i   += n;
					len -= n;
					b = b.next;
				}
				else {
					if (i < first.ofs && (i + len) > first.ofs) {
						int n= (int) (first.ofs - i);
						model.clear(i, n);
						i += n;
						len -= n;
						b = first;
					}
				}
			}
			for (; b!=null; b=b.next) {
				int n = (int) (b.end - i);
				if (len <= n) {
					b.sb.clear((int) (i - b.ofs), len);
					b.dirty = true;
					return;
				}
				b.sb.clear((int) (i - b.ofs), n);
				b.dirty = true;
				i   += n;
				len -= n;
			}
			flushRealtime();
		}
		finally {
			lock.unlockRead();
		}
		model.clear(i, len);
	}

	/**
	 * Grow the total sample count to the given size.
	 * 
	 * @param size Size to grow to.
	 * 
	 * @throws IOException Declared for subclasses and callers.
	 */
	private void grow(long size) throws IOException {
		// Only raises the count; a smaller size leaves it unchanged.
		if (size > samples)
			samples = size;
	}

	@Override
	public long append(int len) throws IOException {
		// Reserves len samples at the end by growing the count and returns the old count as the
		// start index; no sample data is written here.
		if (len < 0)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		long i = samples;
		grow(i + len);
		return i;
	}

	@Override
	public long append(double[] src, int off, int len) throws IOException {
		// Writes at the current end through set, which grows the count, and returns the start
		// index; the other append forms work the same way.
		long i = samples;
		set(i, src, off, len);
		return i;
	}

	@Override
	public long append(float[] src, int off, int len) throws IOException {
		long i = samples;
		set(i, src, off, len);
		return i;
	}

	@Override
	public long append(DoubleBuffer src, int len) throws IOException {
		long i = samples;
		set(i, src, len);
		return i;
	}

	@Override
	public long append(FloatBuffer src, int len) throws IOException {
		long i = samples;
		set(i, src, len);
		return i;
	}

	@Override
	public long append(SampleBuffer src, int off, int len) throws IOException {
		long i = samples;
		set(i, src, off, len);
		return i;
	}

	@Override
	public void insert(long i, int len) throws IOException {
		// Arguments are checked before the operation is refused, so a bad index raises IOException
		// and a bad length raises IllegalArgumentException rather than
		// UnsupportedOperationException.
		if (i < 0 || i > samples)
			throw new IOException("Invalid sample insert index: i=" + i + ", samples=" + samples);
		if (len < 1)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(long i, int len) throws IOException {
		// Same order as insert: range check, then length check, then
		// UnsupportedOperationException.
		if (i < 0 || (i+len) > samples)
			throw new IOException("Invalid sample range: i=" + i + ", len=" + len + ", samples=" + samples);
		if (len < 1)
			throw new IllegalArgumentException("Invalid number of samples: " + len);
		throw new UnsupportedOperationException();
	}

	/**
	 * Dump model to log output.
	 */
	public void dump() {
		int i;
		Buf b;
		// Logs one line per buffer in chain order, tagging first, last and current. It holds the
		// read lock so chain changes, which take the write lock, wait until the walk ends.
		StringBuffer sb = new StringBuffer();
		sb.append("Buffers...\n");
		lock.lockRead();
		try {
			for (i=0, b=first; b!=null; i++, b=b.next) {
				sb.append(" - Buffer #" + i + ": " + b);
				if (b == first)
					sb.append(" (first)");
				if (b == last)
					sb.append(" (last)");
				if (b == buf)
					sb.append(" -> current !");
				sb.append('\n');
			}
		}
		finally {
			lock.unlockRead();
		}
		logger.info(sb.toString());
	}
	
	/**
	 * Internally check model consistency.
	 */
	public void checkConsistency() {
		// Walks the chain under the read lock and throws RuntimeException in any of these cases:
		// offsets are not contiguous bufSize steps from first.ofs, a prev link is wrong, the count
		// differs from bufCount, or the current buffer is not in the chain.
		Buf prevBuf = null;
		boolean currentFound = false;
		int count = 0;
		lock.lockRead();
		try {
			long start = first.ofs;
			Buf b = first;
			while (b != null) {
				if (b.ofs != start)
					throw new RuntimeException("Invalid buffer offset: " + b + ", " + b.ofs + " != " + start);
				start += bufSize;
				if (b.end != start)
					throw new RuntimeException("Invalid buffer end: " + b + ", " + b.end + " != " + start);
				if (b.prev != prevBuf)
					throw new RuntimeException("Invalid prev buffer: #" + count + ", " + b.prev + " != " + prevBuf);
				if (b == buf)
					currentFound = true;
				prevBuf = b;
				b = b.next;
				count++;
			}
		}
		finally {
			lock.unlockRead();
		}
		if (count != bufCount)
			throw new RuntimeException("Invalid number of buffers: " + count + " != " + bufCount);
		if (!currentFound)
			throw new RuntimeException("Current buffer not found: " + buf);
	}
	
	@Override
	public String toString() {
		return super.toString() + "[model=" + model + "]";
	}
	
	public final SampleModel getSampleModel() {
		return model;
	}
}
