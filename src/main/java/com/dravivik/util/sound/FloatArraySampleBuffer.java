/*
 * Keeps samples in a plain float array and uses each method's index directly as the array index.
 * Doubles are narrowed to float on write and widened on read. Bulk float transfers use
 * System.arraycopy or NIO bulk calls, while double transfers loop element by element. Range
 * queries such as min, max and peak scan len entries from i and return NaN when len is below 1.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class FloatArraySampleBuffer extends AbstractSampleBuffer {
	
	protected final float[] arr;

	public FloatArraySampleBuffer(int channels, int samples, float frameRate, float[] arr) {
		super(channels, samples, frameRate);
		// The array is kept as given, not copied, so array() and the caller share it; its length
		// is not checked against channels or samples.
		this.arr = arr;
	}

	public final float[] array() {
		return arr;
	}

	@Override public boolean isReadOnly() {
		return false;
	}

	@Override public double getDouble(int i) {
		return arr[i];
	}

	@Override public float getFloat(int i) {
		return arr[i];
	}

	@Override public void set(int i, double v) {
		// Narrowing cast: precision is lost and values beyond float range become infinity.
		arr[i] = (float) v;
	}
	
	@Override public void set(int i, float v) {
		arr[i] = v;
	}

	@Override public void get(int i, float[] dst, int off, int len) {
		System.arraycopy(arr, i, dst, off, len);
	}

	@Override public void set(int i, float[] src, int off, int len) {
		System.arraycopy(src, off, arr, i, len);
	}

	@Override public void get(int i, FloatBuffer dst, int len) {
		dst.put(arr, i, len);
	}

	@Override public void set(int i, FloatBuffer src, int len) {
		src.get(arr, i, len);
	}

	@Override public void get(int i, double[] dst, int off, int len) {
		// z is the exclusive end; i and off advance together, with each float widened to double.
		int z = i+len;
		while (i < z) {
			dst[off++] = arr[i++];
		}
	}

	@Override public void set(int i, double[] src, int off, int len) {
		int z = i+len;
		while (i < z) {
			arr[i++] = (float) src[off++];
		}
	}

	@Override public void get(int i, DoubleBuffer dst, int len) {
		int z = i+len;
		while (i < z) {
			dst.put((double) arr[i++]);
		}
	}

	@Override public void set(int i, DoubleBuffer src, int len) {
		int z = i+len;
		while (i < z) {
			// Reads len values from src's position onward, advancing it.
			arr[i++] = (float) src.get();
		}
	}

	@Override public void set(int i, SampleBuffer src, int off, int len) {
		// The source copies into this array, so any conversion is done by the source's get.
		src.get(off, arr, i, len);
	}

	@Override public void add(int i, double v) {
		// The sum is formed in double and then narrowed back to float.
		arr[i] += v;
	}
	
	@Override public void add(int i, float v) {
		arr[i] += v;
	}


	@Override public void add(int i, double[] src, int off, int len) {
		int z = i+len;
		while (i < z) {
			arr[i++] += src[off++];
		}
	}

	@Override public void add(int i, float[] src, int off, int len) {
		int z = i+len;
		while (i < z) {
			arr[i++] += src[off++];
		}
	}

	@Override public void clear(int i, int len) {
		// Zeros indices i to i+len-1; a negative len makes Arrays.fill throw.
		Arrays.fill(arr,i,i+len,0f);
	}

	@Override public void fill(int i, int len, double v) {
		Arrays.fill(arr,i,i+len,(float)v);
	}

	@Override public void fill(int i, int len, float v) {
		Arrays.fill(arr,i,i+len,v);
	}

	@Override public void multiply(int i, int len, double v) {
		int z = i+len;
		while (i < z) {
			arr[i++] *= v;
		}
	}

	@Override public void multiply(int i, int len, float v) {
		int z = i+len;
		while (i < z) {
			arr[i++] *= v;
		}
	}

	@Override public double minDouble(int i, int len) {
		// An empty or negative range yields NaN rather than throwing.
		if (len < 1) return Double.NaN;

		int z = i+len;
		// Seeds the result with the first element and steps past it, so the loop compares the
		// remaining len-1.
		float r = arr[i++];

		while (i < z) {
			if (arr[i] < r) r = arr[i];
			i++;
		}
		return r;
	}

	@Override public float minFloat(int i, int len) {
		if (len < 1) return Float.NaN;

		int z = i+len;
		float r = arr[i++];

		while (i < z) {
			if (arr[i] < r) r = arr[i];
			i++;
		}
		return r;
	}

	@Override public double maxDouble(int i, int len) {
		if (len < 1) return Double.NaN;

		int z = i+len;
		// The scan runs in float; the result widens to double only on return.
		float r = arr[i++];

		while (i < z) {
			if (arr[i] > r) r = arr[i];
			i++;
		}
		return r;
	}

	@Override public float maxFloat(int i, int len) {
		if (len < 1) return Float.NaN;

		int z = i+len;
		float r = arr[i++];

		while (i < z) {
			if (arr[i] > r) r = arr[i];
			i++;
		}
		return r;
	}

	@Override public double peakDouble(int i, int len) {
		if (len < 1) return Double.NaN;

		int z = i+len;
		float min    = arr[i++];
		float max    = min;

		while (i < z) {
			float v = arr[i];
			// else-if is enough: a value above max cannot also be below min, since min never
			// exceeds max.
			if (v > max) {
				max = v;
			} else if (v < min) {
				min = v;
			}
			i++;
		}
		// Returns the signed extreme with the larger magnitude, ties going to max; e.g. -0.8 and
		// 0.5 give -0.8, while -0.5 and 0.5 give 0.5.
		return Math.abs(min) > max ? min : max;
	}

	@Override public float peakFloat(int i, int len) {
		if (len < 1) return Float.NaN;

		int z = i+len;
		float min    = arr[i++];
		float max    = min;

		while (i < z) {
			float v = arr[i];
			if (v > max) {
				max = v;
			} else if (v < min) {
				min = v;
			}
			i++;
		}
		return Math.abs(min) > max ? min : max;
	}

}
