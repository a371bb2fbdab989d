package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.model.LineUtil;

/**
 * Clock synchronization logic.
 */
public class WaxLabAudioProcessor implements AudioProcessor, SyncClockAccess
{
	/**
	 * Idle.next tests swtchPos against Long.MAX_VALUE directly, so NO_SWTCH must stay equal to
	 * this value.
	 */
	public static final long NO_START = Long.MAX_VALUE;
	
	public static final long NO_SWTCH = Long.MAX_VALUE;
	
	/**
	 * One clock sample, taken at the start of a buffer: the buffer's time and the frame position
	 * before that buffer's frames were counted.
	 */
	public static class Info {
		protected long time;
		
		protected long framePos;
	}

	/**
	 * Root class for all audio processing procedures.
	 */
	protected abstract class Proc
	{
		protected int id;
		
		protected SyncHandler[] handlers;
		
		protected AudioProcessor[] procs;
		
		protected volatile Proc next;
		
		public abstract void next(long time, int frames) throws AudioException;
				
		public abstract void frst(long time, int frames) throws AudioException;
		
		public abstract void recycle();
	}
	
	/**
	 * Root class for all procedures that are not last.
	 */
	protected abstract class Swch extends Proc
	{
		protected volatile long swtchPos;
	}
	
	/**
	 * Idle processing procedure.
	 */
	protected class Idle extends Swch
	{
		public Idle(int id)
		{
			this.id = id;
			this.swtchPos = NO_SWTCH;
		}
		
		public Idle(int id, Proc next)
		{
			this(id);
			this.next = next;
		}
		
		/**
		 * Marks the processor idle (isIdle() becomes true) and restarts the frame count at zero.
		 */
		public void frst(long time, int frames) throws AudioException
		{
			startTime = NO_START;
			framePos = 0; // start the current frame at zero
			syncStartTime = Long.MAX_VALUE;
			proc = this;
		}
		
		/**
		 * Does nothing until reset() gives this procedure a switch position. On that buffer the
		 * clock restarts at its time with frame position 0, and the same buffer is handed to the
		 * next procedure, so no buffer is skipped.
		 */
		public void next(long time, int frames) throws AudioException
		{
			
			if(swtchPos != Long.MAX_VALUE)
			{
				startTime = time;
				framePos = 0;
				// Clock samples go into a ring of infoLen entries. The entry is filled before
				// infoIdx is published, so getInfo() returns a complete sample. After 1000 buffers
				// an entry is overwritten.
				int i = (infoIdx + 1) % infoLen;
				Info x = info[i];
				x.time = time;
				x.framePos = framePos;
				infoIdx = i;
				framePos += frames;
				next.frst(time, frames);
			}
		}
		
		public void recycle()
		{
			swtchPos = NO_SWTCH;
			// Pushes this procedure onto the pool; after this call next no longer points along the
			// chain.
			next = idlePool;
			idlePool = this;
		}
	}
	
	/**
	 * Once-through audio processing procedure.
	 */
	protected class Once extends Proc
	{
		
		protected boolean done;
				
		public Once(int id, SyncHandler[] handlers, 
			AudioProcessor[] procs, Proc next)
		{
			this.id = id;
			this.handlers = handlers;
			this.procs = procs;
			this.next = next;
			this.done = false;
			
		}
	
		/**
		 * Entering through frst counts as the single run, so the following next() hands over at
		 * once.
		 */
		public void frst(long time, int frames) throws AudioException
		{
			done = true;
			for(AudioProcessor p : procs) p.process(time, frames);
			proc = this;
		}
		
		public void next(long time, int frames) throws AudioException
		{
			int i = (infoIdx + 1) % infoLen;
			Info x = info[i];
			x.time = time;
			x.framePos = framePos;
			infoIdx = i;
			framePos += frames;
			// A Once runs its processors for exactly one buffer, whether entered through frst or
			// next; the buffer after that goes to next.frst.
			if(done) next.frst(time, frames); else
			{
				done = true;
				for(AudioProcessor p : procs) p.process(time, frames);
			}
		}
		
		public void recycle()
		{
			done = false;
			next = oncePool;
			oncePool = this;
		}
	}
	
