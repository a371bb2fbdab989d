package com.peltadex.timecode.debug;

import com.peltadex.timecode.impl.LfsrTable;

/**
 * Produces timecode values in debugging mode.
 */
public class TimecodeProducerImpl1 implements TimecodeProducer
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

    public TimecodeProducerImpl1(double frameRate, double resolution, LfsrTable table)
    {
        super();

        this.frameRate = frameRate;

        this.table = table;

        // The table must not be null; its length is read once here and bounds every later lookup.
        this.length = table.length();

        this.resolution = resolution;

        // Frames per sine cycle; example: frameRate 44100 and resolution 1000 give 44.1 frames per
        // cycle.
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
        // The offset is added before the position is split into a cycle index and a fraction, so
        // it moves both.
        position += this.frameOfs;

        final double waveFrames = this.waveFrames;
        final double wave = position / waveFrames;

        // slot is the whole-cycle index and w is the fraction within it. The floor rounds toward
        // negative infinity, so wave values in (-1, 0) map to slot -1 with w in [0, 1).
        final long slot = (long) Math.floor(wave);
        final double w = wave - slot;

        double amp = 0;

        // Positions before the start or past the end of the table give amplitude 0, so the output
        // is silence there.
        if ((slot >= 0) && (slot < this.length))
        {
            final int tc = this.table.timecode((int) slot);

            // Only bit 0 of the table entry picks the amplitude for the whole cycle.
            amp = ((tc & 1) == 0) ? this.ampFactor0 : this.ampFactor1;
        }

        // phaseShift is in cycles; example: w = 0.25 with no shift gives sin(pi/2) * 0.5 = 0.5 for
        // a 0 bit.
        return Math.sin((w + this.phaseShift) * PI2) * amp;
    }
}
