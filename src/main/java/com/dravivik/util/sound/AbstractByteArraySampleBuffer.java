package com.dravivik.util.sound;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

/**
 *  This class implements those SampleBuffer methods that can be used by
 *  all of the built-in SampleBuffer implementations.
 *
 *  @see SampleBuffer
 */
public abstract class AbstractByteArraySampleBuffer
    extends AbstractRawSampleBuffer implements ByteArraySampleBuffer {

  /**  The underlying data array.  */
  protected final byte[] arr;

  /**  Cached for fast access.  */
  protected final int byteLen;

  /**  Constructor for building the implementation.  */
  public AbstractByteArraySampleBuffer(
      int channels, float framerate, int samples,
      SampleType sampleType, byte[] arr
    )
  {
    super(channels, framerate, samples, sampleType);
    this.arr = arr;
    // sampleSize is set by the super constructor before this line runs. For example, 1024 samples
    // of a 2-byte type give 2048 bytes.
    this.byteLen = samples * sampleSize;
  }

  // inherit javadoc
  @Override
  public final byte[] array() {
    // Returns the backing array itself, so writes through it change this buffer's samples.
    return arr;
  }

  // inherit javadoc
  @Override
  public boolean isReadOnly() {
    return false;
  }

  // inherit same as in interface
  @Override
  public int getByteLength() {
    return byteLen;
  }

  // inherit same as in interface
  @Override
  public void read(int byteOfs, byte[] dst, int dstOfs, int len) {
    // Offsets and lengths in the raw transfer methods are in bytes, not samples.
    System.arraycopy(arr, byteOfs, dst, dstOfs, len);
  }

  // inherit same as in interface
  @Override
  public void write(int byteOfs, byte[] src, int srcOfs, int len) {
    System.arraycopy(src, srcOfs, arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public void read(int byteOfs, ByteBuffer dst, int len) {
    dst.put(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public void write(int byteOfs, ByteBuffer src, int len) {
    src.get(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public int read(int byteOfs, WritableByteChannel dst, int len) throws IOException {
    return dst.write(ByteBuffer.wrap(arr, byteOfs, len));
  }

  // inherit same as in interface
  @Override
  public int write(int byteOfs, ReadableByteChannel src, int len) throws IOException {
    return src.read(ByteBuffer.wrap(arr, byteOfs, len));
  }

  // inherit same as in interface
  @Override
  public void read(int byteOfs, OutputStream dst, int len) throws IOException {
    dst.write(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public void read(int byteOfs, RandomAccessFile dst, int len)
      throws IOException {
    dst.write(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public int write(int byteOfs, InputStream src, int len) throws IOException {
    // May return fewer bytes than len, or -1 at end of stream, like InputStream.read.
    return src.read(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public void writeFully(int byteOfs, InputStream src, int len)
      throws IOException {
    // Keeps reading until len bytes have arrived. If the stream ends first, EOFException is thrown
    // and the bytes already read stay in arr. If len is 0, the method returns after the first
    // read.
    int n = src.read(arr, byteOfs, len);
    if (n < len) {
      if (n < 0) throw new EOFException();
      byteOfs += n; len -= n;
      do {
        n = src.read(arr, byteOfs, len);
        if (n < 0) throw new EOFException();
        byteOfs += n; len -= n;
      } while (len > 0);
    }
  }

  // inherit same as in interface
  @Override
  public int write(int byteOfs, RandomAccessFile src, int len) throws IOException {
    return src.read(arr, byteOfs, len);
  }

  // inherit same as in interface
  @Override
  public void writeFully(int byteOfs, RandomAccessFile src, int len)
      throws IOException {
    src.readFully(arr, byteOfs, len);
  }

  @Override
  public void clear(int ofs, int len) {
    // ofs and len count samples and are scaled to bytes. For example, ofs 3 and len 2 with 2-byte
    // samples zero bytes 6 to 9. This replaces the inherited per-sample setD loop.
    int x = ofs * sampleSize;
    Arrays.fill(arr, x, x + len * sampleSize, (byte) 0);
  }

}
