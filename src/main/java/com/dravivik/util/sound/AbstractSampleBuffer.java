package com.dravivik.util.sound;

/**
 *  This class implements those SampleBuffer methods that can be used by
 *  all of the built-in SampleBuffer implementations.
 *
 *  @see SampleBuffer
 */
public abstract class AbstractSampleBuffer implements SampleBuffer {

  /**  Number of channels.  */
  protected final int channels;

  /**  Total number of samples.  */
  protected final int samples;

  /**  The framerate of this SampleBuffer in Hz.  */
  protected final float frameRate;

  /**  Constructor for building the implementation.  */
  public AbstractSampleBuffer(
      int channels,
      int samples,
      float framerate
    )
  {
    super();
    // Subclasses rely on these checks, for example so that byte lengths derived from samples are
    // positive. Zero or negative counts and non-positive rates are rejected here.
    if (channels < 1) {
      throw new IllegalArgumentException("Invalid number of channels: " + channels);
    }
    if (samples < 1) {
      throw new IllegalArgumentException("Invalid number of samples: " + samples);
    }
    if (framerate <= 0) {
      throw new IllegalArgumentException("Invalid frame rate: " + framerate);
    }
    this.channels = channels;
    this.samples = samples;
    this.frameRate = framerate;
  }

  // inherit same as in interface
  @Override
  public final int getChannels() {
    return channels;
  }

  // inherit same as in interface
  @Override
  public final int getSamples() {
    return samples;
  }

  // inherit same as in interface
  @Override
  public final float getFrameRate() {
    return frameRate;
  }

  @Override
  public String toString() {
    // Appends the audio properties to Object's default text.
    return super.toString() + "[channels=" + channels +
        ", rate=" + frameRate +
        ", samples=" + samples +
        "]";
  }

}
