/*
 * Paints a per-pixel spectrogram strip of an AudioModel into a cached off-screen RGB image, then
 * copies the clip-sized part onto g. For each pixel along the time axis, process reads fftSize
 * frames starting at that pixel's frame and records the minimum and maximum of the first
 * samplesPerPixel samples. It then runs an FFT on one channel, and colorizeV3 picks the pixel
 * color from the spectrum and the per-bin colors in cols. paint draws a bar in that color, centred
 * on the middle of bounds, whose length grows with the peak magnitude. FFT size, bin colors,
 * buffers and the image stay in fields and are rebuilt only when frames per pixel, frame rate or
 * clip size demand it.
 */
package com.peltadex.model.view;

import com.dravivik.util.sound.AudioMath;
import com.dravivik.util.sound.AudioMathImpl;
import com.dravivik.util.sound.FFT;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Spectrogram using FFT (Fourier).
 */
public class SpectroAudioChunkRenderer implements ChunkRenderer {

  // Class members.
  // ------------------------------------------------------------------------

  private static final Logger logger = Logger
      .getLogger(SpectroAudioChunkRenderer.class.getName());

  /**
   * Zero-length placeholders, so the first paint finds every buffer shorter than any FFT size and
   * allocates real ones.
   */
  private final static double[] EMPTY_DOUBLE_ARRAY = new double[] {};
  private final static Col[] EMPTY_COL_ARRAY = new Col[] {};

  /**
   * Lower bound on the FFT size: power2 rounds max(MIN_FFT, frames per pixel) up to a power of
   * two, so a small upp still uses 1024 points.
   */
  private final static int MIN_FFT = 1024;

  // Instance members.
  // ------------------------------------------------------------------------

  protected int channel;
  /**
   * Model of the current paint call, held in a field so process can read from it.
   */
  protected AudioModel audioModel;
  protected int channels;
  protected int framesPerPixel;
  /**
   * framesPerPixel times channels: the number of interleaved samples scanned for min and max.
   */
  protected int samplesPerPixel;
  /**
   * Interleaved samples read for one pixel, fftSize frames times channels; grown when bufferSize
   * exceeds it.
   */
  protected double[] buf = EMPTY_DOUBLE_ARRAY;
  /**
   * Extremes found by the latest successful process call; paint draws with whichever has the
   * larger magnitude.
   */
  protected double min;
  protected double max;
  protected Paint backgroundPaint = Color.DARK_GRAY;
  /**
   * Reused across calls and replaced only when the clip grows beyond it, so it can be larger than
   * the current clip.
   */
  protected BufferedImage image;
  protected Graphics2D imageGraphics;
  protected WritableRaster raster;
  /**
   * Color components written for each drawn pixel; colorizeV3 overwrites the first three, and the
   * raster of a TYPE_INT_RGB image uses only those three.
   */
  protected int[] pixel = { 255, 0, 0, 255 };

  protected AudioMath audioMath = new AudioMathImpl();

  // fft
  protected int previousFpp;
  protected FFT fft;
  /**
   * Always a power of two from power2; also the number of frames each process call reads.
   */
  protected int fftSize;
  protected int bufferSize;
  /**
   * FFT input and output, grown together with cols and never shrunk, so they can be longer than
   * fftSize.
   */
  protected double[] real = EMPTY_DOUBLE_ARRAY;
  protected double[] imag = EMPTY_DOUBLE_ARRAY;
  protected ColUtil colUtil = ColUtil.getInstance();
  /**
   * One color weight per FFT bin, filled by ColUtil for the current fftSize and frame rate.
   */
  protected Col[] cols = EMPTY_COL_ARRAY;
  /**
   * Frame rate that cols was last filled for; set to -1 on an FFT size change so the next rate
   * check refills cols.
   */
  protected float colorRate;

  // Constructors.
  // ------------------------------------------------------------------------

  public SpectroAudioChunkRenderer() {
  }

