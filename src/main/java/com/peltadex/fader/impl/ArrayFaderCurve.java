/*
 * Defines a volume curve by evenly spaced samples over inputs 0 to 1, with linear interpolation
 * between neighbours. Samples are either supplied directly or taken from another curve. Clones get
 * their own copy of the array, and equality requires the same samples.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

import java.util.Arrays;

/**
 * The Array based Fader Curve
 */
public class ArrayFaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = -7626197177091053789L;

	private final float[] array;

	/**
	 * Index of the last sample and the number of intervals; an input v maps to position v * num.
	 */
	private final int num;

	/**
	 * Keeps the caller's array itself, so later writes to that array change this curve.
	 */
	public ArrayFaderCurve(final float[] array) {
		super();
		this.array = array;
		num = array.length - 1;
	}

	public ArrayFaderCurve(final FaderCurve curve, final int length) {
		super();
		array = new float[length];
		num = array.length - 1;
		// For length 5, num is 4, so samples are taken at 0, 0.25, 0.5 and 0.75, then at exactly
		// 1. With length 1 the loop is skipped and only the value at 1 is stored.
		if (length > 0) {
			for (int i = 0; i < num; i++) {
				array[i] = curve.getVolume((float) i / num);
			}
			array[num] = curve.getVolume(1f);
		}
	}

	@Override
	protected float getVolumeImpl(final float value) {
		// Example with num 4 and value 0.3: p is 1.2, i is 1 and f is 0.2, giving array[1]*0.8 +
		// array[2]*0.2.
		final float p = value * num;
		final int i = (int) p;
		// The cast truncates toward zero, so i is negative only when p is at most -1. At or beyond
		// the last interval, the final sample is returned.
		if (i < 0) {
			return array[0];
		} else if (i >= num) {
			return array[num];
		}
		final float f = p - i;
		return array[i] * (1f - f) + array[i + 1] * f;
	}

	public int getArrayLength() {
		return array.length;
	}

	/**
	 * Always copies from sample 0. dst must have room for length values starting at index, and
	 * length cannot exceed the array length.
	 */
	public void getArrayValues(final float[] dst, final int index,
	        final int length) {
		System.arraycopy(this.array, 0, dst, index, length);
	}

	@Override
	public String toString() {
		return super.toString() + "[length=" + array.length + "]";
	}

	@Override
	public FaderCurve cloneFaderCurve() throws CloneNotSupportedException {
		return cloneArrayFaderCurve();
	}

	/**
	 * Copies the samples together with the name, cut-in and decay.
	 */
	public ArrayFaderCurve cloneArrayFaderCurve() {
		final float[] arr = new float[array.length];
		System.arraycopy(this.array, 0, arr, 0, array.length);
		final ArrayFaderCurve clone = new ArrayFaderCurve(arr);
		clone.setName(getName());
		clone.setCutIn(getCutIn());
		clone.setDecay(getDecay());
		return clone;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ArrayFaderCurve other = (ArrayFaderCurve) obj;
		if (!Arrays.equals(array, other.array)) {
			return false;
		}
		if (num != other.num) {
			return false;
		}
		return true;
	}
}