	/**
	 * Standard audio processing procedure.
	 */
	protected class Norm extends Swch
	{
		public Norm(int id, SyncHandler[] handlers, 
			AudioProcessor[] procs, long swtchPos, Proc next)
		{
			this.id = id;
			this.handlers = handlers;
			this.procs = procs;
			this.next = next;
			this.swtchPos = swtchPos;
		}
		
		public Norm(int id, SyncHandler[] handlers, 
			AudioProcessor[] procs)
		{
			this(id, handlers, procs, NO_SWTCH, null);
		}
	
		public void frst(long time, int frames) throws AudioException
		{
			for(AudioProcessor p : procs) p.process(time, frames);
			proc = this;
		}
		
		public void next(long time, int frames) throws AudioException
		{
			int i = (infoIdx + 1) % infoLen;
			Info x = info[i];
			x.time = time;
			x.framePos = framePos;
			infoIdx = i;
			framePos += frames;
			// framePos already includes this buffer. For example, with 512-frame buffers and
			// swtchPos 1000, buffers end at 512 and 1024; the second one exceeds 1000 and goes to
			// the next procedure. With NO_SWTCH the switch never happens.
			if(framePos > swtchPos) next.frst(time, frames); else
			{
				for(AudioProcessor p : procs) p.process(time, frames);
			}
		}
		
		public void recycle()
		{
			swtchPos = NO_SWTCH;
			next = normPool;
			normPool = this;
		}
	}
	
	/**
	 * Parent audio sync group.
	 */
	private final WaxLabAudioSyncGroup syncGroup;
	
	/**
	 * The label name (used for debugging).
	 */
	private final String name;
	
	/**
	 * The audio processor input.
	 */
	private final SampleBuffer[] in;
	
	/**
	 * The audio processor output.
	 */
	private final SampleBuffer[] out;
	
	/**
	 * The frames per buffer.
	 */
	protected final int bufFrames;
	
	/**
	 * The nanoseconds per buffer.
	 */
	protected final double bufNanos;
	
	/**
	 * The frames per second.
	 */
	protected final float frameRate;
	
	/**
	 * The milliseconds per frame.
	 */
	protected final double millisPerFrame;
	
	/**
	 * The nanoseconds per frame.
	 */
	protected final double nanosPerFrame;
	
	/**
	 * The time at which this processor became active.
	 */
	protected volatile long startTime;
	
	/**
	 * The current frame position.
	 */
	protected volatile long framePos;
	
	/**
	 * The nanosecond calculation base.
	 */
	protected volatile long nanoBase;
	
	/*
	 * The clock data.
	 */
	protected Info[] info;
	
	/**
	 * The clock data length.
	 */
	protected int infoLen;
	
	/**
	 * The current clock data index position.
	 */
	protected volatile int infoIdx;
	
	/**
	 * The processing procedure in use.
	 */
	protected volatile Proc proc;
	
	/**
	 * The first processing procedure in the chain.
	 */
	protected volatile Proc head;
	
	/**
	 * The last processing procedure in the chain.
	 */
	protected volatile Swch tail;
	
	/**
	 * The idle processing procedure pool.
	 */
	private Idle idlePool;
	
	/**
	 * The standard processing procedure pool.
	 */
	private Norm normPool;
	
	/**
	 * The once-through processing procedure pool.
	 */
	private Once oncePool;
		
	long syncStartTime = Long.MAX_VALUE;
	
	long syncSwtchTime = Long.MAX_VALUE;
	
	long syncSwtchPos = Long.MAX_VALUE;
	
	SyncHandler[] syncHandlers;
	
	AudioProcessor[] syncOnceProcs;
	
	AudioProcessor[] syncNormProcs;
	
