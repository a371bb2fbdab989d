/*
 * Accumulates mean-square levels for each of an array of input buffers across process calls and
 * exposes them as RMS and decibel values. Two volatile flags are set from other threads: reset
 * requests zeroing, which process applies at the start of its next call, and meter switches
 * accumulation on or off, starting off. While metering, each buffer's squares join a running sum
 * that is divided by its channel count times all frames seen since the last reset. shutdown only
 * logs results.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RmsMeter implements AudioProcessor {

    private static final Logger logger = Logger.getLogger(RmsMeter.class.getName());
    /**
     * Turns a natural log into 20·log10, e.g. db(0.5) = -0.693 * 8.686 ≈ -6.02 dB.
     */
    private static final double FACTOR = 20d / Math.log(10d);

    private final SampleBuffer[] in;
    private final int num;

    private volatile boolean reset;
    private volatile boolean meter;

    long frames;

    /** Sum of squares */
    private double[] ss;

    /** Mean square values */
    double[] ms;

    public RmsMeter(SampleBuffer[] in) {
        this.in = in;
        this.num = in.length;
        this.frames = 0;
        this.ss = new double[num];
        this.ms = new double[num];
    }

    public void process(long timestamp, int frames) throws AudioException {
        // Clearing happens only here, so a reset request waits until the next process call.
        if (reset) {
            reset = false;
            this.frames = 0;
            for (int i = 0; i < num; i++) {
                ss[i] = 0;
                ms[i] = 0;
            }
        }

        if (meter) {
            this.frames += frames;
            for (int i = 0; i < num; i++) {
                SampleBuffer sb = in[i];
                // A null buffer is skipped and keeps its last mean-square value.
                if (sb != null) {
                    int c = sb.getChannels();
                    int n = frames * c;
                    double x = ss[i];
                    for (int k = 0; k < n; k++) {
                        double v = sb.getDouble(k);
                        x += v * v;
                    }
                    ss[i] = x;
                    // E.g. stereo, 100 frames, every sample 0.5: ss = 200 * 0.25 = 50, ms = 50 /
                    // (2 * 100) = 0.25, rms = 0.5.
                    ms[i] = x / (c * this.frames);
                }
            }
        }
    }

    public void shutdown() throws AudioException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("RmsMeter stopped: buffers=" + num + ", frames=" + frames);
            if (logger.isLoggable(Level.FINER)) {
                for (int i = 0; i < num; i++) {
                    double rms = rms(i);
                    String sDB;
                    // Zero or NaN has no finite logarithm, so N/A is printed instead of a dB
                    // value.
                    if ((rms <= 0d) || Double.isNaN(rms)) sDB = "N/A";
                    else sDB = Double.toString(Math.round(db(rms) * 100d) / 100d);
                    // The percentage is rms times 100 rounded to two decimals, e.g. 0.5 gives 50.0
                    // %.
                    logger.finer(" - RMS power #" + i + ": " + sDB + " dB (" + Double.toString(Math.round(rms * 10000d) / 100d) + " %)");
                }
            }
        }
    }

    public void reset() {
        this.reset = true;
    }

    public boolean isMeter() {
        return meter;
    }

    public void setMeter(boolean meter) {
        this.meter = meter;
    }

    /* 0.0 - 1.0 */
    public double rms(int i) {
        return Math.sqrt(ms[i]);
    }

    static final double db(double rms) {
        return Math.log(rms) * FACTOR;
    }

}
