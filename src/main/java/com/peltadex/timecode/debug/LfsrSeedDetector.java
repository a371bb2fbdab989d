/*
 * Scans a recorded bit stream for an LFSR timecode and picks the register value, the seed, at
 * which valid codes begin. A sliding window over the last bits bits is looked up in an LfsrTable
 * built from the definition. A run continues while each window's slot is exactly one more than the
 * previous slot. The first run longer than the given minimum supplies the seed, and its start is
 * then checked backwards against earlier stream bits using the Lfsr reverse step. Progress is
 * printed to standard output.
 */
package com.peltadex.timecode.debug;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.impl.Lfsr;
import com.peltadex.timecode.impl.LfsrTable;

public class LfsrSeedDetector
{
	private BitArray	data;
	private int			bits;

	public LfsrSeedDetector(BitArray data, int bits)
	{
		super();

		this.data = data;
		this.bits = bits;
	}

	protected BitArray getData()
	{
		return data;
	}

	protected void setData(BitArray data)
	{
		this.data = data;
	}

	public int getBits()
	{
		return bits;
	}

	protected void setBits(int bits)
	{
		this.bits = bits;
	}

	public int detectSeed(LfsrTimecodeDefinition def, int minContinuousSlots)
	{
		int result = 0;

		boolean test = false;
		// Catches IllegalArgumentException from building the table and prints it, so that
		// detection continues instead of failing.
		LfsrTable table = new LfsrTable(def, test)
		{
			@Override
			protected void initTimecodeTable() throws IllegalArgumentException
			{
				try
				{
					super.initTimecodeTable();
				}
				catch (IllegalArgumentException e)
				{
					System.out.println("Suppressing timecode wrapping error: " + e);
				}
			}
		};

		int len = data.length();
		// Mask for the top bit of the window; for example, bits 8 gives 0x80.
		int hi = 1 << (bits - 1);

		int taps = def.getTaps();
		int tc = 0;
		int lastCode = 0;
		int lastSlot = -1;

		int continuousSlots = 0;
		int continuousSeed = 0;
		int continuousIndex = -1;

		int maxContinuousSlots = 0;
		int maxContinuousSeed = 0;
		int maxContinuousIndex = -1;

		int firstPossibleSlots = 0;
		int firstPossibleSeed = 0;
		int firstPossibleIndex = -1;

		for (int i = 0; i < len; i++)
		{
			// Each new bit enters at the top and the oldest drops off bit 0. After bits steps, tc
			// therefore holds the last bits samples, with the earliest of them at bit 0.
			tc >>= 1;
			if (data.get(i)) tc |= hi;
			int slot = table.lookup(tc);

			// A run grows only once the window is full and both slots are valid and consecutive.
			// For example, slot 41 followed by 42 extends the run, while 41 followed by 43 or by
			// -1 resets it.
			if (slot == (lastSlot + 1) && slot != -1 && i >= bits && lastSlot != -1)
			{
				if (continuousSlots < 1)
				{
					// At the first step of a run, the seed is the previous window, lastCode, which
					// ended at bit i-1.
					continuousSeed = lastCode;
					continuousIndex = i - 1;
					System.out.println("Testing seed at bit #" + continuousIndex + ": " + continuousSeed
							+ " == 0x" + Integer.toHexString(continuousSeed) + " ==> slot=" + lastSlot);
				}
				continuousSlots++;

				if (continuousSlots > maxContinuousSlots)
				{
					maxContinuousSlots = continuousSlots;
					maxContinuousSeed = continuousSeed;
					maxContinuousIndex = continuousIndex;
				}

				// Only runs strictly longer than minContinuousSlots qualify. The first qualifying
				// run is kept, and it is updated only while that same run keeps growing.
				if (continuousSlots > minContinuousSlots)
				{
					if (firstPossibleIndex < 0)
					{
						System.out.println("Found possible seed at bit #" + continuousIndex
								+ ": " + continuousSeed + " == 0x" + Integer.toHexString(continuousSeed));
					}
					if (firstPossibleIndex < 0 || firstPossibleIndex == continuousIndex)
					{
						firstPossibleIndex = continuousIndex;
						firstPossibleSlots = continuousSlots;
						firstPossibleSeed = continuousSeed;
					}
				}
			}
			else
			{
				continuousSlots = 0;
			}

			lastSlot = slot;
			lastCode = tc;
		}

		if (firstPossibleIndex >= 0) System.out.println("First possible seed at bit #" + firstPossibleIndex
				+ ": " + firstPossibleSeed
				+ " == 0x" + Integer.toHexString(firstPossibleSeed)
				+ " (" + firstPossibleSlots + " continuous slots)");

		if (maxContinuousIndex >= 0) System.out.println("Max.continuous seed at bit #" + maxContinuousIndex
				+ ": " + maxContinuousSeed
				+ " == 0x" + Integer.toHexString(maxContinuousSeed)
				+ " (" + maxContinuousSlots + " continuous slots)");

		if (firstPossibleIndex >= 0)
		{
			result = firstPossibleSeed;

			if (firstPossibleIndex >= bits)
			{
				Lfsr lfsr = new Lfsr(bits, taps);

				System.out.println("Searching backwards to find seed...");
				int prev = firstPossibleSeed;
				StringBuffer debugData = new StringBuffer();
				StringBuffer debugBits = new StringBuffer();
				// Starts at the earliest bit of the seed window and moves to earlier bits,
				// comparing each stream bit with bit 0 of the reversed state. At the first
				// mismatch, result becomes lfsr.fwd applied to that state.
				for (int i = firstPossibleIndex - bits + 1; i >= 0; i--)
				{
					boolean bit = (prev & 1) != 0;
					boolean dat = data.get(i);
					System.out.println("Checking index #" + i + ": dat=" + dat + ", bit=" + bit);
					debugData.append(dat ? "1" : "0");
					debugBits.append(bit ? "1" : "0");
					if (dat != bit)
					{
						System.out.println("Check failed at index #" + i + ": " + dat + " != " + bit);
						result = lfsr.fwd(prev);
						break;
					}
					prev = lfsr.rev(prev);
				}
				System.out.println("debugData: " + debugData);
				System.out.println("debugBits: " + debugBits);
			}

			if (result != 0) System.out.println("Return seed: " + result + " == 0x" + Integer.toHexString(result) + " ("
					+ Integer.toBinaryString(result) + ")");
		}

		// Stays 0 when no run exceeded the minimum.
		return result;
	}
}
