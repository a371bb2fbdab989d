package com.dravivik.util.sound;

import java.io.IOException;

/**
 *  This interface provides some common mathematical functions
 *  for working with audio data.
 *
 *  @see FFT
 */
public interface AudioMath {

  /**  Returns an FFT object to use.  */
  public FFT getFFT(int n);

  /**
   *  Gets the root mean square of a sample buffer.
   */
  public double rms(SampleBuffer sb, int channel);

  /**
   *  Gets the root mean square of a sample model.
   */
  public double rms(SampleModel sm, int channel) throws IOException;

  /**
   *  Gets the root mean square of a part of a sample model
   *  starting at frame offset.
   */
  public double rms(SampleModel sm, int channel, long ofs, long len)
      throws IOException;

  /**
   *  Converts a linear amplitude to decibel scale.
   *  <pre>
   *    dB = 20*log10(V)
   *  </pre>
   */
  public double rms2Decibel(double rms);

  /**
   *  Converts a decibel scale value to linear amplitude.
   *  <pre>
   *    V = exp(dB*log(10)/20)
   *  </pre>
   */
  public double decibel2Rms(double decibel);

}
