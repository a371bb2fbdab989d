/*
 * Delays each input buffer into the matching output and mixes the dry input with the delayed
 * signal, using one Delay ring per buffer pair. resetDelay and resetDryWet only publish values
 * through volatile fields. process picks those values up at the start of the next block, so every
 * Delay in a block uses the same delay and dry/wet pair, which the inner Delay reads from the
 * outer fields.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class AudioDelay implements AudioProcessor {

    // ------------------------------------------------------------

    protected class Delay implements AudioProcessor {

        protected final int channelCount;
        protected final SampleBuffer in;
        protected final SampleBuffer out;

        /**
         * Ring of interleaved samples, maxDelay * channelCount plus one block long, so a block
         * written at tail never reaches the samples not yet read. Input is written at tail and
         * read back at head; the distance between them is the delay in samples.
         */
        protected final double[] buf;
        /**
         * Read position; advances by frames * channelCount each block.
         */
        protected int head;
        /**
         * Write position, kept delay * channelCount samples ahead of head.
         */
        protected int tail;

        /**
         * With the zero-filled ring from AudioDelay's constructor, the first initialDelay frames
         * of wet output are silence.
         */
        public Delay(SampleBuffer in, SampleBuffer out, double[] buf, int initialDelay) {
            this.channelCount = in.getChannels();
            this.in = in;
            this.out = out;

            this.buf = buf;
            this.head = 0;

            applyDelay(initialDelay);
        }

        public void process(long time, int frames) throws AudioException {
            final int n = frames * channelCount;
            // The strict < sends an exact fit to the wrap branch, which puts tail at 0 instead of
            // buf.length.
            if (tail + n < buf.length) {
                in.get(0, buf, tail, n);
                tail += n;
            }
            else {
                // Split write, e.g. ring 98048, tail 97000, n 2048: 1048 samples fill the end, and
                // the other 1000 go to the start, leaving tail at 1000.
                final int x = buf.length - tail;
                in.get(0, buf, tail, x);
                tail = n - x;
                in.get(x, buf, 0, tail);
            }

            // The read comes after the write, so with a delay of 0 (head == tail) the block just
            // written comes straight back out.
            if (head + n < buf.length) {
                for (int i = 0; i < n; i++) {
                    // e.g. dry 0.5, wet 0.5, input 0.8 and delayed 0.2 give 0.4 + 0.1 = 0.5.
                    out.set(i, (dry * in.getDouble(i)) + (wet * buf[head++]));
                }
            }
            else {
                final int x = buf.length - head;
                for (int i = 0; i < x; i++) {
                    out.set(i, (dry * in.getDouble(i)) + (wet * buf[head++]));
                }

                head = 0;

                for (int i = x; i < n; i++) {
                    out.set(i, (dry * in.getDouble(i)) + (wet * buf[head++]));
                }
            }
        }

        public void shutdown() throws AudioException {
            // empty
        }

        protected void applyDelay(int newDelay) {
            // The delay is in frames and is scaled to interleaved samples, e.g. 100 frames in
            // stereo puts tail 200 samples ahead; only tail moves.
            int n = newDelay * channelCount;
            // e.g. head 97000 with 2000 samples of delay in a 98048 ring wraps tail to 952.
            tail = (head + n) % buf.length;
        }
    }

    // ------------------------------------------------------------

    private final float frameRate;

    private final int maxDelay;
    private final Delay[] delays;
    private final int delayCount;
    /**
     * Delay in effect, in frames; changed from newDelay only inside process.
     */
    private int delay;
    private double dry;
    private double wet;

    /**
     * Latest dry/wet pair from resetDryWet(), published as one array and copied into dry and wet
     * at the start of each process() call.
     */
    private volatile double[] dryWet;

    /**
     * resetDelay sets this after writing newDelay, so a process call that sees true also sees the
     * new delay.
     */
    private volatile boolean reset;
    private volatile int newDelay;

    // ------------------------------------------------------------

    public AudioDelay(SampleBuffer[] inputs, SampleBuffer[] outputs, int maxDelay, int delay, double dry, double wet) throws AudioException {
        super();

        if (inputs.length != outputs.length) {
            throw new AudioException("Invalid number of input/output buffers: " + inputs.length + " != " + outputs.length);
        }
        if (inputs.length < 1) {
            throw new AudioException("Invalid number of input/output buffers: " + inputs.length + " < 1");
        }

        this.maxDelay = maxDelay;
        this.delay = delay;
        this.newDelay = delay;
        this.dry = dry;
        this.wet = wet;
        this.dryWet = new double[] { dry, wet };

        this.frameRate = outputs[0].getFrameRate();
        
        this.delayCount = inputs.length;
        this.delays = new Delay[delayCount];
        for (int i = 0; i < delayCount; i++) {
            SampleBuffer in = inputs[i];
            SampleBuffer out = outputs[i];
            int inChannels = in.getChannels();
            int outChannels = out.getChannels();
            if (inChannels != outChannels) {
                throw new AudioException("Invalid number of input/output audio channels: " + inChannels + " != " + outChannels);
            }

            // The ring holds maxDelay frames plus one block, e.g. maxDelay 48000 in stereo with a
            // 2048-sample buffer gives 98048 doubles.
            int samples = maxDelay * inChannels + in.getSamples();
            double[] buf = new double[samples];

            delays[i] = new Delay(in, out, buf, delay);
        }
    }

    // ------------------------------------------------------------
    // Implementation of the AudioProcessor interface
    // ------------------------------------------------------------
    
    public final float getFrameRate() {
        return frameRate;    	
    }
    
    /** {@inheritDoc com.peltadex.audio.AudioProcessor#process(long,int)} */
    public void process(long time, int frames) throws AudioException {
        // The array is read once, so dry and wet always come from the same resetDryWet call.
        final double[] dw = dryWet;
        dry = dw[0];
        wet = dw[1];

        if (reset) {
            // The flag is cleared before newDelay is read, so a resetDelay that arrives meanwhile
            // is applied again next block rather than lost.
            reset = false;

            delay = newDelay;
            for (int i = 0; i < delayCount; i++) {
                delays[i].applyDelay(delay);
            }
        }

        for (int i = 0; i < delayCount; i++) {
            delays[i].process(time, frames);
        }
    }

    /** {@inheritDoc com.peltadex.audio.AudioProcessor#shutdown()} */
    public void shutdown() throws AudioException {
        for (int i = 0; i < delayCount; i++) {
            delays[i].shutdown();
        }
    }

    // ------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------

    public void resetDelay(int newDelay) {
        if (newDelay < 0) {
            throw new IllegalArgumentException("Invalid new delay: " + newDelay);
        }
        if (newDelay > maxDelay) {
            throw new IllegalArgumentException("Invalid new delay: " + newDelay + " > " + maxDelay);
        }
        
        // An equal value raises no flag, so repeating the same delay never moves tail.
        if (this.newDelay == newDelay) {
            // no change
            return;
        }

        this.newDelay = newDelay;
        this.reset = true;
    }

    public void resetDryWet(double newDry, double newWet) {
        if (newDry < 0.0) {
            newDry = 0.0;
        }
        if (newDry > 1.0) {
            newDry = 1.0;
        }

        if (newWet < 0.0) {
            newWet = 0.0;
        }
        if (newWet > 1.0) {
            newWet = 1.0;
        }
        // Out-of-range values are clamped, e.g. (1.5, -0.2) becomes (1.0, 0.0); a new array
        // replaces the old one, so process never sees one new value with one old one.
        this.dryWet = new double[] { newDry, newWet };
    }
}