	protected WaxLabAudioProcessor(
		WaxLabAudioSyncGroup syncGroup, String name, int bufFrames,
		SampleBuffer[] in, SampleBuffer[] out, AudioProcessor[] procs)
		throws AudioException
	{
		this.syncGroup = syncGroup;
		this.name = name;
		this.in = in;
		this.out = out;
		this.frameRate = enumerateFrameRate(in, out);
		this.bufFrames = bufFrames;
		this.bufNanos = LineUtil.getNanoPos(bufFrames, frameRate);
		// At 44100 frames per second this is about 0.02268 ms per frame, and nanosPerFrame is
		// about 22675.7 ns.
		this.millisPerFrame = 1000d / (double)(frameRate);
		this.nanosPerFrame = 1000000000d / (double)(frameRate);
		this.startTime = NO_START;
		this.framePos = 0;
		// initialize pools
		for(int i = 0, n = 4; i < n; i++)
		{	
			idlePool = new Idle(0, idlePool);
			normPool = new Norm(0, null, null, NO_SWTCH, normPool);	
			oncePool = new Once(0, null, null, oncePool);
		}
		// set initial proc and update chain sync
		Swch swch;
		// A null or empty processor array starts the processor idle.
		if(procs != null && procs.length > 0) swch = new Norm(0, null, procs); else swch = new Idle(0);
		proc = swch;
		head = swch;
		tail = swch;
		// initialize clock
		infoLen = 1000;
		info = new Info[infoLen];
		for(int i = 0; i < infoLen; i++) info[i] = new Info();
	}
	
	protected final WaxLabAudioSyncGroup getSyncGroup()
	{
		return syncGroup;
	}
	
	public boolean isActive()
	{
		return startTime != NO_START;
	}
	
	public boolean isIdle()
	{
		return startTime == NO_START;
	}
	
	/**
	 * The first positive rate among the inputs wins, then among the outputs. Null entries are
	 * skipped. Both arrays must be non-null.
	 */
	protected float enumerateFrameRate(SampleBuffer[] in, SampleBuffer[] out)
		throws AudioException
	{
		float rate = -1;
		for(int i = 0; i < in.length; i++) {
			SampleBuffer sb = in[i];
			if (sb != null) {
				rate = sb.getFrameRate();
				if (rate > 0)
					break;
			}
		}
		if (rate <= 0) {
			for(int i = 0; i < out.length; i++) {
				SampleBuffer sb = out[i];
				if (sb != null) {
					rate = sb.getFrameRate();
					if (rate > 0)
						break;
				}
			}
		}
		if (rate <= 0) {
			throw new AudioException("Invalid frame rate: " + rate);
		}
		return rate;
	}
	
	public void process(long time, int frames) throws AudioException
	{
		proc.next(time, frames);
	}
	
	public void shutdown() throws AudioException
	{
		proc = null;
		syncGroup.getSyncMediator().removeWaxLabAudioProcessor(this);
	}
	
	/**
	 * Reset audio processing procedures
	 * for this audio processor.
	 * @param onceId Once-through procedure identifier.
	 * @param onceProcs Once-through audio processor chain.
	 * @param normId Standard procedure identifier.
	 * @param normProcs Standard audio processor chain.
	 */
	public synchronized void reset(long swtchPos, 
		int onceId, AudioProcessor[] onceProcs, SyncHandler[] onceHandlers,
		int normId, AudioProcessor[] normProcs, SyncHandler[] normHandlers)
	{
		// build replacement procedure chain
		Swch norm;
		if(normProcs != null) norm = getNorm(normId, normHandlers, normProcs); else norm = getIdle(normId);
		Proc next = norm;
		if(onceProcs != null) next = getOnce(onceId, onceHandlers, onceProcs, next);
		// substitute replacement chain into
		// the current chain
		Swch prev = tail;
		tail = norm;
		prev.next = next;
		prev.swtchPos = swtchPos;
	}
	
	/**
	 * Releases unused sync handlers.
	 * All procedures preceding the current one are
	 * recycled, and their handlers whose last used
	 * id is not after the procedure id are released
	 * from their sync feature.
	 * @return true if the current proc is the last
	 * in the chain, false otherwise.
	 */
	public synchronized boolean releaseUnusedHandlers()
	{
		// The head must advance before recycle(), which overwrites next. Clearing handlers and
		// procs keeps pooled procedures from holding them.
		while(head != proc)
		{
			Proc h = head;
			head = head.next;
			int id = h.id;
			SyncHandler[] handlers = h.handlers;
			h.handlers = null;
			h.procs = null;
			h.recycle();
			if(handlers != null) {
				for(int i = 0, n = handlers.length; i < n; i++) {
					SyncHandler handler = handlers[i];
					if(handler != null)
					{
						// Comparing by subtraction tolerates int wraparound. With id
						// Integer.MAX_VALUE and lastUsedId Integer.MIN_VALUE the difference is 1,
						// so the handler is kept.
						if(handler.lastUsedId - id <= 0) {
							SyncFeatureImpl feature = handler.syncFeature;
							if(feature != null) feature.releaseSyncHandler(handler);
						}
					}
				}
			}
		}
		return head == tail;
	}
	
