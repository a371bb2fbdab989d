package com.peltadex.timecode.debug;

import com.peltadex.timecode.impl.LfsrTable;

/**
 * Produces timecode values in debugging mode.
 */
public class TimecodeProducerImpl2 implements TimecodeProducer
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

    public TimecodeProducerImpl2(double frameRate, double resolution, LfsrTable table)
    {
        super();

        this.frameRate = frameRate;

        this.table = table;

        this.length = table.length();

        this.resolution = resolution;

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
        return 0; // not supported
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
        // not supported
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
        // frameOfs is not added to the position here; it only takes part in the sine/cosine choice
        // below.
        final double waveFrames = this.waveFrames;
        final double wave = position / waveFrames;

        final long slot = (long) Math.floor(wave);
        final double w = wave - slot;

        double amp = 0;

        // Outside the table, amp stays 0 and the result is 0.
        if ((slot >= 0) && (slot < this.length))
        {
            final int tc = this.table.timecode((int) slot);

            // Bit 0 of the entry gives the current amplitude and bit 1 the next.
            final double curr = ((tc & 1) == 0) ? this.ampFactor0 : this.ampFactor1;
            final double next = ((tc & 2) == 0) ? this.ampFactor0 : this.ampFactor1;

            final double x = w;

            // Linear blend across the whole cycle; example: w = 0.25 with curr 0.5 and next 0.4
            // gives 0.5 * 0.75 + 0.4 * 0.25 = 0.475.
            amp = curr * (1.0 - x) + next * x;
        }

        // phaseShift and frameOfs act only as a switch. Any non-zero value in either selects
        // cosine (a quarter-cycle lead) over sine, and their size is never used.
        final boolean sin = (this.phaseShift == 0.0) && (this.frameOfs == 0.0);

        if (sin)
        {
            return Math.sin(w * PI2) * amp;
        }
        else
        {
            return Math.cos(w * PI2) * amp;
        }
    }
}
