/*
 * Moves MIDI events from calling threads onto a MidiModel through a fixed ring of reusable Entry
 * slots, which one worker thread from the ThreadPool drains. Each writeNode fills the slot at
 * tail, publishes it by advancing tail and unparks the worker. loop takes slots from head,
 * converts their times to ticks against the master SyncClock and adds the nodes. When the ring is
 * full, the caller converts and adds the node itself. cancel or close stops the worker once it has
 * drained the ring.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MidiModel;
import com.peltadex.studio.SyncClock;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RealMidiTrackWriter implements MidiTrackWriter {
	private static final Logger logger = 
		Logger.getLogger(RealMidiTrackWriter.class.getName());

	protected final LockSupport lockSupport;
	protected final Work work;
	protected final Thread thread;
	protected volatile boolean active;
	
	protected final MidiModel model;
	/**
	 * One slot always stays empty, so head == tail means empty and at most len - 1 entries wait.
	 * With len 4, head 0 and tail 3, the next write finds the ring full.
	 */
	protected final Entry[] queue;
	protected final int len;
	/**
	 * head is written only by the worker and tail only by writeNode. Because tail is volatile,
	 * slot fields written before tail is advanced are visible to the worker once it reads the new
	 * tail.
	 */
	protected volatile int head;
	protected volatile int tail;
	protected final double nanosPerTick;
	protected double start;
	protected SyncClock master;

	protected static class Entry {
		protected long time;
		protected int len;
		protected int status, data1, data2, off;
		protected byte[] data;
	}
	
	protected class Writer implements Runnable {
		public void run() {
			loop();
		}
	}

	public RealMidiTrackWriter(MidiModel model, MidiChunk chunk, SyncClock master,
			int queueSize, LockSupport lockSupport, ThreadPool threadPool)
			throws InterruptedException {
		if (model == null) throw new NullPointerException("model is null");
		if (master == null) throw new NullPointerException("master is null");
		if (lockSupport == null) throw new NullPointerException("lockSupport is null");
		this.model = model;
		this.nanosPerTick = model.getTimeUnit().nanosecondsPerUnit();
		this.start = chunk.getChunkOfs();
		this.master = master;
		this.len = queueSize;
		this.lockSupport = lockSupport;
		Entry[] arr = new Entry[queueSize];
		// Entries are preallocated and reused, so queuing allocates nothing.
		for (int i = 0; i < queueSize; i++) arr[i] = new Entry();
		this.queue = arr;
		// active is set before the worker starts, so its first pass parks instead of exiting.
		active = true;
		work = threadPool.start(new Writer());
		thread = threadPool.getThread(work);
	}
	
	public SyncClock getMaster() { return master; }
	public void setMaster(SyncClock master) {
		if (master == null) throw new NullPointerException("master is null");
		this.master = master; 
	}
	
	public void writeNode(long time, int status) {
		int i = tail, k = (i + 1) % len;
		if (k == head) {			
			if (logger.isLoggable(Level.WARNING)) logger.warning(
				"FIXME queue is full: " + this + ", len="+len);
			// When the ring is full, the node is added on this thread instead. For example, a
			// synced time of 3,000,000 with start 1,000,000 and 500,000 nanos per tick gives tick
			// 4.
			long tick = (long)((master.nanoSync(time) - start) / nanosPerTick);
			model.addNode(model.newNode(tick, status));
			return;
		}

		Entry entry = queue[i];
		entry.time = time;
		entry.len = 1;
		entry.status = status;
		// tail moves only after the entry is filled, so the worker never reads a half-written
		// slot.
		tail = k;
		lockSupport.unpark(thread);
	}
	
	public void writeNode(long time, int status, int data1) {
		int i = tail, k = (i + 1) % len;
		if (k == head) {			
			if (logger.isLoggable(Level.WARNING)) logger.warning(
				"FIXME queue is full: " + this + ", len=" + len);
			
			long tick = (long)((master.nanoSync(time) - start) / nanosPerTick);
			model.addNode(model.newNode(tick, status, data1));
			return;
		}

		Entry entry = queue[i];
		entry.time = time;
		entry.len = 2;
		entry.status = status;
		entry.data1 = data1;
		tail = k;
		lockSupport.unpark(thread);
	}
	
	public void writeNode(long time, int status, int data1, int data2) {
		int i = tail, k = (i + 1) % len;
		if (k == head) {			
			if (logger.isLoggable(Level.WARNING)) logger.warning(
				"FIXME queue is full: " + this + ", len="+len);
			
			long tick = (long)((master.nanoSync(time) - start) / nanosPerTick);
			model.addNode(model.newNode(tick, status, data1, data2));
			return;
		}

		Entry entry = queue[i];
		entry.time = time;
		entry.len = 3;
		entry.status = status;
		entry.data1 = data1;
		entry.data2 = data2;
		tail = k;
		lockSupport.unpark(thread);
	}
	
	public void writeNode(long time, int status, byte[] data, int off, int num) {
        
        int i = tail, k = (i + 1) % len;
        if (k == head) {            
            if (logger.isLoggable(Level.WARNING)) logger.warning(
                "FIXME queue is full: " + this + ", len="+len);
            
            long tick = (long)((master.nanoSync(time) - start) / nanosPerTick);
            model.addNode(model.newNode(tick, status, data, off, num));
            return;
        }

        Entry entry = queue[i];
        entry.time = time;
        entry.len = num;
        entry.status = status;
        // Two- and three-byte messages copy their data bytes into the entry as values 0 to 255, so
        // the array isn't kept. Longer messages keep a reference to the caller's array and offset,
        // and that array must stay unchanged until the worker adds the node.
        switch (num) {
        case 1:
            break;
        case 2:
            entry.data1 = data[1] & 0xff;
            break;
        case 3:
            entry.data1 = data[1] & 0xff;
            entry.data2 = data[2] & 0xff;
            break;
        default:
            entry.off = off;
            entry.data = data;
        }
        tail = k;
        lockSupport.unpark(thread);
	}
	
	protected void loop() {
		while (true) {
			// Each pass empties the ring before checking active, and the worker parks only while
			// active.
			while (head != tail) {
				Entry entry = queue[head];
				long tick = (long)((master.nanoSync(entry.time) - start) / nanosPerTick);
				switch (entry.len) {
					case 1: model.addNode(model.newNode(tick, entry.status)); break;
					case 2: model.addNode(model.newNode(tick, entry.status, entry.data1)); break;
					case 3: model.addNode(model.newNode(tick, entry.status, entry.data1, entry.data2)); break;
					default: 
						model.addNode(model.newNode(tick, entry.status, entry.data, entry.off, entry.len));
						// Clearing the reference lets the caller's array be reclaimed while the
						// slot sits idle.
						entry.data = null;
				}
				// head advances only after the node is added, so a writer can't reuse this slot in
				// the meantime.
				head = (head + 1) % len;
			}
			if (!active) break;
			// After waking, the outer loop rechecks the ring, so a wakeup with nothing queued
			// simply parks again.
			lockSupport.park();
		}
	}
	
	public boolean isActive() { return active; }
	/**
	 * active is cleared before unparking, so the woken loop adds what is queued and exits.
	 */
	public void cancel() { active = false; lockSupport.unpark(thread); }
	public void join() throws InterruptedException { work.join(); }
	public void join(long millis) throws InterruptedException { work.join(millis); }
	public void join(long millis, int nanos) throws InterruptedException { work.join(millis, nanos); }
	/**
	 * Stops the worker and waits for its loop to finish.
	 */
	public void close() throws InterruptedException {
		cancel();
		join();
	}
}
