/*
 * Streams frames from a SampleModel into a ring of fixed-size buffers kept around the play
 * position, and returns cubically interpolated samples scaled by a volume factor, for a position
 * given in milliseconds from an anchor. get moves the current buffer along the ring; after moving
 * on, it recycles the buffer at the far end or, on a jump, asks the loader to re-place the ring.
 * SyncLoader refills buffers on the caller's thread, while AsyncLoader refills them on a pool
 * thread that watches volatile counters and ready flags. reload re-reads a frame range in
 * whichever contiguous buffers hold it, and close stops the loader.
 */
package com.peltadex.scratch.impl;

import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;
import com.peltadex.scratch.AudioScratchModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CubicAudioScratchModel
implements AudioScratchModel {
	
	private static final Logger logger = 
			Logger.getLogger(CubicAudioScratchModel.class.getName());
	
	public static final int MIN_BUFFER_COUNT = 5;
	
	public static final int DEFAULT_BUFFER_COUNT = 7;
	
	public static final int MIN_BUFFER_FRAMES = 16;
	
	/**
	 * A ring node covering frames [ofs, end), with bufFrames + 4 frames of interleaved samples in
	 * arr.
	 */
	protected static class Buf {

		protected final double[] arr;
		
		/**
		 * True once samples may have been written into arr, so the zero-fill of ranges outside the
		 * source is skipped for a fresh, all-zero array.
		 */
		protected boolean dirty;
		
		/**
		 * Set to true just before loading and cleared by the async loader when the range changes,
		 * so a change made during a load causes another load.
		 */
		protected volatile boolean ready;
		
		protected volatile long ofs, end;

		protected Buf prev, next;
		
		public Buf(double[] arr) {
			this.arr = arr;
		}
		
		@Override
		public String toString() {
			return super.toString() +
					"[ofs=" + ofs +
					", end=" + end +
					"]";
		}
		
	}
	
	/**
	 * switched is told about a buffer whose range was just moved to the other end of the ring;
	 * skipped gets the position after a jump and returns the buffer get should use.
	 */
	protected abstract class Loader {
		
		protected abstract void switched(Buf r);
		
		protected abstract Buf skipped(double p);
		
		protected abstract void stop();
		
	}
	
	protected class SyncLoader extends Loader {
		
		public SyncLoader() {
		}
		
		@Override
		protected void switched(Buf r) {
			load(r);
		}
		
		@Override
		protected void stop() {
		}
		
		@Override
		protected Buf skipped(double p) {
			// find only searches between frst and last, so a hit means p is still held somewhere
			// in the ring.
			Buf b = find(p);
			if(b != null){
				// Keep the found buffer in the middle of the ring, reloading only what moved
				long o = b.ofs;
				long z = b.end;
				Buf u = b;
				// Walking halfCount steps forward makes that buffer the new last and its successor
				// the new frst, leaving b near the middle; for bufCount 7 there are three buffers
				// on each side.
				for(int i = 0 ; i < halfCount ; i++){
					u = u.next;
					if(u.ofs == z){
						z = u.end;
					}else{
						u.ofs = z;
						z += bufFrames;
						u.end = z;
						load(u);
					}
				}
				last = u;
				frst = u.next;
				u = b;
				while(u != frst){
					u = u.prev;
					if(u.end == o){
						o = u.ofs;
					}else{
						u.end = o;
						o -= bufFrames;
						u.ofs = o;
						load(u);
					}
				}
			}else{
				// Position is outside the ring: refill every buffer around it
				long o = (long) p - halfFrames;
				long z = o + bufFrames;
				// The current buffer keeps its place in the ring and is given a range with p in
				// its middle, while frst and last stay as they were.
				b = buf;
				b.ofs = o;
				b.end = z;
				load(b);
				while(b != last){
					b = b.next;
					b.ofs = z;
					z += bufFrames;
					b.end = z;
					load(b);
				}
				b = buf;
				while(b != frst){
					b = b.prev;
					b.end = o;
					o -= bufFrames;
					b.ofs = o;
					load(b);
				}
				return buf;
			}
			return b;
		}
		
		/**
		 * Searches from buf toward frst or toward last, depending on which side of buf p lies, and
		 * returns null if p falls outside the ring or in a gap.
		 */
		protected Buf find(double p) {
			Buf b = buf;
			if(p < b.ofs){
				if(b != frst){
					b = b.prev;
					while(p < b.ofs && b != frst){
						b = b.prev;
					}
					if(p >= b.ofs && p < b.end){
						return b;
					}
				}
			}else if(p >= b.end){
				if(b != last){
					b = b.next;
					while(p >= b.end && b != last){
						b = b.next;
					}
					if(p < b.end && p >= b.ofs){
						return b;
					}
				}
			}else{
				return b;
			}
			return null;
		}

	}
	
	/**
	 * The position thread only records events; the pool thread running run does all loading,
	 * polling every sleepMillis.
	 */
	protected class AsyncLoader extends Loader implements Runnable {
		
		private final int sleepMillis;
		
		private volatile boolean loop;
		
		private volatile Buf osb;
		
		/**
		 * swc counts switches and skips, skc only skips; run compares them with its own copies to
		 * detect new events.
		 */
		private volatile int swc, skc;
		
		public AsyncLoader(int sleepMillis) {
			this.sleepMillis = sleepMillis;
			this.loop = true;
			this.swc = 0;
			this.skc = 0;
		}
		
		@Override
		protected void switched(Buf r) {
			r.ready = false;
			// Only the first pending buffer is kept; any others are found later by the sweep over
			// buffers that are not ready.
			if(osb == null){
				osb = r;
			}
			swc++;
		}
		
		@Override
		protected Buf skipped(double p) {
			// Only the current buffer is re-placed here and returned before its data is loaded;
			// run lays out and loads the rest of the ring.
			long o = (long) p - halfFrames;
			long z = o + bufFrames;
			Buf b = buf;
			b.ready = false;
			b.ofs = o;
			b.end = z;
			osb = b;
			skc++;
			swc++;
			return b;
		}
		
		@Override
		protected void stop() {
			// Clearing loop ends run at its next check, and join waits for the pool thread to
			// finish.
			loop = false;
			Work work = loaderWork;
			if(work != null){
				try {
					work.join();
				} catch (InterruptedException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		@Override
		public void run() {
			final int sm = sleepMillis;
			if(logger.isLoggable(Level.FINE)){
				logger.fine("AsyncLoader started: " + this +
						" (sleepMillis=" + sleepMillis + ")");
			}
			try{
				// swo/sko track the last seen switch and skip counters
				int swo = 0, sko = 0;
				while(loop){
					if(swo == swc){
						Thread.sleep(sm);
						continue;
					}
					swo = swc;
					Buf b = osb;
					if(b != null){
						osb = null;
						if(sko == skc){
							if(!b.ready){
								b.ready = true;
								load(b);
								// A newer switch or skip arrived during the load, so the loop
								// restarts to handle the newest event first.
								if(swo != swc){
									continue;
								}
							}
						}else{
							// After a skip, every other buffer gets a range contiguous with b,
							// forward up to last and backward to frst, and is marked for loading.
							sko = skc;
							long o = b.ofs;
							long z = b.end;
							Buf c = b;
							Buf d = last;
							while(c != d){
								c = c.next;
								c.ofs = z;
								z += bufFrames;
								c.end = z;
								c.ready = false;
							}
							c = b;
							d = d.next;
							while(c != d){
								c = c.prev;
								c.end = o;
								o -= bufFrames;
								c.ofs = o;
								c.ready = false;
							}
							if(!b.ready){
								b.ready = true;
								load(b);
								if(swo != swc){
									continue;
								}
							}
						}
					}
					// With the pending buffer handled, the current buffer is loaded first, then
					// the rest of the ring in order, stopping early if a new event arrives.
					b = buf;
					if(b != null){
						if(!b.ready){
							b.ready = true;
							load(b);
							if(swo != swc){
								continue;
							}
						}
						Buf c = b.next;
						while(c != b){
							if(!c.ready){
								c.ready = true;
								load(c);
								if(swo != swc){
									break;
								}
							}
							c = c.next;
						}
					}
				}
			}catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}finally{
				if(logger.isLoggable(Level.FINE)){
					logger.fine("AsyncLoader stopped: " + this);
				}
			}
		}
		
	}
	
	protected final Loader loader;
	
	protected final Work loaderWork;
	
	protected final double bpm, dur;
	
	/**
	 * anc is subtracted from every position given to get; ori is only stored and returned.
	 */
	protected volatile double anc, ori;
	
	protected final int bufCount, bufFrames, halfCount, halfFrames;
	
	protected Buf frst, last, buf;
	
	/**
	 * Hysteresis for recycling: it moves one step per buffer change, and a buffer is recycled only
	 * once it is already at 1 going forward or at -1 going back, so moving back and forth across
	 * one boundary reuses loaded buffers.
	 */
	protected int bsw;

	/**
	 * Copies of buf.arr and buf.ofs used by get.
	 */
	protected double[] arr;
	
	protected long ofs;
	
	protected final int nc;

	protected final SampleModel am;
	
	protected final float rate;
	
	/**
	 * Frames per millisecond, for example 44.1 at 44100 Hz.
	 */
	protected final double fpm;

	public CubicAudioScratchModel(SampleModel audioModel,
			double startFramePos,
			double bpm,
			double duration,
			int bufFrames,
			int bufCount,
			ThreadPool loaderThreadPool,
			boolean batchMode,
			int asyncSleepMillis) 
	throws IOException, InterruptedException {
		if(bufFrames < MIN_BUFFER_FRAMES){
			throw new IllegalArgumentException(
					"Invalid scratch buffer size: " + bufFrames + " < " +
							MIN_BUFFER_FRAMES + " frames");
		}
		if(bufCount < MIN_BUFFER_COUNT){
			throw new IllegalArgumentException(
					"Invalid number of scratch buffers: " + bufCount + 
						" < " + MIN_BUFFER_COUNT);
		}
		if(Double.isNaN(startFramePos)){
			throw new IllegalArgumentException(
					"Invalid start frame position: " + startFramePos);
		}
		this.bufCount = bufCount;
		this.bufFrames = bufFrames;
		this.halfCount = bufCount / 2;
		this.halfFrames = bufFrames / 2;
		this.bpm = bpm;
		this.dur = duration;
		this.anc = 0.0;
		this.nc = audioModel.getChannels();
		this.am = audioModel;
		this.rate = audioModel.getFrameRate();
		this.fpm = rate / 1000.0;
		// Starts the ring half its total length before the start position; with bufFrames 1024,
		// bufCount 7 and start 10000 this gives 6416, and the fourth buffer, [9488, 10512),
		// becomes the main one.
		long framePos = 
				(long) (startFramePos - (((bufCount * bufFrames) / 2)));
		// Extra frames leave room for the cubic interpolation neighbours
		final int bufSamples = (bufFrames + 4) * nc;
		Buf firstBuf = null;
		Buf lastBuf = null;
		Buf mainBuf = null;
		for(int i = 0 ; i < bufCount ; i++){
			Buf b = new Buf(
					new double[bufSamples]);
			b.ofs = framePos;
			framePos += bufFrames;
			b.end = framePos;
			if(mainBuf == null && framePos > startFramePos){
				mainBuf = b;
			}
			if(firstBuf == null){
				firstBuf = b;
			}
			if(lastBuf != null){
				lastBuf.next = b;
			}
			b.prev = lastBuf;
			lastBuf = b;
		}
		// Close the buffers into a ring
		lastBuf.next = firstBuf;
		firstBuf.prev = lastBuf;
		frst = firstBuf;
		last = lastBuf;
		buf = mainBuf;
		// Every buffer is loaded on this thread before the loader exists, so the ring is complete
		// when get is first called.
		mainBuf.ready = true;
		load(mainBuf);
		Buf b = mainBuf.next;
		while(b != mainBuf){
			b.ready = true;
			load(b);
			b = b.next;
		}
		if(batchMode){
			SyncLoader syn = new SyncLoader();
			loader = syn;
			loaderWork = null;
		}else{
			AsyncLoader asy = new AsyncLoader(asyncSleepMillis);
			loader = asy;
			loaderWork = loaderThreadPool.start(asy);
		}
		arr = buf.arr;
		ofs = buf.ofs;
	}

	public double getAnchor() {
		return anc;
	}
	
	public void setAnchor(double a) {
		anc = a;
	}
	
	public double getOrigin() {
		return ori;
	}
	
	public void setOrigin(double v) {
		ori = v;
	}
	
	@Override
	public double getBPM() {
		return bpm;
	}
	
	public double getDuration() {
		return dur;
	}

	public float getFrameRate() {
		return rate;
	}
	
	@Override
	public int getChannels() {
		return nc;
	}
	
	public SampleModel getAudioModel() {
		return am;
	}
	
	@Override
	public void close() throws IOException {
		loader.stop();
		arr = null;
		buf = null;
		frst = null;
		last = null;
	}
	
	@Override
	public void get(double p, double v,	double[] dst, int off) {
		// Converts milliseconds to frames and shifts back one frame so that s0 is the frame before
		// the interpolated interval; for position 100.25 frames and ofs 0, x is 99.25, frames 99
		// to 102 are read and the curve is taken between 100 and 101 at 0.25.
		p = (p - anc) * fpm - 1;
		double x = p - ofs;
		if(x >= bufFrames){
			Buf b = buf.next;
			if(b.end > p && b.ofs <= p){
				// Moving forward into the next buffer recycles frst to follow last only when bsw
				// is already 1; otherwise bsw just counts the step.
				if(bsw < 1){
					bsw++;
				}else{
					Buf r = frst;
					r.ofs = last.end;
					r.end = r.ofs + bufFrames;
					frst = r.next;
					last = r;
					loader.switched(r);
				}
			}else{
				// p is not in the adjacent buffer, so the loader re-places the ring around it.
				b = loader.skipped(p);
			}
			buf = b;
			arr = b.arr;
			ofs = b.ofs;
			x = p - ofs;
		}else if(x < 0.0){
			Buf b = buf.prev;
			if(b.ofs <= p && b.end > p){
				if(bsw > -1){
					bsw--;
				}else{
					Buf r = last;
					r.end = frst.ofs;
					r.ofs = r.end - bufFrames;
					last = r.prev;
					frst = r;
					loader.switched(r);
				}
			}else{
				b = loader.skipped(p);
			}
			buf = b;
			arr = b.arr;
			ofs = b.ofs;
			x = p - ofs;
		}
		// Cubic interpolation over four neighbouring frames
		int i = (int) x;
		double f = x - i;
		double f2 = f * f;
		int 
			x0 = i * nc,
			x1 = x0 + nc,
			x2 = x1 + nc,
			x3 = x2 + nc;
		for(i = 0 ; i < nc ; i++){
			double
				s0 = arr[x0++],
				s1 = arr[x1++],
				s2 = arr[x2++],
				s3 = arr[x3++],
				a = s3 - s2 - s0 + s1,
				b = s0 - s1 - a,
				c = s2 - s0;
			// The polynomial equals s1 at f 0 and s2 at f 1, since a + b + c + s1 reduces to s2.
			dst[off++] = 
					(a * f * f2 + b * f2 + c * f + s1) * v;
		}
	}
	
	/**
	 * Fills the whole array, including the four extra frames, from sample index ofs times
	 * channels; parts before the source start or past its end are zeroed, and a read error is only
	 * logged.
	 */
	protected void load(Buf b) {
		double a[] = b.arr;
		int idx = 0;
		int num = a.length;
		long pos = b.ofs * nc;
		if(pos < 0){
			if(pos <= -num){
				// The buffer lies entirely before the source, so it is all zeros.
				if(b.dirty){
					Arrays.fill(a, 0.0);
					b.dirty = false;
				}
				return;
			}
			idx = (int) -pos;
			if(b.dirty){
				Arrays.fill(a, 0, idx, 0.0);
			}
			num -= idx;
			pos = 0;
		}
		long len = am.getSamples();
		if(pos + num > len){
			if(pos >= len){
				if(b.dirty){
					Arrays.fill(a, 0.0);
					b.dirty = false;
				}
				return;
			}
			num = (int) (len - pos);
			if(b.dirty){
				Arrays.fill(a, num, a.length, 0.0);
			}
		}
		b.dirty = true;
		try {
			am.get(pos, a, idx, num);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Reloads frames i to i + n of a buffer; if that reaches bufFrames, the extra frames at the
	 * end of the array are included too.
	 */
	protected void load(Buf b, int i, int n) {
		double a[] = b.arr;
		int idx = i * nc;
		int num;
		if(i + n >= bufFrames){
			num = a.length - idx;
		}else{
			num = n * nc;
		}
		long pos = b.ofs * nc + idx;
		if(pos < 0){
			if(pos <= -num){
				if(b.dirty){
					Arrays.fill(a, idx, idx + num, 0.0);
				}
				return;
			}
			if(b.dirty){
				// Zeroes the -pos samples that lie before the source start, then reads from source
				// sample 0.
				Arrays.fill(a, idx, idx - (int) pos, 0.0);
			}
			idx -= (int) pos;
			num += (int) pos;
			pos = 0;
		}
		long len = am.getSamples();
		if(pos + num > len){
			if(pos >= len){
				if(b.dirty){
					Arrays.fill(a, idx, idx + num, 0.0);
				}
				return;
			}
			if(b.dirty){
				Arrays.fill(a, idx + (int) (len - pos), idx + num, 0.0);
			}
			num = (int) (len - pos);
		}
		b.dirty = true;
		try {
			am.get(pos, a, idx, num);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Re-reads frames from p up to q into the buffers that hold them, starting from the current
	 * buffer and spreading to neighbours only while their ranges are contiguous.
	 */
	public void reload(long p, long q) throws IOException {
		Buf b = buf;
		long x = b.ofs;
		long z = x + bufFrames;
		Buf prev, next;
		if(q <= x){
			do{
				b = b.prev;
				z = b.end;
				// A neighbour whose range does not touch the previous one ends the reload.
				if(z != x){
					return;
				}
				x -= bufFrames;
			}while(q <= x);
			int n = (int)(q - x);
			if(p < x){
				load(b, 0, n);
				prev = b.prev;
				next = null;
			}else{
				int i = (int)(p - x);
				load(b, i, n);
				return;
			}
		}else if(p >= z){
			do{
				b = b.next;
				x = b.ofs;
				if(x != z){
					return;
				}
				z += bufFrames;
			}while(p >= z);
			int i = (int)(p - x);
			if(q <= z){
				int n = (int)(q - p);
				load(b, i, n);
				return;
			}else{
				int n = (int)(z - p);
				load(b, i, n);
				prev = null;
				next = b.next;
			}
		}else if(p >= x){
			int i = (int)(p - x);
			if(q <= z){
				int n = (int)(q - p);
				load(b, i, n);
				return;
			}else{
				load(b, i, bufFrames - i);
				next = b.next;
				prev = null;
			}
		}else if(q <= z){
			int n = (int)(q - x);
			load(b, 0, n);
			prev = b.prev;
			next = null;
		}else{
			load(b, 0, bufFrames);
			prev = b.prev;
			next = b.next;
		}
		// Reload the following contiguous buffers up to q
		Buf r = next;
		while(r != null){
			long v = r.ofs;
			// Stops once a buffer starts at or after q, or when the ring breaks contiguity.
			if(q <= v || v != z){
				break;
			}
			z += bufFrames;
			if(q <= z){
				int n = (int)(q - v);
				load(r, 0, n);
				break;
			}else{
				load(r, 0, bufFrames);
				r = r.next;
			}
		}
		// Reload the preceding contiguous buffers down to p
		r = prev;
		while(r != null){
			long v = r.end;
			// Stops once a buffer ends at or before p, or is not contiguous.
			if(p >= v || v != x){
				break;
			}
			x -= bufFrames;
			if(p >= x){
				int i = (int)(p - x);
				load(r, i, bufFrames - i);
				break;
			}else{
				load(r, 0, bufFrames);
				r = r.prev;
			}
		}
	}

}
