/*
 * Defines one shared instance of each of sixteen sample encodings as public constants and lets
 * callers list them or find one by name. Each encoding is a nested subclass of AbstractSampleType
 * that returns fixed values for bit depth, bytes per sample, raw flag, signedness, byte order and
 * floating point, and creates buffers for that layout. Buffer creation runs from
 * createSampleBuffer through createRawSampleBuffer to createByteArraySampleBuffer, so the
 * byte-backed types implement only the last step, which allocates the sample count times the byte
 * width. The two array types instead override createSampleBuffer to build buffers on Java
 * primitive arrays.
 */
package com.dravivik.util.sound;

/**
 * All members are static; the protected constructor lets only subclasses and classes in this
 * package create instances.
 */
public class SampleTypes
{

	protected SampleTypes()
	{
	}

	/**
	 * SoundUtil.guessSampleType returns these same instances, so a type it returns is == to the
	 * matching constant here.
	 */
	public static final Double64ArraySampleType Double64Array = new Double64ArraySampleType();
	public static final Float32ArraySampleType Float32Array = new Float32ArraySampleType();
	public static final Double64LsbSampleType Double64Lsb = new Double64LsbSampleType();
	public static final Double64MsbSampleType Double64Msb = new Double64MsbSampleType();
	public static final Float32LsbSampleType Float32Lsb = new Float32LsbSampleType();
	public static final Float32MsbSampleType Float32Msb = new Float32MsbSampleType();
	public static final Int64LsbSampleType Int64Lsb = new Int64LsbSampleType();
	public static final Int64MsbSampleType Int64Msb = new Int64MsbSampleType();
	public static final Int32LsbSampleType Int32Lsb = new Int32LsbSampleType();
	public static final Int32MsbSampleType Int32Msb = new Int32MsbSampleType();
	public static final Int32Lsb24SampleType Int32Lsb24 = new Int32Lsb24SampleType();
	public static final Int32Msb24SampleType Int32Msb24 = new Int32Msb24SampleType();
	public static final Int24LsbSampleType Int24Lsb = new Int24LsbSampleType();
	public static final Int24MsbSampleType Int24Msb = new Int24MsbSampleType();
	public static final Int16LsbSampleType Int16Lsb = new Int16LsbSampleType();
	public static final Int16MsbSampleType Int16Msb = new Int16MsbSampleType();

	/**
	 * Builds a fresh array on every call, so a caller may reorder or overwrite it without
	 * affecting later calls. The order is the two array types, then the seven little-endian types,
	 * then the seven big-endian ones, with floating types before integer ones in each group.
	 */
	public static SampleType[] getSampleTypeArray()
	{
		return (new SampleType[]{Double64Array, Float32Array, Double64Lsb, Float32Lsb, Int64Lsb, Int32Lsb, Int32Lsb24,
				Int24Lsb, Int16Lsb, Double64Msb, Float32Msb, Int64Msb, Int32Msb, Int32Msb24, Int24Msb, Int16Msb});
	}

	/**
	 * Scans the array and returns the first type whose getName equals the argument, or null when
	 * none does. Matching uses String.equals, so it is exact and case-sensitive. A null name
	 * throws NullPointerException from name.equals, because the array always holds sixteen
	 * entries.
	 */
	public static SampleType getSampleType(String name)
	{
		SampleType[] arr = getSampleTypeArray();
		for (int i = 0; i < arr.length; i++)
			if (name.equals(arr[i].getName()))
				return arr[i];
		return null;
	}

	/**
	 * Base for every type here: it routes createSampleBuffer through createRawSampleBuffer to the
	 * subclass's createByteArraySampleBuffer, so a byte-backed subclass needs to supply only that
	 * one factory.
	 */
	protected static abstract class AbstractSampleType extends SampleType
	{
		public AbstractSampleType(String name)
		{
			super(name);
		}

		/**
		 * Default path for the byte-backed types; the two array types override it, so their
		 * buffers never go through the byte-array factory.
		 */
		public SampleBuffer createSampleBuffer(int channels, float frameRate, int samples)
		{
			return createRawSampleBuffer(channels, frameRate, samples);
		}

		/**
		 * Delegates to createByteArraySampleBuffer, so for the two array types, whose factory
		 * returns null, this method also returns null.
		 */
		public RawSampleBuffer createRawSampleBuffer(int channels, float frameRate, int samples)
		{
			return createByteArraySampleBuffer(channels, frameRate, samples);
		}
	}

	/**
	 * Reports isRaw false, unlike the fourteen byte-backed types, and builds its buffer on a
	 * double array instead of bytes.
	 */
	protected static final class Double64ArraySampleType extends AbstractSampleType
	{

		public Double64ArraySampleType()
		{
			super("Double64Array");
		}

		public String getTitle()
		{
			return "64 bit double array";
		}

