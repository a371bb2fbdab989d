/*
 * Keeps a mutable volume and channel bit mask per fader, leaves the starting volume to subclasses,
 * and offers static helpers that test or print the low channelCount bits of a mask.
 */
package com.peltadex.fader;

public abstract class Fader
{
	public double volume;
	public int mask;

	public Fader()
	{
		super();
	}

	public Fader(final double volume)
	{
		super();
		this.volume = volume;
	}

	public double getVolume()
	{
		return volume;
	}

	public void setVolume(final double volume)
	{
		this.volume = volume;
	}

	public int getMask()
	{
		return mask;
	}

	public void setMask(final int mask)
	{
		this.mask = mask;
	}

	public abstract double getInitVolume();

	public static boolean areAllChannelsMasked(final int mask, final int channelCount)
	{
		// True only when every bit below channelCount is set, e.g. mask 3, count 2 gives ~3 & 3 =
		// 0.
		return ((~mask) & ((1 << channelCount) - 1)) == 0;
	}

	public static String toChannelMaskString(final int mask, final int channelCount)
	{
		final char[] bit = new char[channelCount];
		// Fills from the right, so bit 0 ends up last, e.g. mask 5, count 3 gives "101".
		for (int i = channelCount - 1, m = 1; i >= 0; --i, m <<= 1)
			bit[i] = ((mask & m) != 0) ? '1' : '0';
		return new String(bit);
	}
}
