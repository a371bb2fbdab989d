package com.dravivik.util.sound;

/**
 * How one sample is stored: width, sign, byte order and integer or floating point. The shared
 * instances live in SampleTypes; each one also creates the buffers of its own layout.
 */
public abstract class SampleType
{

	private final String name;

	protected SampleType(String name)
	{
		this.name = name;
	}

	/** The unique name SampleTypes.getSampleType looks types up by, e.g. "Int16Lsb". */
	public String getName()
	{
		return name;
	}

	public abstract String getTitle();

	/** Significant bits of one sample. */
	public abstract int getSampleBits();

	/** Bytes one sample takes in storage. */
	public abstract int getSampleSize();

	/** True where the samples are kept as encoded bytes, false for the Java array types. */
	public abstract boolean isRaw();

	public abstract boolean isSigned();

	public abstract boolean isBigEndian();

	public abstract boolean isFloating();

	public abstract SampleBuffer createSampleBuffer(int channels, float frameRate, int samples);

	public abstract RawSampleBuffer createRawSampleBuffer(int channels, float frameRate, int samples);

	public abstract ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples);

	public String toString()
	{
		return name;
	}
}