	public Norm getNorm(int id, SyncHandler[] handlers, AudioProcessor[] procs)
	{
		return getNorm(id, handlers, procs, NO_SWTCH, null);
	}
	
	public synchronized Norm getNorm(int id, SyncHandler[] handlers, 
		AudioProcessor[] procs, long swtchPos, Proc next)
	{
		Norm proc = normPool;
		if(proc != null) 
		{
			normPool = (Norm)proc.next;
			proc.id = id;
			proc.next = next;
			proc.procs = procs;
			proc.handlers = handlers;
			proc.swtchPos = swtchPos;
			return proc; 
		} else {
			return new Norm(id, handlers, procs, swtchPos, next);
		}
	}
	
	public synchronized Once getOnce(int id, SyncHandler[] handlers, 
		AudioProcessor[] procs, Proc next)
	{
		Once proc = oncePool;
		if(proc != null) {
			oncePool = (Once)proc.next;
			proc.id = id;
			proc.next = next;
			proc.procs = procs;
			proc.handlers = handlers;
			return proc; 
		} else {
			return new Once(id, handlers, procs, next);
		}
	}
	
	public synchronized Idle getIdle(int id)
	{
		Idle proc = idlePool;
		if(proc != null) {
			idlePool = (Idle)proc.next;
			proc.id = id;
			proc.next = null;
			proc.procs = null;
			return proc; 
		} else {
			return new Idle(id);
		}
	}
	
	/**
	 * Returns the nominal frames
	 * per buffer of this audio processor.
	 * @return The buffer frames.
	 */
	public int getBufferFrames()
	{
		return bufFrames;
	}
	
	/**
	 * Returns the number of frames per second
	 * that this audio processor is synced to.
	 * @return the frames per second of this processor.
 	 */
	public float getFrameRate()
	{
		return frameRate;
	}
	
	/**
	 * Returns the milliseconds per frame
	 * basis for this audio processor.
	 * @return the milliseconds per frame
	 * basis for this audio processor.
	 */
	public double getMillisPerFrame()
	{
		return millisPerFrame;
	}
	
	/**
	 * Returns the nanoseconds per frame
	 * basis for this audio processor.
	 * @return the nanoseconds per frame
	 * basis for this audio processor.
	 */
	public double getNanosPerFrame()
	{
		return nanosPerFrame;
	}
	
	/**
	 * Returns the start time in nanoseconds
	 * of this audio processor. This method may
	 * return NO_START in the event that the
	 * processor is idle.
	 * @return the start time of this audio processor.
	 */
	public long getStartTime()
	{
		return startTime;
	}
	
	public long getFramePosition()
	{
		return framePos;
	}
	
	public double getMilliPosition()
	{
		return framePos * millisPerFrame;
	}
	
	public double getNanoPosition()
	{
		return framePos * nanosPerFrame;
	}
	
	final SampleBuffer[] getIn()
	{
		return in;
	}
	
	final SampleBuffer[] getOut()
	{
		return out;
	}
	
	public Info getInfo() {
		return info[infoIdx];
	}
	
	/**
	 * Drift between the recorded clock and the frame count. With startTime 0, time 1,000,500,000,
	 * framePos 44100 at 44100 Hz, this gives 500,000 ns.
	 */
	public double nanoDelta(Info info)
	{
		return info.time - startTime - (info.framePos * nanosPerFrame);
	}
	
	public double nanoDelta()
	{
		return nanoDelta(info[infoIdx]);
	}
	
	public long nanoSync(long time)
	{
		return time - (long)nanoDelta(info[infoIdx]) - nanoBase;
	}
	
	public long nanoSync(double time)
	{
		// The cast truncates toward zero after the delta is subtracted.
		return (long)(time - nanoDelta(info[infoIdx])) - nanoBase;
	}
	
	public long nanoBase()
	{
		return nanoBase;
	}
	
	public void rebase(long nanoBase)
	{
		this.nanoBase = nanoBase;
	}
	
	public String toString()
	{
		return super.toString() +
			"[name=" + name + "]";
	}
}
