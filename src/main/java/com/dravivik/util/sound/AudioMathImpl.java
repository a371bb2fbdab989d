package com.dravivik.util.sound;

import java.io.IOException;

/**
 *  This class provides some common mathematical functions
 *  for working with audio data.
 *
 *  @see FFT
 */
public class AudioMathImpl implements AudioMath {

  /**  Natural logarithm of 10.  */
  private static final double LOG10 = StrictMath.log(10);

  /**
   *  Returns an FFT object to use.
   */
  @Override
  public FFT getFFT(int n) {
    return new FFTImpl(n);
  }

  /**
   *  Gets the root mean square of a sample buffer.
   */
  @Override
  public double rms(SampleBuffer sb, int ch) {
    final int nc = sb.getChannels();
    // Samples left over from a partial frame are ignored. For example, 10 samples over 3 channels
    // give 3 frames, and channel 1 reads samples 1, 4 and 7.
    final int frames = sb.getSamples() / nc;
    int ofs = ch;
    double ms = 0.0;
    for (int i = 0; i < frames; i++) {
      double v = sb.getDouble(ofs);
      ms += v * v;
      ofs += nc;
    }
    // When there are fewer samples than channels, frames is 0 and the result is NaN.
    return Math.sqrt(ms / (double) frames);
  }

  /**
   *  Gets the root mean square of a sample model.
   */
  @Override
  public double rms(SampleModel sm, int ch) throws IOException {
    final int nc = sm.getChannels();
    final long frames = sm.getSamples() / nc;
    long ofs = ch;
    double ms = 0.0;
    for (long i = 0; i < frames; i++) {
      double v = sm.getDouble(ofs);
      ms += v * v;
      ofs += nc;
    }
    return Math.sqrt(ms / (double) frames);
  }

  /**
   *  Gets the root mean square of a part of a sample model
   *  starting at frame offset.
   */
  @Override
  public double rms(SampleModel sm, int ch, long ofs, long len)
      throws IOException {

    final int nc = sm.getChannels();
    // Converts the frame offset to a sample index. For example, frame 4 of channel 1 in stereo is
    // sample 9.
    ofs = ofs * nc + ch;
    double ms = 0.0;
    for (long i = 0; i < len; i++) {
      double v = sm.getDouble(ofs);
      ms += v * v;
      ofs += nc;
    }
    // A len of 0 gives NaN.
    return Math.sqrt(ms / (double) len);
  }

  /**
   *  Converts a linear amplitude to decibel scale.
   *  <pre>
   *    dB = 20*log10(V)
   *  </pre>
   */
  @Override
  public double rms2Decibel(double rms) {
    // Zero or negative input gives NaN rather than negative infinity. For example, 0.5 gives about
    // -6.02 dB.
    if (Double.isNaN(rms) || rms <= 0.0) return Double.NaN;
    return StrictMath.log(rms) * 20.0 / LOG10;
  }

  /**
   *  Converts a decibel scale value to linear amplitude.
   *  <pre>
   *    V = exp(dB*log(10)/20)
   *  </pre>
   */
  @Override
  public double decibel2Rms(double decibel) {
    if (Double.isNaN(decibel)) return Double.NaN;
    // For example, 20 dB gives 10 and 0 dB gives 1.
    return StrictMath.exp(decibel * LOG10 / 20.0);
  }

}
