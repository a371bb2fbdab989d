/*
 * Converts between integer sample-type and frame-type codes and their display labels: the format
 * methods turn a code into a label, the parse methods turn a label or a plain number back into a
 * code, and getSampleTypes and getFrameTypes list the codes to offer. Sample codes 1 to 5 map to
 * 16-, 24- and 32-bit signed and 32- and 64-bit float, and frame codes 1 and 2 map to mono and
 * stereo.
 */
package com.peltadex.waxlab.view;

public class WaxLabViewUtil
{
	protected static final String SAMPLE_TYPE_SIGNED_16 = "16 bit (signed)";
	protected static final String SAMPLE_TYPE_SIGNED_24 = "24 bit (signed)";
	protected static final String SAMPLE_TYPE_SIGNED_32 = "32 bit (signed)";
	protected static final String SAMPLE_TYPE_FLOAT_32 = "32 bit (float)";
	protected static final String SAMPLE_TYPE_FLOAT_64 = "64 bit (float)";

	private static final String FRAME_TYPE_MONO = "Mono";
	private static final String FRAME_TYPE_STEREO = "Stereo";

	private WaxLabViewUtil()
	{

	}

	public static int[] getSampleTypes()
	{
		return new int[] { 
				1, 
				2, 
				3, 
				4, 
				5, 
				};
	}

	/**
	 * Codes 3 and 4 both give 32, since they differ only in being signed or float; unknown codes
	 * give -1.
	 */
	public static int getSampleTypeBitDepth(int sampleType)
	{
		switch (sampleType)
		{
			case 1:
				return 16;
			case 2:
				return 24;
			case 3:
				return 32;
			case 4:
				return 32;
			case 5:
				return 64;
		}
		return -1;
	}

	/**
	 * Unknown codes fall back to their decimal string, which parseSampleType reads back as the
	 * same number, so any code survives a format-then-parse round trip.
	 */
	public static String formatSampleType(int sampleType)
	{
		switch (sampleType)
		{
			case 1:
				return SAMPLE_TYPE_SIGNED_16;
			case 2:
				return SAMPLE_TYPE_SIGNED_24;
			case 3:
				return SAMPLE_TYPE_SIGNED_32;
			case 4:
				return SAMPLE_TYPE_FLOAT_32;
			case 5:
				return SAMPLE_TYPE_FLOAT_64;
		}
		return String.valueOf(sampleType);
	}

	/**
	 * Null or empty text gives -1. Otherwise the trimmed text is matched against the labels first,
	 * then read as a decimal number: " 24 bit (signed) " gives 2, "7" gives 7, and anything else
	 * gives -1.
	 */
	public static int parseSampleType(String value)
	{
		if (value == null || value.length() <= 0)
			return -1;
		
		value = value.trim();
		
		if (SAMPLE_TYPE_SIGNED_16.equals(value))
			return 1;
		if (SAMPLE_TYPE_SIGNED_24.equals(value))
			return 2;
		if (SAMPLE_TYPE_SIGNED_32.equals(value))
			return 3;
		if (SAMPLE_TYPE_FLOAT_32.equals(value))
			return 4;
		if (SAMPLE_TYPE_FLOAT_64.equals(value))
			return 5;
		
		try
		{
			int sampleType = Integer.parseInt(value.trim());
			return sampleType;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
	
	public static int[] getFrameTypes()
	{
		return new int[] { 
				1, 
				2, 
				};
	}
	public static String formatFrameType(int frameType)
	{
		switch (frameType)
		{
			case 1:
				return FRAME_TYPE_MONO;
			case 2:
				return FRAME_TYPE_STEREO;
		}
		return String.valueOf(frameType);
	}

	/**
	 * Follows the same rules as parseSampleType: "Stereo" gives 2, "3" gives 3, and "stereo" gives
	 * -1 because the label match is case-sensitive.
	 */
	public static int parseFrameType(String value)
	{
		if (value == null || value.length() <= 0)
			return -1;
		
		value = value.trim();
		
		if (FRAME_TYPE_MONO.equals(value))
			return 1;
		if (FRAME_TYPE_STEREO.equals(value))
			return 2;
		
		try
		{
			int frameType = Integer.parseInt(value.trim());
			return frameType;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
