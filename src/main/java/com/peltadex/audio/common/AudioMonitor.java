package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implement an AudioProcessor which counts the number of events and the number
 * of frames between the first and last events.
 * 
 */
public class AudioMonitor implements AudioProcessor {

  /**
   * The Logger.
   */
  private static final Logger logger = Logger.getLogger(AudioMonitor.class.getName());

  /**
   * The SampleBuffers to monitor.
   */
  private final SampleBuffer[] in;

  /**
   * The number of SampleBuffers to monitor.
   */
  private final int num;

  /**
   * The number of events processed.
   */
  long events;

  /**
   * The number of frames processed.
   */
  long frames;

  /**
   * The time of the first event.
   */
  long firstTime;

  /**
   * The time of the last event.
   */
  long lastTime;

  /**
   * The number of frames in the last event.
   */
  int lastFrames;

  /**
   * True if the next event should reset our counters (see reset()).
   */
  private volatile boolean reset;

  /**
   * True if we should meter (analyze) the buffers.
   */
  private volatile boolean meter;

  /**
   * Hold onto peaks.
   */
  double[] peaks;

  public AudioMonitor(SampleBuffer[] in) {
    this.in = in;
    this.num = in.length;

    this.events = 0;
    this.frames = 0;
    this.firstTime = 0;
    this.lastTime = 0;
    this.lastFrames = 0;
    // Starting with reset set makes the first process() call initialise the counters and
    // firstTime.
    this.reset = true;
    this.meter = false;

    this.peaks = new double[num];
  }

  public void process(long t, int f) throws AudioException {

    lastTime = t;
    lastFrames = f;

    // The first event after construction or reset() restarts counting from this event's frames and
    // time.
    if (reset) {
      reset = false;

      events = 1;
      frames = lastFrames;
      firstTime = lastTime;

    } else {
      events++;
      frames += lastFrames;
    }

    // Check peaks
    if (meter) {
      for (int i = 0; i < num; i++) {
        SampleBuffer sb = in[i];
        if (sb == null) {
          continue;
        }

        // Counts samples across all channels: 512 frames of a 2-channel buffer give n = 1024.
        int n = f * sb.getChannels();
        double peak = Math.abs(sb.peakDouble(0, n));
        // Peaks only grow; reset() does not clear them.
        if (peak > peaks[i]) {
          peaks[i] = peak;
        }
      }
    }

  }

  public void shutdown() throws AudioException {

    if (logger.isLoggable(Level.FINE)) {
      long nanos = 0;
      double fps = 0;

      if (events > 0) {
        nanos = lastTime - firstTime;
        if (nanos > 0) {
          // The last event's frames are left out because the span ends at its timestamp. Long
          // arithmetic truncates the result: 1024 frames over 20,000,000 ns give 51200.
          fps = (frames - lastFrames) * 1000000000L / nanos;
        }
      }
      long millis = nanos / 1000000;

      logger.fine("AudioMonitor stopped: buffers=" + in.length + ", events=" + events + ", frames=" + frames
          + ", millis=" + millis + ", fps=" + ((Math.round(fps * 1000)) / 1000.0));
    }

  }

  /**
   * Reset the event and frame counters during the next buffer.
   */
  public void reset() {
    // Volatile, so the next process() call sees it on whichever thread runs it.
    this.reset = true;
  }

  /**
   * Test if we are analyzing buffers, calculating peak values, etc.
   * 
   * @return true if we are metering
   */
  public boolean isMeter() {
    return meter;
  }

  /**
   * Set if we should analyze buffers, calculating peak values, etc.
   * 
   * @param meter
   *          true if we should meter
   */
  public void setMeter(boolean meter) {
    this.meter = meter;
  }

}
