package com.dravivik.util.sound;

/**
 *  This class implements those SampleModel methods that can be used
 *  by all of the built-in SampleModel implementations.
 *
 *  @see SampleModel
 */
public abstract class AbstractSampleModel implements SampleModel {

  /**  Number of channels.  */
  protected final int channels;

  /**  The framerate of this SampleModel in Hz.  */
  protected final float frameRate;

  /**  Constructor for building the implementation.  */
  public AbstractSampleModel(
      int channels,
      float framerate
    )
  {
    super();
    // The same channel and rate checks as for sample buffers apply. The sample count is not stored
    // here but comes from getSamples.
    if (channels < 1) {
      throw new IllegalArgumentException("Invalid number of channels: " + channels);
    }
    if (framerate <= 0) {
      throw new IllegalArgumentException("Invalid frame rate: " + framerate);
    }
    this.channels = channels;
    this.frameRate = framerate;
  }

  // inherit same as in interface
  @Override
  public final int getChannels() {
    return channels;
  }

  // inherit same as in interface
  @Override
  public final float getFrameRate() {
    return frameRate;
  }

  @Override
  public String toString() {
    // Calls the subclass's getSamples, so toString depends on that method being usable.
    return super.toString() + "[channels=" + channels +
        ", rate=" + frameRate +
        ", samples=" + getSamples() +
        "]";
  }

}
