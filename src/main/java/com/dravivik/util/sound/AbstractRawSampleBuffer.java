/*
 * Implements the sample-indexed SampleBuffer operations on top of four abstract accessors that
 * read or write one sample at a byte offset, as double or as float. Each public method multiplies
 * its sample index by sampleSize to get a byte offset and then steps by sampleSize per sample, so
 * subclasses only deal with byte offsets and their encoding. Bulk copies, fills, scaling,
 * additions and the min, max and peak scans are all loops over those accessors. The add methods
 * read, sum and write back through getD and setD.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 *  This class implements those SampleBuffer methods that can be used by
 *  all of the built-in SampleBuffer implementations.
 *
 *  @see SampleBuffer
 */
public abstract class AbstractRawSampleBuffer extends AbstractSampleBuffer
      implements RawSampleBuffer {

  /**  The SampleType of this SampleBuffer.  */
  protected final SampleType sampleType;

  /**  The sample size in bytes of this SampleBuffer.  */
  protected final int sampleSize;

  /**  Constructor for building the implementation.  */
  public AbstractRawSampleBuffer(
      int channels, float framerate, int samples,
      SampleType sampleType
    )
  {
    // The superclass takes samples before framerate, the reverse of this constructor's order, and
    // it rejects channels or samples below 1 and a non-positive frame rate before the sample size
    // is read.
    super(channels, samples, framerate);
    this.sampleType = sampleType;
    // Cached once; every method below turns a sample index into a byte offset with it, e.g. index
    // 3 with a 2-byte sample type starts at byte 6.
    this.sampleSize = sampleType.getSampleSize();
  }

  // inherit same as in interface
  @Override
  public SampleType getSampleType() {
    return sampleType;
  }

  // inherit same as in interface
  @Override
  public int getSampleSize() {
    return sampleSize;
  }

  ///////////////////////
  // FAST CONVERSIONS  //
  ///////////////////////

  /**  Gets the value of the sample at the given byte offset as double.
   */
  protected abstract double getD(int ofs);

  /**  Gets the value of the sample at the given byte offset as float.
   */
  protected abstract float getF(int ofs);

  /**  Sets the value of the sample at the given byte offset from double.
   */
  protected abstract void setD(int ofs, double x);

  /**  Sets the value of the sample at the given byte offset from float.
   */
  protected abstract void setF(int ofs, float x);

  /**  Adds the value of the sample at the given byte offset from double.
   */
  protected void addD(int ofs, double x) {
    // Read-modify-write through the double accessors, so the sum is formed in double precision and
    // then stored in the subclass encoding.
    setD(ofs, getD(ofs) + x);
  }

  /**  Adds the value of the sample at the given byte offset from float.
   */
  protected void addF(int ofs, float x) {
    // Also goes through getD and setD, so the float argument is widened to double before the
    // addition.
    setD(ofs, getD(ofs) + x);
  }

  @Override
  public double getDouble(int ofs) {
    return getD(ofs * sampleSize);
  }

  @Override
  public void set(int ofs, double x) {
    setD(ofs * sampleSize, x);
  }

  @Override
  public float getFloat(int ofs) {
    return getF(ofs * sampleSize);
  }

  @Override
  public void set(int ofs, float x) {
    setF(ofs * sampleSize, x);
  }

  @Override
  public void get(int ofs, double[] dst, int dstOfs, int len) {
    // z is the end index in dst, while ofs becomes a byte offset that advances by sampleSize for
    // each copied element.
    int z = dstOfs + len;
    ofs *= sampleSize;
    for (; dstOfs < z; dstOfs++, ofs += sampleSize) {
      dst[dstOfs] = getD(ofs);
    }
  }

  @Override
  public void set(int ofs, double[] src, int srcOfs, int len) {
    int z = srcOfs + len;
    ofs *= sampleSize;
    for (; srcOfs < z; srcOfs++, ofs += sampleSize) {
      setD(ofs, src[srcOfs]);
    }
  }

  @Override
  public void get(int ofs, float[] dst, int dstOfs, int len) {
    int z = dstOfs + len;
    ofs *= sampleSize;
    for (; dstOfs < z; dstOfs++, ofs += sampleSize) {
      dst[dstOfs] = getF(ofs);
    }
  }

  @Override
  public void set(int ofs, float[] src, int srcOfs, int len) {
    int z = srcOfs + len;
    ofs *= sampleSize;
    for (; srcOfs < z; srcOfs++, ofs += sampleSize) {
      setF(ofs, src[srcOfs]);
    }
  }

  @Override
  public void get(int ofs, DoubleBuffer dst, int len) {
    // Relative put, so the buffer's position advances by len; the bounds are byte offsets, e.g.
    // ofs 2, len 3 and sampleSize 4 read bytes 8, 12 and 16.
    int i = ofs * sampleSize;
    int z = i + len * sampleSize;
    for (; i < z; i += sampleSize) dst.put(getD(i));
  }

  @Override
  public void set(int ofs, DoubleBuffer src, int len) {
    int i = ofs * sampleSize;
    int z = i + len * sampleSize;
    for (; i < z; i += sampleSize) setD(i, src.get());
  }

  @Override
  public void get(int ofs, FloatBuffer dst, int len) {
    int i = ofs * sampleSize;
    int z = i + len * sampleSize;
    for (; i < z; i += sampleSize) dst.put(getF(i));
  }

  @Override
  public void set(int ofs, FloatBuffer src, int len) {
    int i = ofs * sampleSize;
    int z = i + len * sampleSize;
    for (; i < z; i += sampleSize) setF(i, src.get());
  }

  @Override
  public void set(int ofs, SampleBuffer src, int srcOfs, int len) {
    int i = ofs * sampleSize;
    int z = i + len * sampleSize;
    // srcOfs stays a sample index in src and advances by one per sample; going through getDouble
    // lets src have any sample type or layout.
    for (; i < z; i += sampleSize) setD(i, src.getDouble(srcOfs++));
  }

  @Override
  public void clear(int ofs, int len) {
    // Writes 0.0 through setD, so the stored bytes are whatever the subclass encoding uses for
    // 0.0.
    for (int i = ofs * sampleSize, z = i + len * sampleSize;
        i < z; i += sampleSize
        ) setD(i, 0.0);
  }

  @Override
  public void fill(int ofs, int len, double val) {
    for (int i = ofs * sampleSize, z = i + len * sampleSize;
        i < z; i += sampleSize
        ) setD(i, val);
  }

  @Override
  public void fill(int ofs, int len, float val) {
    for (int i = ofs * sampleSize, z = i + len * sampleSize;
        i < z; i += sampleSize
        ) setF(i, val);
  }

  @Override
  public void multiply(int ofs, int len, double val) {
    // Each sample is read, scaled in double and written back through setD, which decides how the
    // product is stored.
    for (int i = ofs * sampleSize, z = i + len * sampleSize;
        i < z; i += sampleSize
        ) setD(i, getD(i) * val);
  }

  @Override
  public void multiply(int ofs, int len, float val) {
    for (int i = ofs * sampleSize, z = i + len * sampleSize;
        i < z; i += sampleSize
        ) setF(i, getF(i) * val);
  }

  @Override
  public double minDouble(int ofs, int len) {
    // An empty range has no extreme, so NaN is returned; otherwise the first sample seeds r and
    // the loop starts at the second.
    if (len < 1) return Double.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    double r = getD(i);
    for (i += sampleSize; i < z; i += sampleSize) {
      double x = getD(i);
      if (x < r) r = x;
    }
    return r;
  }

  @Override
  public float minFloat(int ofs, int len) {
    if (len < 1) return Float.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    float r = getF(i);
    for (i += sampleSize; i < z; i += sampleSize) {
      float x = getF(i);
      if (x < r) r = x;
    }
    return r;
  }

  @Override
  public double maxDouble(int ofs, int len) {
    if (len < 1) return Double.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    double r = getD(i);
    for (i += sampleSize; i < z; i += sampleSize) {
      double x = getD(i);
      if (x > r) r = x;
    }
    return r;
  }

  @Override
  public float maxFloat(int ofs, int len) {
    if (len < 1) return Float.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    float r = getF(i);
    for (i += sampleSize; i < z; i += sampleSize) {
      float x = getF(i);
      if (x > r) r = x;
    }
    return r;
  }

  @Override
  public double peakDouble(int ofs, int len) {
    if (len < 1) return Double.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    // Tracks both extremes in one pass; a sample that raises max is above min as well, so the min
    // test is skipped for it.
    double max = getD(i), min = max;
    for (i += sampleSize; i < z; i += sampleSize) {
      double x = getD(i);
      if (x > max) { max = x; continue; }
      if (x < min) min = x;
    }
    // Returns the extreme with the larger magnitude, keeping its sign: for 0.2, -0.7, 0.5 max is
    // 0.5, min is -0.7, and -0.7 is returned; on a tie such as -0.5 and 0.5 the maximum is
    // returned.
    return (Math.abs(min) > max)? min : max;
  }

  @Override
  public float peakFloat(int ofs, int len) {
    if (len < 1) return Float.NaN;

    int i = ofs * sampleSize;
    int z = i + len * sampleSize;

    float max = getF(i), min = max;
    for (i += sampleSize; i < z; i += sampleSize) {
      float x = getF(i);
      if (x > max) { max = x; continue; }
      if (x < min) min = x;
    }
    return (Math.abs(min) > max)? min : max;
  }

  @Override
  public void add(int ofs, double x) {
    addD(ofs * sampleSize, x);
  }

  @Override
  public void add(int ofs, float x) {
    addF(ofs * sampleSize, x);
  }

  @Override
  public void add(int ofs, double[] src, int srcOfs, int len) {
    int z = srcOfs + len;
    ofs *= sampleSize;
    for (; srcOfs < z; srcOfs++, ofs += sampleSize) {
      addD(ofs, src[srcOfs]);
    }
  }

  @Override
  public void add(int ofs, float[] src, int srcOfs, int len) {
    int z = srcOfs + len;
    ofs *= sampleSize;
    for (; srcOfs < z; srcOfs++, ofs += sampleSize) {
      addF(ofs, src[srcOfs]);
    }
  }

}