		public int getSampleBits()
		{
			return 64;
		}

		public int getSampleSize()
		{
			return 8;
		}

		public boolean isRaw()
		{
			return false;
		}

		public boolean isSigned()
		{
			return true;
		}

		/**
		 * Returns false, so SoundUtil.createAudioFormat describes this type as little-endian
		 * 64-bit PCM_FLOAT, and guessSampleType maps that format to Double64Lsb rather than back
		 * to this type.
		 */
		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return true;
		}

		/**
		 * The array length is samples alone, and channels does not scale it: samples = 1024 with 2
		 * channels allocates 1024 doubles.
		 */
		public SampleBuffer createSampleBuffer(int channels, float frameRate, int samples)
		{
			return new DoubleArraySampleBuffer(channels, samples, frameRate, new double[samples]);
		}

		/**
		 * Buffers for this type come only from createSampleBuffer above.
		 */
		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return null;
		}
	}

	/**
	 * Float counterpart of Double64ArraySampleType, at 4 bytes per sample and with the same null
	 * byte-array factory.
	 */
	protected static final class Float32ArraySampleType extends AbstractSampleType
	{

		public Float32ArraySampleType()
		{
			super("Float32Array");
		}

		public String getTitle()
		{
			return "32 bit float array";
		}

		public int getSampleBits()
		{
			return 32;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return false;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			// Because this is false, createAudioFormat yields 32-bit little-endian PCM_FLOAT,
			// which guessSampleType resolves to Float32Lsb.
			return false;
		}

		public boolean isFloating()
		{
			return true;
		}

		public SampleBuffer createSampleBuffer(int channels, float frameRate, int samples)
		{
			return new FloatArraySampleBuffer(channels, samples, frameRate, new float[samples]);
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return null;
		}
	}

	/**
	 * First of the byte-backed types. Each Lsb and Msb pair differs only in name, title,
	 * isBigEndian and the buffer class it creates.
	 */
	protected static final class Double64LsbSampleType extends AbstractSampleType
	{

		public Double64LsbSampleType()
		{
			super("Double64Lsb");
		}

		public String getTitle()
		{
			return "64 bit double (LSB)";
		}

		public int getSampleBits()
		{
			return 64;
		}

		public int getSampleSize()
		{
			return 8;
		}

		public boolean isRaw()
		{
			return true;
		}

		/**
		 * Every type in this class returns true here, so createAudioFormat never takes its null
		 * branch for them.
		 */
		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return true;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// Allocates one 8-byte slot per sample, whatever the channel count; samples = 512
			// gives a 4096-byte array. The product is int arithmetic, so counts above 268435455
			// wrap around.
			return new DoubleLsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 8]);
		}
	}

	protected static final class Double64MsbSampleType extends AbstractSampleType
	{

		public Double64MsbSampleType()
		{
			super("Double64Msb");
		}

		public String getTitle()
		{
			return "64 bit double (MSB)";
		}

		public int getSampleBits()
		{
			return 64;
		}

		public int getSampleSize()
		{
			return 8;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return true;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// Same size as the little-endian case; only the buffer class differs.
			return new DoubleMsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 8]);
		}
	}

	protected static final class Float32LsbSampleType extends AbstractSampleType
	{

		public Float32LsbSampleType()
		{
			super("Float32Lsb");
		}

		public String getTitle()
		{
			return "32 bit float (LSB)";
		}

		public int getSampleBits()
		{
			return 32;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return true;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// At 4 bytes per sample, samples = 512 gives a 2048-byte array.
			return new FloatLsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}

	protected static final class Float32MsbSampleType extends AbstractSampleType
	{

		public Float32MsbSampleType()
		{
			super("Float32Msb");
		}

		public String getTitle()
		{
			return "32 bit float (MSB)";
		}

		public int getSampleBits()
		{
			return 32;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return true;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return new FloatMsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}

	/**
	 * Integer 64-bit type; isFloating false makes createAudioFormat choose PCM_SIGNED instead of
	 * PCM_FLOAT.
	 */
	protected static final class Int64LsbSampleType extends AbstractSampleType
	{

		public Int64LsbSampleType()
		{
			super("Int64Lsb");
		}

		public String getTitle()
		{
			return "64 bit long (LSB)";
		}

		public int getSampleBits()
		{
			return 64;
		}

		public int getSampleSize()
		{
			return 8;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// Same 8-byte slots as the double types, so samples = 512 again gives 4096 bytes.
			return new Int64LsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 8]);
		}
	}

	protected static final class Int64MsbSampleType extends AbstractSampleType
	{

		public Int64MsbSampleType()
		{
			super("Int64Msb");
		}

		public String getTitle()
		{
			return "64 bit long (MSB)";
		}

		public int getSampleBits()
		{
			return 64;
		}

		public int getSampleSize()
		{
			return 8;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return new Int64MsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 8]);
		}
	}

	protected static final class Int32LsbSampleType extends AbstractSampleType
	{

		public Int32LsbSampleType()
		{
			super("Int32Lsb");
		}

		public String getTitle()
		{
			return "32 bit integer (LSB)";
		}

		public int getSampleBits()
		{
			return 32;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// samples = 100 gives 400 bytes.
			return new Int32LsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}

	protected static final class Int32MsbSampleType extends AbstractSampleType
	{

		public Int32MsbSampleType()
		{
			super("Int32Msb");
		}

		public String getTitle()
		{
			return "32 bit integer (MSB)";
		}

		public int getSampleBits()
		{
			return 32;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return new Int32MsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}

	/**
	 * Packed 24-bit type: three bytes per sample with no padding, unlike Int32Lsb24SampleType,
	 * which uses a 4-byte slot for the same bit depth.
	 */
	protected static final class Int24LsbSampleType extends AbstractSampleType
	{

		public Int24LsbSampleType()
		{
			super("Int24Lsb");
		}

		public String getTitle()
		{
			return "24 bit integer (LSB)";
		}

		public int getSampleBits()
		{
			return 24;
		}

		public int getSampleSize()
		{
			return 3;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// samples = 100 allocates 300 bytes.
			return new Int24LsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 3]);
		}
	}

	protected static final class Int24MsbSampleType extends AbstractSampleType
	{

		public Int24MsbSampleType()
		{
			super("Int24Msb");
		}

		public String getTitle()
		{
			return "24 bit integer (MSB)";
		}

		public int getSampleBits()
		{
			return 24;
		}

		public int getSampleSize()
		{
			return 3;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return new Int24MsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 3]);
		}
	}

	/**
	 * 16-bit type at 2 bytes per sample; guessSampleType picks it for 16-bit PCM_SIGNED formats
	 * with 2 bytes per channel.
	 */
	protected static final class Int16LsbSampleType extends AbstractSampleType
	{

		public Int16LsbSampleType()
		{
			super("Int16Lsb");
		}

		public String getTitle()
		{
			return "16 bit integer (LSB)";
		}

		public int getSampleBits()
		{
			return 16;
		}

		public int getSampleSize()
		{
			return 2;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// samples = 100 gives 200 bytes.
			return new Int16LsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 2]);
		}
	}

	protected static final class Int16MsbSampleType extends AbstractSampleType
	{

		public Int16MsbSampleType()
		{
			super("Int16Msb");
		}

		public String getTitle()
		{
			return "16 bit integer (MSB)";
		}

		public int getSampleBits()
		{
			return 16;
		}

		public int getSampleSize()
		{
			return 2;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			return new Int16MsbByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 2]);
		}
	}

	/**
	 * Holds 24 significant bits in a 4-byte slot: getSampleBits is 24 while getSampleSize is 4.
	 * guessSampleType picks this type exactly when a little-endian PCM_SIGNED format has 24 bits
	 * and 4 bytes per channel.
	 */
	protected static final class Int32Lsb24SampleType extends AbstractSampleType
	{

		public Int32Lsb24SampleType()
		{
			super("Int32Lsb24");
		}

		public String getTitle()
		{
			return "24/32 bit integer (LSB)";
		}

		/**
		 * Reports the significant bits, not the storage width; createAudioFormat passes this value
		 * as sampleSizeInBits.
		 */
		public int getSampleBits()
		{
			return 24;
		}

		/**
		 * Storage width per sample. createAudioFormat multiplies it by the channel count, so
		 * stereo gives an 8-byte frame.
		 */
		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return false;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// Sized by the 4-byte storage width, not by the 24 significant bits: samples = 100
			// gives 400 bytes.
			return new Int32Lsb24ByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}

	/**
	 * Big-endian counterpart of Int32Lsb24SampleType with the same 24-in-4 layout.
	 */
	protected static final class Int32Msb24SampleType extends AbstractSampleType
	{

		public Int32Msb24SampleType()
		{
			super("Int32Msb24");
		}

		public String getTitle()
		{
			return "24/32 bit integer (MSB)";
		}

		public int getSampleBits()
		{
			return 24;
		}

		public int getSampleSize()
		{
			return 4;
		}

		public boolean isRaw()
		{
			return true;
		}

		public boolean isSigned()
		{
			return true;
		}

		public boolean isBigEndian()
		{
			return true;
		}

		public boolean isFloating()
		{
			return false;
		}

		public ByteArraySampleBuffer createByteArraySampleBuffer(int channels, float frameRate, int samples)
		{
			// samples = 100 gives 400 bytes, the same as Int32Msb.
			return new Int32Msb24ByteArraySampleBuffer(channels, frameRate, samples, new byte[samples * 4]);
		}
	}
}
