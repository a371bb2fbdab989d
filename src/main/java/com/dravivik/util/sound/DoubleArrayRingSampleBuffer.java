/*
 * Presents a caller-supplied double array as a fixed-size circular sample store. Each logical
 * index i maps to the physical slot (offset + i) % samples, where samples comes from the
 * superclass. Range operations split a request that runs past the array's end into a tail piece
 * and a piece starting at slot 0, so one call wraps at most once. skip and ofs(int) move where
 * logical index 0 falls without moving any data. Conversions to and from float happen element by
 * element.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class DoubleArrayRingSampleBuffer extends AbstractSampleBuffer implements RingSampleBuffer {

	/**
	 * The array is stored by reference and logical index 0 starts at slot 0. Because every index
	 * is reduced modulo samples rather than arr.length, only slots 0 to samples-1 are ever
	 * addressed.
	 */
	public DoubleArrayRingSampleBuffer(int channels, int samples, float frameRate, double[] arr) {
		super(channels, samples, frameRate);
		this.arr = arr;
	}
	
	/**
	 * ofs is stored as given, and each access applies the modulo afterwards, so with samples = 8
	 * an ofs of 10 behaves like 2.
	 */
	public DoubleArrayRingSampleBuffer(int channels, int samples, float frameRate, double[] arr, int ofs) {
		this(channels, samples, frameRate, arr);
		this.offset = ofs;
	}
	
	/**
	 * Returns the live backing array in physical order, so arr[0] is logical sample 0 only when
	 * ofs() is 0. A logical index i lives at (ofs() + i) % samples.
	 */
	public final double[] array() {
		return this.arr;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public double getDouble(int i) {
		// Example: samples = 8, offset = 6 and i = 3 give slot (6 + 3) % 8 = 1, so reads past the
		// physical end continue from the array start.
		return this.arr[(this.offset + i) % this.samples];
	}

	@Override
	public float getFloat(int i) {
		return (float)this.arr[(this.offset + i) % this.samples];
	}

	@Override
	public void set(int i, double v) {
		this.arr[(this.offset + i) % this.samples] = v;
	}

	@Override
	public void set(int i, float v) {
		this.arr[(this.offset + i) % this.samples] = v;
	}
	
	@Override
	public void add(int i, double v) {
		this.arr[(this.offset + i) % this.samples] += v;
	}

	@Override
	public void add(int i, float v) {
		this.arr[(this.offset + i) % this.samples] += v;
	}

	@Override
	public void clear(int i, int len) {
		// After mapping, the range either fits before the end or is split. With samples = 8,
		// mapped start 6 and len = 4, slots 6 to 7 are zeroed, then slots 0 to 1, since 6 + 4 - 8
		// = 2 is the exclusive end.
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) Arrays.fill(this.arr, i, i + len, 0.0);
		else {
			Arrays.fill(this.arr, i, this.samples, 0.0);
			Arrays.fill(this.arr, 0, i + len - this.samples, 0.0);
		}
	}
	
	@Override
	public void fill(int i, int len, double v) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) Arrays.fill(this.arr, i, i + len, v);
		else {
			Arrays.fill(this.arr, i, this.samples, v);
			Arrays.fill(this.arr, 0, i + len - this.samples, v);
		}
	}
	
	@Override
	public void fill(int i, int len, float v) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) Arrays.fill(this.arr, i, i + len, v);
		else {
			Arrays.fill(this.arr, i, this.samples, v);
			Arrays.fill(this.arr, 0, i + len - this.samples, v);
		}
	}

	@Override
	public void get(int i, double[] dst, int off, int len) {
		i = (this.offset + i) % this.samples;
		// n is the number of samples left before the physical end. The remaining len - n samples
		// come from slot 0 onward and land right after them in dst, so dst receives the samples in
		// logical order.
		if(i + len <= this.samples) System.arraycopy(this.arr, i, dst, off, len);
		else {
			int n = this.samples - i;
			System.arraycopy(this.arr, i, dst, off, n);
			System.arraycopy(this.arr, 0, dst, off + n, len - n);
		}
	}

	@Override
	public void set(int i, double[] src, int off, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) System.arraycopy(src, off, this.arr, i, len);
		else {
			int n = this.samples - i;
			System.arraycopy(src, off, this.arr, i, n);
			System.arraycopy(src, off + n, this.arr, 0, len - n);
		}
	}
	
	@Override
	public void get(int i, DoubleBuffer dst, int len) {
		i = (this.offset + i) % this.samples;
		// Relative bulk puts advance dst's position, so the second put appends directly after the
		// first piece.
		if(i + len <= this.samples) dst.put(this.arr, i, len);
		else {
			int n = this.samples - i;
			dst.put(this.arr, i, n);
			dst.put(this.arr, 0, len - n);
		}
	}

	@Override
	public void set(int i, DoubleBuffer src, int len) {
		i = (this.offset + i) % this.samples;
		// Each relative get advances src's position, so the piece written from slot 0 takes the
		// values that follow those used for the tail.
		if(i + len <= this.samples) src.get(this.arr, i, len);
		else {
			int n = this.samples - i;
			src.get(this.arr, i, n);
			src.get(this.arr, 0, len - n);
		}
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		// The source writes straight into this ring's backing array through its own bulk get. When
		// the range wraps, source indices off to off+n-1 fill the tail and off+n onward fill from
		// slot 0.
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			src.get(off, this.arr, i, len);
		} else {
			int n = this.samples - i;
			src.get(off, this.arr, i, n);
			src.get(off + n, this.arr, 0, len - n);
		}
	}
	
	@Override
	public void get(int i, float[] dst, int off, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) dst[off++] = (float)this.arr[i++];
		} else {
			// Here n counts the samples taken from slot 0 after the tail loop. off keeps
			// incrementing across both loops, so dst is filled contiguously in logical order.
			int n = i + len - this.samples;
			while(i < this.samples) dst[off++] = (float)this.arr[i++];
			i = 0;
			while(i < n) dst[off++] = (float)this.arr[i++];
		}
	}
	
	@Override
	public void set(int i, float[] src, int off, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] = (double)src[off++];
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] = (double)src[off++];
			i = 0;
			while(i < n) this.arr[i++] = (double)src[off++];
		}
	}
	
	@Override
	public void get(int i, FloatBuffer dst, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) dst.put((float)this.arr[i++]);
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) dst.put((float)this.arr[i++]);
			i = 0;
			while(i < n) dst.put((float)this.arr[i++]);
		}
	}

	@Override
	public void set(int i, FloatBuffer src, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] = (double)src.get();
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] = (double)src.get();
			i = 0;
			while(i < n) this.arr[i++] = (double)src.get();
		}
	}

	@Override
	public void add(int i, double[] src, int off, int len) {
		// Adds src onto the existing samples instead of replacing them, using the same two-loop
		// split as the float copies.
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] += src[off++];
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] += src[off++];
			i = 0;
			while(i < n) this.arr[i++] += src[off++];
		}
	}

	@Override
	public void add(int i, float[] src, int off, int len) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] += (double)src[off++];
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] += (double)src[off++];
			i = 0;
			while(i < n) this.arr[i++] += (double)src[off++];
		}
	}
	
	@Override
	public void multiply(int i, int len, double v) {
		// Scales each sample of the logical range in place, with the same wrap split as the other
		// range operations.
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] *= v;
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] *= v;
			i = 0;
			while(i < n) this.arr[i++] *= v;
		}
	}
	
	@Override
	public void multiply(int i, int len, float v) {
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			while(i < z) this.arr[i++] *= v;
		} else {
			int n = i + len - this.samples;
			while(i < this.samples) this.arr[i++] *= v;
			i = 0;
			while(i < n) this.arr[i++] *= v;
		}
	}

	@Override
	public double minDouble(int i, int len) {
		// A zero or negative length has no minimum, so NaN is returned before any index is mapped.
		if(len < 1) return Double.NaN;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			// The first sample seeds the result and is consumed before the loop compares the rest.
			double r = this.arr[i++];
			while(i < z) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			return r;
		} else {
			int n = i + len - this.samples;
			// Consuming the seed can move i to samples when the range starts at the last slot; the
			// tail loop then runs zero times and only the loop from slot 0 remains.
			double r = this.arr[i++];
			while(i < this.samples) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			i = 0;
			while(i < n) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			return r;
		}
	}
		
	@Override
	public double maxDouble(int i, int len) {
		if(len < 1) return Double.NaN;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			double r = this.arr[i++];
			while(i < z) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			return r;
		} else {
			int n = i + len - this.samples;
			double r = this.arr[i++];
			while(i < this.samples) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			i = 0;
			while(i < n) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			return r;
		}
	}
	
	@Override
	public float minFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			// Comparisons stay in double precision, and the result is narrowed to float only once
			// on return.
			double r = this.arr[i++];
			while(i < z) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			return (float)r;
		} else {
			int n = i + len - this.samples;
			double r = this.arr[i++];
			while(i < this.samples) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			i = 0;
			while(i < n) { if(this.arr[i] < r) r = this.arr[i]; i++; }
			return (float)r;
		}
	}
		
	@Override
	public float maxFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			double r = this.arr[i++];
			while(i < z) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			return (float)r;
		} else {
			int n = i + len - this.samples;
			double r = this.arr[i++];
			while(i < this.samples) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			i = 0;
			while(i < n) { if(this.arr[i] > r) r = this.arr[i]; i++; }
			return (float)r;
		}
	}
	
	@Override
	public double peakDouble(int i, int len) {
		if(len < 1) return Double.NaN;
		double min, max, v;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			// One pass tracks both extremes. A value above max cannot also be below min, because
			// min never exceeds the seed, so the else-if loses nothing.
			min = max = this.arr[i++];
			while(i < z) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
		} else {
			int n = i + len - this.samples;
			min = max = this.arr[i++];
			while(i < this.samples) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
			i = 0;
			while(i < n) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
		}
		// Returns the signed extreme with the larger magnitude, and max wins a tie. With min =
		// -0.7 and max = 0.5 it returns -0.7; with min = -0.5 and max = 0.5 it returns 0.5.
		if(Math.abs(min) > max) return min;
		return max;
	}
	
	@Override
	public float peakFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		double min, max, v;
		i = (this.offset + i) % this.samples;
		if(i + len <= this.samples) {
			int z = i + len;
			min = max = this.arr[i++];
			while(i < z) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
		} else {
			int n = i + len - this.samples;
			min = max = this.arr[i++];
			while(i < this.samples) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
			i = 0;
			while(i < n) {
				v = this.arr[i];
				if(v > max) max = v;
				else if(v < min) min = v;
				i++;
			}
		}
		if(Math.abs(min) > max) return (float)min;
		return (float)max;
	}

	@Override
	public int ofs() {
		return this.offset;
	}

	@Override
	public void ofs(int ofs) {
		// Moves logical index 0 to physical slot ofs without touching the data and without
		// reducing ofs modulo samples.
		this.offset = ofs;
	}

	@Override
	public void skip(int len) {
		// Advances the start so the sample at logical index len becomes logical index 0. The
		// modulo keeps offset below samples: offset 6, samples 8 and len 5 give 3.
		this.offset = (this.offset + len) % this.samples;
	}
	
	/**
	 * Shared with whoever passed it to the constructor; only slots below samples are addressed.
	 */
	private final double[] arr;
	/**
	 * Physical slot of logical index 0, added to every index before the modulo.
	 */
	private int offset;
}
