package com.peltadex.scratch.impl;

import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;
import com.peltadex.scratch.TimecodeScratchModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timecode scratching model with cubic interpolation.
 */
public class CubicTimecodeScratchModel
implements TimecodeScratchModel {

	private final static Logger log =
		Logger.getLogger(CubicTimecodeScratchModel.class.getName());
	
	public final static int MIN_BUFFER_COUNT = 5;
	
	public final static int DEFAULT_BUFFER_COUNT = 7;

	public final static int MIN_BUFFER_FRAMES = 16;

	/**
	 * Loader for scratching buffers.
	 */
	protected final Loader loader;

	/**
	 * Loader work.
	 */
	protected final Work loaderWork;
	
	/**
	 * Buffer count.
	 */
	protected final int bufCount;
	
	/**
	 * Buffer frame count.
	 */
	protected final int bufFrames;

	/**
	 * Half buffer count.
	 */
	protected final int halfCount;

	/**
	 * Half buffer frame count.
	 */
	protected final int halfFrames;
	
	/**
	 * First buffer.
	 */
	protected Buf frst;
	
	/**
	 * Last buffer.
	 */
	protected Buf last;
	
	/**
	 * Buffer switching warm up counter.
	 */
	protected int bsw;
	
	/**
	 * Sample model to source timecode data from.
	 */
	protected final SampleModel tm;
	
	/**
	 * Sample data rate in hertz.
	 */
	protected final float rate;

	/**
	 * Current buffer.
	 */
	protected Buf buf;
	
	/**
	 * Current buffer's array.
	 */
	protected double[] arr;
	
	/**
	 * Current buffer's offset.
	 */
	protected long ofs;

	/**
	 * Scratching buffer.
	 */
	protected static class Buf {
		
		/**
		 * Buffer array.
		 */
		protected final double[] arr;

		/**
		 * Buffer has been loaded.
		 */
		protected boolean dirty;

		/**
		 * Buffer is ready to be used.
		 */
		protected volatile boolean ready;
		
		/**
		 * Buffer offset.
		 */
		protected volatile long ofs;
		
		/**
		 * Buffer end offset.
		 */
		protected volatile long end;
		
		/**
		 * Previous buffer.
		 */
		protected Buf prev;

		/**
		 * Next buffer.
		 */
		protected Buf next;
		
		/**
		 * Creates a new buffer using given array.
		 */
		public Buf(final double[] arr) {
			this.arr = arr;
		}

		/**
		 * Returns the string representation of this object.
		 */
		public String toString() {
			return super.toString() + "[" + "ofs=" + ofs + ", end=" + end + "]";
		}
		
	}
	
	/**
	 * Buffer loader interface.
	 */
	protected abstract class Loader {
		
		/**
		 * Called when a buffer switch occurs.
		 */
		protected abstract void switched(final Buf buf);
		
		/**
		 * Called when a needle skip occurs.
		 */
		protected abstract Buf skipped(final double p);
		
		/**
		 * Called when this loader should stop.
		 */
		protected abstract void stop();

	}

	/**
	 * Synchronous buffer loader implementation.
	 * 
	 * <p>
	 * <b>IMPORTANT:</b> This is not a general purpose implementation. It is
	 * meant to be used in batch environments where elapsed time has no meaning.
	 * </p>
	 */
	protected class SyncLoader
	extends Loader {

		/**
		 * Creates a new synchronous buffer loader.
		 */
		protected SyncLoader() {
			super();
		}
		
		/**
		 * Called when a buffer switch occurs.
		 */
		protected void switched(final Buf buf) {
			// Loading happens on the calling thread, so get() blocks on I/O. IOException is
			// rethrown unchecked because get() declares none.
			try {
				load(buf);
			} catch (final IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Called when a needle skip occurs.
		 */
		protected Buf skipped(final double p) {
			try {
				Buf b = find(p);
				if (b == null) {
					// Load all buffers from midpoint
					long o = (long) p - halfFrames;
					// No buffer holds p, so the whole ring is rebuilt contiguously. The current
					// buffer starts halfFrames before p, then buffers are laid out forward up to
					// last and backward down to frst.
					long z = o + bufFrames;
					Buf u = b = buf;
					b.ofs = o;
					b.end = z;
					load(b);					
					b = buf;
					while (b != last) {
						b = b.next;
						b.ofs = z;
						z += bufFrames;
						b.end = z;
						load(b);
					}
					b = buf;
					while (b != frst) {
						b = b.prev;
						b.end = o;
						o -= bufFrames;
						b.ofs = o;
						load(b);
					}
					b = u;
				} else {
					// Load buffers after the found buffer index
					long o = b.ofs;
					long z = b.end;
					Buf u = b;
					// This re-centres the ring on b. The halfCount buffers after it are made
					// contiguous, loading only those whose ofs does not already follow on, and the
					// buffer after them becomes frst. With bufCount 7 that gives 3 buffers ahead
					// and 3 behind.
					for (int i = 0; i < halfCount; i++) {
						u = u.next;
						if (u.ofs == z)
							z = u.end;
						else {
							u.ofs = z;
							z += bufFrames;
							u.end = z;
							load(u);
						}	
					}
					last = u;
					frst = u.next;					
					// Load buffers before the found buffer index
					u = b;
					while (u != frst) {
						u = u.prev;
						if (u.end == o)
							o = u.ofs;
						else {
							u.end = o;
							o -= bufFrames;
							u.ofs = o;
							load(u);
						}	
					}
				}
				return b;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Called when this loader should stop.
		 */
		protected void stop() {
			// Do nothing
		}

		/**
		 * Finds the buffer that contains the sample at given position.
		 */
		protected Buf find(final double p) {
			// The search walks from the current buffer towards frst or last only. It returns null
			// when p lies outside the ring or in a gap between buffers.
			Buf b = buf;
			if (p < b.ofs) {
				if (b != frst) {
					b = b.prev;
					while (p < b.ofs && b != frst)
						b = b.prev;
					return p >= b.ofs && p < b.end ? b : null;
				} else
					return null;
			} else
			if (p >= b.end) {
				if (b != last) {
					b = b.next;
					while (p >= b.end && b != last)
						b = b.next;
					return p < b.end && p >= b.ofs ? b : null;
				} else
					return null;
			} else
				return b;
		}
		
	}

	/**
	 * Asynchronous buffer loader implementation.
	 */
	protected class AsyncLoader
	extends Loader
	implements Runnable {

		/**
		 * Asynchronous loader sleep millis.
		 */
		private final int sleepMillis;

		/**
		 * Main loop switch.
		 */
		private volatile boolean loop;
		
		/**
		 * Buffer to optimize.
		 */
		private volatile Buf osb;
		
		/**
		 * Buffer switch counter.
		 */
		private volatile int swc;
		
		/**
		 * Needle skip counter.
		 */
		private volatile int skc;
		
		/**
		 * Creates a new asynchronous buffer loader.
		 */
		public AsyncLoader(final int sleepMillis) {
			super();
			this.sleepMillis = sleepMillis;
			loop = true;
			swc = 0;
			skc = 0;
		}
		
		/**
		 * Called when a buffer switch occurs.
		 */
		protected void switched(final Buf buf) {
			// ready is cleared here on the audio thread, and the loader thread reloads any buffer
			// that is not ready. Only the first switch since the last pass is kept as osb.
			buf.ready = false;
			if (osb == null)
				osb = buf;
			swc++;
		}
		
		/**
		 * Called when a needle skip occurs.
		 */
		protected Buf skipped(final double p) {
			// This only repositions the current buffer and returns it unloaded; the loader thread
			// realigns and loads the rest. Both counters are bumped so the loop wakes and sees the
			// skip.
			final long o = (long) p - halfFrames;
			final long z = o + bufFrames;
			final Buf b = buf;
			b.ready = false;
			b.ofs = o;
			b.end = z;
			synchronized (this) {
				osb = b;
				skc++;
				swc++;
			}
			return b;
		}
		
		/**
		 * Called when this loader should stop.
		 */
		protected void stop() {
			// This clears the loop flag and waits for the loader thread to finish its current
			// pass.
			loop = false;
			final Work work = loaderWork;
			if (work != null) {
				try {
					work.join();
				} catch (InterruptedException e) {
					log.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		/**
		 * Implements the file buffer load loop.
		 */
		public void run() {
			final int sm = sleepMillis;
			if (log.isLoggable(Level.FINE))
				log.fine(
					"AsyncLoader started: " + this + " (sleepMillis=" + sleepMillis + ")");
			try {
				int swo = 0; // Switch counter offset
				int sko = 0; // Skip counter offset
				Buf b, c, d;
				long o, z;
				mainLoop:
				while (loop) {
					// swc changes on every switch or skip from the audio thread. After each load
					// the loop compares it again and restarts, so the newest position is served
					// first.
					if (swo != swc) {
						swo = swc;
						// Prior buffers (optimize buffers close to OSB)
						final int skn;
						synchronized (this) {
							b = osb;
							osb = null;
							skn = skc;
						}
						if (b != null) {
							if (sko == skn) {
								// ready is set before loading so that a switched() call arriving
								// during the load clears it again, and the buffer gets reloaded.
								if (!b.ready) {
									b.ready = true;
									load(b);
									if (swo != swc)
										continue mainLoop;
								}
							} else {
								// Optimize forward and reverse from needle skip
								sko = skn;
								// After a skip, every other buffer is re-addressed around b,
								// forward up to last and backward down to frst, and marked for
								// reload.
								o = b.ofs;
								z = b.end;
								c = b;
								d = last;
								while (c != d) {
									c = c.next;
									c.ofs = z;
									z += bufFrames;
									c.end = z;
									c.ready = false;
								}
								c = b;
								d = d.next;
								while (c != d) {
									c = c.prev;
									c.end = o;
									o -= bufFrames;
									c.ofs = o;
									c.ready = false;
								}
								if (!b.ready) {
									b.ready = true;
									load(b);
									if (swo != swc)
										continue mainLoop;
								}
							}
						}
						// Current buffer
						b = buf;
						if (b != null) {
							if (!b.ready) {
								b.ready = true;
								load(b);
								if (swo != swc)
									continue mainLoop;
							}
							// Future buffers
							c = b.next;
							while (c != b) {
								if (!c.ready) {
									c.ready = true;
									load(c);
									if (swo != swc)
										break;
								}
								c = c.next;
							}
						}
					} else
						Thread.sleep(sm);
				}
			} catch (Throwable t) {
				// Any failure ends the loader thread, and the buffers then stay as they are.
				log.log(Level.SEVERE, t.getMessage(), t);
			} finally {
				if (log.isLoggable(Level.FINE))
					log.fine("AsyncLoader stopped: " + this);
			}
		}
		
	}

	/**
	 * Not supported; always throws an <code>UnsupportedOperationException</code>.
	 */
	public void reload(final long q, final long r) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Creates a new cubic timecode scratch model.
	 * 
	 * @param tm The sample model to source timecode data from.
	 */
	public CubicTimecodeScratchModel(
		final SampleModel tm,
		final double pos,
		final int bufFrames,
		final int bufCount,
		final ThreadPool loaderThreadPool,
		final boolean batchMode,
		final int asyncSleepMillis)
	throws IOException, InterruptedException {

		if (bufFrames < MIN_BUFFER_FRAMES)
			throw new IllegalArgumentException(
				"Invalid scratch buffer size: " +
					bufFrames + " < " + MIN_BUFFER_FRAMES + " frames");

		if (bufCount < MIN_BUFFER_COUNT)
			throw new IllegalArgumentException(
				"Invalid number of scratch buffers: " + bufCount + " < " + MIN_BUFFER_COUNT);
		
		if (Double.isNaN(pos))
			throw new IllegalArgumentException("Invalid start frame position: " + pos);
		
		this.bufCount = bufCount;
		this.bufFrames = bufFrames;
		this.halfCount = bufCount / 2;
		this.halfFrames = bufFrames / 2;

		this.tm = tm;
		this.rate = tm.getFrameRate();
		
		// Load prediction buffers
		final int bl = bufFrames + 4; // Extra samples for the cubic interpolation
		final int bs = bufFrames;
		// This centres the ring on pos. With bufCount 7, bufFrames 1024 and pos 10000, o starts at
		// 6416 and the fourth buffer, [9488, 10512), becomes the current one.
		long o = (long) (pos - (bufCount * bufFrames / 2));
		Buf b, f = null, l = null, bf = null;
		for (int i = 0; i < bufCount; i++) {
			b = new Buf(new double[bl]);
			b.ofs = o;
			o += bs;
			b.end = o;
			// bf is the first buffer that ends past pos, which is the one holding it.
			if (bf == null && o > pos) bf = b;
			if (f == null) f = b;
			if (l != null) l.next = b;
			b.prev = l;
			l = b;
		}
		l.next = f;
		f.prev = l;
		// Loading buffer
		frst = f;
		last = l;
		buf = bf;
		// The whole ring is loaded on the constructing thread before any loader exists. Each
		// buffer is marked ready so the async loader does not load it again.
		bf.ready = true;
		load(bf);
		for (Buf c = bf.next; c != bf; c = c.next) {
			c.ready = true;
			load(c);
		}

		if (batchMode) {
			final SyncLoader syn = new SyncLoader();
			loader = syn;
			loaderWork = null;
		} else {
			final AsyncLoader asy = new AsyncLoader(asyncSleepMillis);
			loader = asy;
			// loaderWork is assigned only after the thread has started; AsyncLoader.stop()
			// tolerates it being null.
			loaderWork = loaderThreadPool.start(asy);
		}

		// Update local attributes for access speed
		this.arr = buf.arr;
		this.ofs = buf.ofs;
		
	}
	
	/**
	 * Returns the scratch model frame rate.
	 * 
	 * @return The scratch model frame rate in hertz.
	 */
	public float getFrameRate() {
		return rate;
	}
	
	/**
	 * Closes this model.
	 */
	public void close()
	throws IOException {
		loader.stop();
		arr = null;
		buf = null;
		frst = null;
		last = null;
	}

	/**
	 * Returns an interpolated sample.
	 *
	 * @param p Position pointer in fractional sample units.
	 * @return The interpolated value.
	 */
	public double get(double p) {
		// Find sample buffer and offset. From here on p is the position of the first of the four
		// taps (one sample before the asked position), as in CubicAudioScratchModel.get, so that
		// the buffer tests and the offset after a switch or skip agree.
		p -= 1.0;
		double x = p - ofs;
		// x is measured from the sample before p, so arr[i + 1] holds the sample at floor(p), and
		// the interpolation reads arr[i] through arr[i + 3]; keeping x below bufFrames keeps i + 3
		// inside the bufFrames + 4 array.
		if (x >= bufFrames) {
			Buf b = buf.next;
			if (b.end > p && b.ofs <= p) {
				// bsw is a hysteresis counter in -1..1. The ring only rotates on the second net
				// crossing in the same direction, so a needle wobbling across one boundary keeps
				// using buffers that are already loaded.
				if (bsw < 1) bsw++;
				else {
					// The oldest buffer is recycled as the new last one, placed directly after the
					// previous last, and handed to the loader. This keeps frst..last contiguous.
					final Buf r = frst;
					r.ofs = last.end;
					r.end = r.ofs + bufFrames;
					frst = r.next;
					last = r;
					loader.switched(r);
				}
			} else
				b = loader.skipped(p);
			arr = (buf = b).arr;
			ofs = b.ofs;
			x = p - ofs;
		} else
		if (x < 0.0) {
			Buf b = buf.prev;
			if (b.ofs <= p && b.end > p) {
				if (bsw > -1) bsw--;
				else {
					// This mirrors the forward case: the last buffer is moved in front of frst.
					final Buf r = last;
					r.end = frst.ofs;
					r.ofs = r.end - bufFrames;
					last = r.prev;
					frst = r;
					loader.switched(r);
				}
			} else
				b = loader.skipped(p);
			arr = (buf = b).arr;
			ofs = b.ofs;
			x = p - ofs;
		}
		// Cubic interpolation part
		final int i = (int) x; // Sample scalar
		final double f = x - i; // Sample fraction
		final double f2 = f * f;
		final double s0 = arr[i];
		final double s1 = arr[i + 1];
		final double s2 = arr[i + 2];
		final double s3 = arr[i + 3];
		// These coefficients make the curve pass through s1 at f = 0 and through s2 at f = 1,
		// where the sum is (s0 - s1) + (s2 - s0) + s1 = s2. With s0..s3 = 0, 1, 3, 4 and f = 0.5:
		// a = 2, b = -3, c = 3, and 0.25 - 0.75 + 1.5 + 1 = 2.
		final double a = s3 - s2 - s0 + s1;
		final double b = s0 - s1 - a;
		final double c = s2 - s0;
		return a * f * f2 + b * f2 + c * f + s1;
	}

	/**
	 * Loads a buffer.
	 * 
	 * @param b The scratch buffer to load.
	 */
	protected void load(final Buf b)
	throws IOException {
		final double[] a = b.arr;
		int num = a.length;
		int idx = 0;
		long pos = b.ofs;
		// A buffer may cover positions before sample 0 or past the model's end, and those parts
		// are zero-filled. With ofs -10 and a 1028-sample array, the first 10 entries are zeroed
		// and 1018 samples are read from position 0.
		if (pos < 0) {
			if (pos > -num) {
				// Position is negative but still loadable; fragment
				idx = (int) -pos;
				// dirty means the array may hold earlier data. A never-loaded array is still all
				// zero, so clearing it is skipped.
				if (b.dirty)
					Arrays.fill(a, 0, idx, 0);
				pos = 0;
				num -= idx;
			} else {
				// Position is negative and out of the buffer; smoke it
				if (b.dirty) {
					Arrays.fill(a, 0);
					b.dirty = false;
				}
				return;
			}
		}
		final long len = tm.getSamples();
		if (pos + num > len) {
			if (pos < len) {
				// Position is still before the sound model end; fragment
				num = (int) (len - pos);
				if (b.dirty)
					Arrays.fill(a, num, a.length, 0);
			} else {
				// Position is beyond the sound model end; smoke it
				if (b.dirty) {
					Arrays.fill(a, 0);
					b.dirty = false;
				}
				return;
			}
		}
		b.dirty = true;
		tm.get(pos, a, idx, num);
	}

}
