package com.dravivik.util.sound;

/**
 * Exposes the bytes behind the samples, so callers can move raw data without per-sample
 * conversion.
 */
public interface ByteArraySampleBuffer extends RawSampleBuffer {

  /**  Returns the underlying byte array.
   */
  public byte[] array();

}