  // Rendering.
  // ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public
  void paint(final Graphics2D                      g,
             final Rectangle                       clip,
             final Rectangle                       bounds,
             final int                             orient,
             final LineChunk                       chunk,
             final LineModel                       model,
             final long                            unitOfs,
             final long                            unitEnd,
             final int                             numPix,
             final double                          pps,
             final double                          upp)
  {

    if (!(model instanceof AudioModel)) {
      return;
    }

    this.audioModel = (AudioModel)model;
    this.channels = this.audioModel.getChannels();

    if (this.channels < 1) {
      return;
    }

    // Frames per pixel, rounded up and at least 1: upp 2.3 gives 3 and upp 0.5 gives 1.
    this.framesPerPixel = (int)(Math.ceil(upp));

    if (this.framesPerPixel < 1) {
      this.framesPerPixel = 1;
    }

    this.samplesPerPixel = this.framesPerPixel * this.channels;

    // Recompute the FFT size only when frames per pixel changes; 3000 frames per pixel gives
    // max(1024, 3000), rounded up to 4096.
    if (this.framesPerPixel != this.previousFpp) {

      this.previousFpp = this.framesPerPixel;

      int power2 = this.power2(Math.max(MIN_FFT, this.framesPerPixel));

      if (power2 != this.fftSize) {

        this.fftSize = power2;
        this.fft = this.audioMath.getFFT(this.fftSize);

        if (this.real.length < this.fftSize) {
          this.real = new double[this.fftSize];
          this.imag = new double[this.fftSize];

          // Keep the existing Col objects and create only the missing ones, so cols has an entry
          // for every bin.
          Col[] arr = new Col[this.fftSize];
          System.arraycopy(this.cols, 0, arr, 0, this.cols.length);
          for (int i = this.cols.length; i < this.fftSize; ++i) {
            arr[i] = new Col();
          }
          this.cols = arr;
        }

        // Force the frame-rate check below to refill cols for the new FFT size.
        this.colorRate = -1;
      }
    }

    // Recomputed on every call because the channel count comes from the model passed in.
    this.bufferSize = this.fftSize * this.channels;

    if (this.buf.length < this.bufferSize) {
      this.buf = new double[this.bufferSize];
    }

    float rate = this.audioModel.getFrameRate();

    // Bin colors depend on the frame rate, so they are refilled whenever it differs from the last
    // one used.
    if (rate != this.colorRate) {
      this.colorRate = rate;
      this.colUtil.getFreqSpectrum(this.cols, this.fftSize, rate);
    }

    final int clipX = clip.x;
    final int clipY = clip.y;
    final int clipW = clip.width;
    final int clipH = clip.height;
    double framePos;
    long frameEnd;

    // Replace the image when the clip outgrows it, disposing the old graphics and flushing the old
    // image first.
    if (this.image == null || this.image.getWidth() < clipW
          || this.image.getHeight() < clipH)
    {
      if (this.imageGraphics != null) {
        this.imageGraphics.dispose();
      }

      if (this.image != null) {
        this.image.flush();
      }

      this.image = new BufferedImage(clipW, clipH, BufferedImage.TYPE_INT_RGB);
      this.imageGraphics = this.image.createGraphics();
      this.raster = this.image.getRaster();
    }

    // Clear the used area every call, because the cached image still holds the previous drawing.
    this.imageGraphics.setPaint(this.backgroundPaint);
    this.imageGraphics.fillRect(0, 0, clipW, clipH);

    // framePos is a double advanced by upp per pixel, so fractional frames per pixel accumulate
    // instead of being rounded at each step.
    framePos = unitOfs;
    frameEnd = this.audioModel.getFrameLength();
    try {
      switch (orient) {
      case 0:  // horizontal
        {
          final double full = bounds.height;
          final double half = full / 2.0;  // h/2, Y=0
          // mid is the centre of bounds in image rows, since image row 0 is clip row clipY.
          final double mid = half - clipY;  // h/2 - y

          for (int i = 0; i < numPix; ++i) {

            // Pixels whose FFT window falls outside the model keep the background.
            if (this.process(framePos, frameEnd)) {
              // With bounds.height 200, clipY 50 and val 0.5, mid is 50 and the bar spans rows 0
              // to 100, clamped to the image height. Its length is at least one pixel.
              double val = -min > max ? -min : max;
              int pix = (int)(mid - val * half);
              int end = pix + Math.max(1, (int)(val * full));
              if (pix < 0) pix = 0;
              if (end >= clipH) end = clipH;
              while (pix < end) {
                raster.setPixel(i, pix++, this.pixel);
              }
            }

            framePos += upp;
          }
        }
        break;

      case 2:  // vertical
        {
          final double full = bounds.width;
          final double half = full / 2.0;  // w/2, Y=0
          final double mid = half - clipX;  // w/2 - x

          for (int i = 0; i < numPix; ++i) {

            // Same bar as the horizontal case, but drawn along image columns at row i.
            if (this.process(framePos, frameEnd)) {
              double val = -min > max ? -min : max;
              int pix = (int)(mid - val * half);
              int end = pix + Math.max(1, (int)(val * full));
              if (pix < 0) pix = 0;
              if (end >= clipW) end = clipW;
              while (pix < end) {
                raster.setPixel(pix++, i, this.pixel);
              }
            }

            framePos += upp;
          }
        }
        break;

      // Other orientations return without copying the image to g.
      default:
        return;
      }

      // Copy only the top-left clip-sized region of the cached image onto the clip area of g.
      g.drawImage(this.image, clipX, clipY,
                  clipX + clipW, clipY + clipH,
                  0, 0, clipW, clipH, null);
    } catch (Exception e) {
      // Any failure, including the model read inside process, is logged at SEVERE; if it happens
      // before drawImage, nothing reaches g for this call.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  protected boolean process(double framePos, long frameEnd) throws Exception
  {
    if (framePos < 0) return false;
    // Skip windows that start before frame 0 or run past frameEnd; with frameEnd 10000 and fftSize
    // 1024, every start above 8976 returns false.
    if (framePos + this.fftSize > frameEnd) return false;

    // The sample index is the frame times channels, matching the channel stride used below, and
    // bufferSize samples cover fftSize frames of every channel.
    this.audioModel.get((long)this.channels * (long) framePos, this.buf,
                        0, this.bufferSize);

    int k = this.channel;

    {
      int len;
      int i;
      double val;
      // Both extremes start at 0, so min never rises above 0 and max never falls below it.
      double min = 0;
      double max = 0;
      len = this.samplesPerPixel;
      // A negative channel scans every sample; otherwise only that channel's samples are scanned,
      // e.g. indices 1, 3, 5 for channel 1 of 2. A channel at or above the count falls back to 0.
      if (k < 0) {
        for (i = 0; i < len; ++i) {
          val = buf[i];
          if (val > max) max = val;
          else if (val < min) min = val;
        }
      } else {
        if (k >= this.channels) {
          k = 0;  // 0 = default channel
        }
        for (i = k; i < len; i += this.channels) {
          val = buf[i];
          if (val > max) max = val;
          else if (val < min) min = val;
        }
      }
      this.min = min;
      this.max = max;
    }

    {
      int len;
      int i;

      len = this.bufferSize;
      i = 0;
      // The FFT always takes a single channel, channel 0 when the channel is negative. Striding by
      // channels over bufferSize fills exactly fftSize entries, with zero imaginary parts.
      if (k < 0) k = 0;
      for (; k < len; k += this.channels) {
        this.real[i] = this.buf[k];
        this.imag[i] = 0;
        ++i;
      }

      // colorizeV3 reads the spectrum from real and imag after fft returns and writes the result
      // into pixel.
      this.fft.fft(this.real, this.imag);
      this.colorizeV3(this.real, this.imag, this.fftSize);
    }

    return true;
  }

  /**
   * Sets the pixel to the sum of bin colors weighted by each bin's magnitude, skipping bin 0, then
   * scales so the largest of the three components becomes 255.
   */
  protected void colorizeV1(final double[] real,
                            final double[] imag,
                            final int len)
  {
    double r = 0;
    double g = 0;
    double b = 0;
    double max;

    for (int i = 1; i < len; ++i) {
      final double vr = real[i];
      final double vi = imag[i];
      final double v = Math.sqrt(vr * vr + vi * vi);
      r += cols[i].r * v;
      g += cols[i].g * v;
      b += cols[i].b * v;
    }

    max = r > g ? (r > b ? r : b) : (g > b ? g : b);

    pixel[0] = (int)(r * 255.0 / max);
    pixel[1] = (int)(g * 255.0 / max);
    pixel[2] = (int)(b * 255.0 / max);
  }

  /**
   * Finds the bin with the largest magnitude times bin index and uses that bin's color. The color
   * is scaled by the bin's plain magnitude, capped at 1.0.
   */
  protected void colorizeV2(final double[] real,
                            final double[] imag,
                            final int len)
  {
    int iMax = 0;
    double vMax = 0;

    for (int i = 1; i < len; ++i) {
      final double vr = real[i];
      final double vi = imag[i];
      double v = Math.sqrt(vr * vr + vi * vi);
      v *= i;
      if (v > vMax) {
        vMax = v;
        iMax = i;
      }
    }

    vMax /= (double)iMax;
    if (vMax > 1.0) vMax = 1.0;

    pixel[0] = (int)(cols[iMax].r * vMax * 255.0);
    pixel[1] = (int)(cols[iMax].g * vMax * 255.0);
    pixel[2] = (int)(cols[iMax].b * vMax * 255.0);
  }

  /**
   * Like colorizeV1, but each magnitude is multiplied by its bin index: magnitude 2 at bin 10
   * contributes 20, while at bin 1 it contributes 2. The result is then scaled so the largest
   * component is 255.
   */
  protected void colorizeV3(final double[] real,
                            final double[] imag,
                            final int len)
  {
    double r = 0;
    double g = 0;
    double b = 0;
    double max;

    for (int i = 1; i < len; ++i) {
      final double vr = real[i];
      final double vi = imag[i];
      double v = Math.sqrt(vr * vr + vi * vi);
      v *= i;
      r += cols[i].r * v;
      g += cols[i].g * v;
      b += cols[i].b * v;
    }

    max = r > g ? (r > b ? r : b) : (g > b ? g : b);

    pixel[0] = (int)(r * 255.0 / max);
    pixel[1] = (int)(g * 255.0 / max);
    pixel[2] = (int)(b * 255.0 / max);
  }

  // Helpers.
  // ------------------------------------------------------------------------

  protected int power2(int min) {
    // Returns the smallest power of two, at least 2, that is not below min: 3000 gives 4096 and
    // 1024 gives 1024. A long keeps the doubling from overflowing, and 2 is returned if no power
    // below Integer.MAX_VALUE qualifies.
    final long max = Integer.MAX_VALUE;
    long power = 2;
    while (power < max) {
      if (power >= min) {
        return (int)power;
      }
      power *= 2;
    }
    return 2;
  }

  // Accessors.
  // ------------------------------------------------------------------------

  public Paint getBackgroundPaint() {
    return this.backgroundPaint;
  }

  public void setBackgroundPaint(final Paint backgroundPaint) {
    // Null is rejected here, so paint always has a paint to fill the background with.
    if (backgroundPaint == null) throw new NullPointerException("backgroundPaint");
    this.backgroundPaint = backgroundPaint;
  }

  /**
   * Get current view channel.
   *
   * @return channel index.
   */
  public int getChannel() {
    return this.channel;
  }

  /**
   * Set the current view channel.
   * Use a negative value to view all channels combined.
   *
   * @param channel channel index or negative for all.
   */
  public void setChannel(final int channel) {
    // process reads this at each call; a value at or above the channel count falls back to channel
    // 0.
    this.channel = channel;
  }

  /**
   * Get the AudioMath implementation.
   *
   * @return audio math instance.
   */
  public AudioMath getAudioMath() {
    return this.audioMath;
  }

  /**
   * Set the AudioMath implementation.
   *
   * @param audioMath audio math instance.
   */
  public void setAudioMath(final AudioMath audioMath) {
    // Takes effect at the next FFT size change, because paint fetches a new FFT only when the size
    // changes.
    this.audioMath = audioMath;
  }
}
