package com.dravivik.util.sound;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 *  An AudioFile represents audio data stored in an audio file.
 *  It has the some of the same meaning as a SampleModel.
 *
 *  Implementations may or may not support concurrent access and/or
 *  read/writing to the file.
 *
 *  The raw read/write methods can always be used to transfer
 *  the audio data to-/from an array, however if the file's
 *  sample type has no corresponding SampleType it may not be
 *  possible to transfer the data using float/doubles.
 *
 */
public interface AudioFile {

  ////////////////////////////
  // FILE ACCESS PROPERTIES //
  ////////////////////////////

  /**  Returns the file this object was created from.  */
  public File getFile();

  /**  Returns the path of the file this object was created from.  */
  public String getPath();

  /**  Tells whether the file is read-only.  */
  public boolean isReadOnly();

  ///////////////////////
  // AUDIO PROPERTIES  //
  ///////////////////////

  /**  Number of channels.  */
  public int getChannels();

  /**  Sample frame size in bytes.  */
  public int getFrameSize();

  /**  Framerate in Hz.  */
  public float getFrameRate();

  /**  Number of sample frames.  */
  public long getFrameLength();

  /**  Returns the file audio format.  */
  public AudioFormat getAudioFormat();

  ///////////
  // I/O   //
  ///////////

  /**
   *  Reads bytes from the given byte position to an array
   *  starting at "off".  Returned value is bytes read.
   */
  public int read(
      long bytePos,
      byte[] b, int off, int len
    ) throws IOException;

  /**
   *  Reads bytes from the given byte position to a sample buffer
   *  starting at "off".
   */
  public int read(
      long bytePos,
      RawSampleBuffer sb, int off, int len
    ) throws IOException;

  /**
   *  Writes bytes to the given byte position from an array
   *  starting at "off".
   */
  public void write(
      long bytePos,
      byte[] b, int off, int len
    ) throws IOException;

  /**
   *  Writes samples to the given position from a sample buffer
   *  starting at "off".
   */
  public void write(
      long bytePos,
      RawSampleBuffer sb, int off, int len
    ) throws IOException;

  /**
   *  Flushes any pending changes to the audio file.
   */
  public void flush()
      throws IOException;

  /**
   *  Closes the audio file.
   */
  public void close()
      throws IOException;

}
