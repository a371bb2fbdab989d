package com.peltadex.timecode.debug;

import com.peltadex.timecode.impl.LfsrTable;

/**
 * Produces timecode values in debugging mode.
 */
public class TimecodeProducerImpl3 implements TimecodeProducer
{
    /**
     * Two times pi (one full sine cycle).
     */
    private static final double PI2 = Math.PI * 2;

    /**
     * The device's frame rate of in frames per second (FPS).
     */
    private final double        frameRate;

    /**
     * The frequency of the timecode's sine wave.
     */
    private final double        resolution;

    /**
     * Length of a sinusoidal cycle in frames.
     */
    private final double        waveFrames;

    /**
     * The time code's frame length.
     */
    private final int           length;

    /**
     * The time code table.
     */
    private final LfsrTable     table;

    /**
     * The phase shift of the timecode signal.
     */
    private double              phaseShift;

    /**
     * Range between two values (fraction of a timecode cycle) used to blend
     * both values in order to produce an anti-aliased waveform.
     */
    private double              transRange;

    /**
     * Position offset of the sine wave.
     */
    private double              frameOfs;

    /**
     * Amplitude factor of the sine wave generating the 0 bit.
     */
    private double              ampFactor0 = 0.5;

    /**
     * Amplitude factor of the sine wave generating the 1 bit.
     */
    private double              ampFactor1 = 0.4;

    public TimecodeProducerImpl3(double frameRate, double resolution, LfsrTable table)
    {
        super();

        this.frameRate = frameRate;

        this.table = table;

        this.length = table.length();

        this.resolution = resolution;

        // Frames per sine cycle; example: frameRate 44100 and resolution 1000 give 44.1.
        this.waveFrames = frameRate / resolution;
    }

    /**
     * 
     * @return The frequency of the timecode's sine wave.
     */
    public double getResolution()
    {
        return this.resolution;
    }

    /**
     * 
     * @return The device's frame rate of the device in frames per second (FPS).
     */
    @Override
    public double getFrameRate()
    {
        return this.frameRate;
    }

    /**
     * 
     * @return The phase shift of the timecode signal.
     */
    @Override
    public double getPhaseShift()
    {
        return this.phaseShift;
    }

    /**
     * 
     * @param phaseShift The phase shift of the timecode signal.
     */
    @Override
    public void setPhaseShift(double phaseShift)
    {
        this.phaseShift = phaseShift;
    }

    /**
     * 
     * @return Range between two values (fraction of a timecode cycle).
     */
    @Override
    public double getTransRange()
    {
        return this.transRange;
    }

    /**
     * 
     * @param transRange Range between two values (fraction of a timecode cycle)
     *        used to blend both values in order to produce an anti-aliased
     *        waveform.
     */
    @Override
    public void setTransRange(double transRange)
    {
        this.transRange = transRange;
    }

    /**
     * 
     * @return Position of waveform after applying the frame offset.
     */
    @Override
    public double getFrameOffset()
    {
        return this.frameOfs;
    }

    /**
     * 
     * @param ofs Position of waveform after applying the frame offset.
     */
    @Override
    public void setFrameOffset(double ofs)
    {
        this.frameOfs = ofs;
    }

    /**
     * 
     * @return Amplitude factor of the sine wave generating the 0 bit (range
     *         0..1).
     */
    @Override
    public double getAmpFactor0()
    {
        return this.ampFactor0;
    }

    /**
     * 
     * @param ampFactor0 Amplitude factor of the sine wave generating a 0 bit
     *        (0..1).
     */
    @Override
    public void setAmpFactor0(double ampFactor0)
    {
        this.ampFactor0 = ampFactor0;
    }

    /**
     * 
     * @return Amplitude factor of the sine wave generating the 1 bit (range
     *         0..1).
     */
    @Override
    public double getAmpFactor1()
    {
        return this.ampFactor1;
    }

    /**
     * 
     * @param ampFactor1 Amplitude factor of the sine wave generating a 1 bit
     *        (0..1).
     */
    @Override
    public void setAmpFactor1(double ampFactor1)
    {
        this.ampFactor1 = ampFactor1;
    }

    /**
     * Produces the timecode signal value for a device.
     * 
     * @param position The current device position in frames depending on the
     *        device's frame rate.
     * 
     * @return The current timecode signal value.
     */
    @Override
    public double produce(double position)
    {
        final double waveFrames = this.waveFrames;
        // The offset is added before dividing, so it shifts the table lookup as well as the phase.
        final double wave = (position + this.frameOfs) / waveFrames;

        final long slot = (long) Math.floor(wave);

        // Returns before the table lookup, so slots outside [0, length) never reach the table and
        // give 0.
        if ((slot < 0) || (slot >= this.length)) { return 0.0; }

        final double w = wave - slot;
        final int tc = this.table.timecode((int) slot);

        final double r;

        // Bit 0 of the entry is the current bit and bit 1 the next.
        final boolean currZero = ((tc & 1) == 0);
        final boolean nextZero = ((tc & 2) == 0);

        // Equal bits need no transition, so the amplitude stays constant for the whole cycle.
        if (currZero == nextZero)
        {
            r = (nextZero) ? this.ampFactor0 : this.ampFactor1;
        }
        else
        {
            final double range = this.transRange;

            // The blend covers only the first transRange of the cycle. With transRange 0, w < 0
            // never holds for w >= 0, so the division below is skipped and the amplitude jumps
            // straight to the next value.
            if (w < range)
            {
                final double frac = w / range;
                final double r1 = currZero ? this.ampFactor0 : this.ampFactor1;
                final double r2 = (nextZero) ? this.ampFactor0 : this.ampFactor1;

                // t1 eases from r1 to r2 and t2 from r1 to r2 along a mirrored curve. Weighting
                // them makes r start at r1 (frac 0) and end at r2 (frac 1). Example: r1 0.5, r2
                // 0.4, frac 0.5 gives t1 = 0.4293, t2 = 0.4707, r = 0.45.
                final double t1 = r1 + (r2 - r1) * Math.sin(frac * Math.PI / 2);
                final double t2 = r2 + (r1 - r2) * Math.sin((1.0 - frac) * Math.PI / 2);

                r = (t1 * frac + t2 * (1.0 - frac));
            }
            else
            {
                // Past the transition range the next bit's amplitude holds. This matches r2 at
                // frac 1, so the waveform has no jump at w = range.
                r = (nextZero) ? this.ampFactor0 : this.ampFactor1;
            }
        }

        // phaseShift is in cycles and is added to the fraction before scaling to radians.
        return Math.sin((w + this.phaseShift) * PI2) * r;
    }
}
