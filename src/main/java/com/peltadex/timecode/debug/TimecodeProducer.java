package com.peltadex.timecode.debug;

/**
 * Interface to produce timecode value in debugging mode.
 */
public interface TimecodeProducer
{
    /**
     * Produces the timecode signal value for a device.
     * 
     * @param position The current device position in frames depending on the
     *        device's frame rate.
     * 
     * @return The current timecode signal value.
     */
    public abstract double produce(double position);

    /**
     * 
     * @return The device's frame rate of the device in frames per second (FPS).
     */
    public abstract double getFrameRate();

    /**
     * 
     * @return The phase shift of the timecode signal.
     */
    public abstract double getPhaseShift();

    /**
     * 
     * @param phaseShift The phase shift of the timecode signal.
     */
    public abstract void setPhaseShift(double phaseShift);

    /**
     * 
     * @return Range between two values (fraction of a timecode cycle).
     */
    public abstract double getTransRange();

    /**
     * 
     * @param transRange Range between two values (fraction of a timecode cycle)
     *        used to blend both values in order to produce an anti-aliased
     *        waveform.
     */
    public abstract void setTransRange(double transRange);

    /**
     * 
     * @return Position of waveform after applying the frame offset.
     */
    public abstract double getFrameOffset();

    /**
     * 
     * @param frameOffset Position of waveform after applying the frame offset.
     */
    public abstract void setFrameOffset(double frameOffset);

    /**
     * 
     * @return Amplitude factor of the sine wave generating the 0 bit (range
     *         0..1).
     */
    public abstract double getAmpFactor0();

    /**
     * 
     * @param ampFactor0 Amplitude factor of the sine wave generating a 0 bit
     *        (0..1).
     */
    public abstract void setAmpFactor0(double ampFactor0);

    /**
     * 
     * @return Amplitude factor of the sine wave generating the 1 bit (range
     *         0..1).
     */
    public abstract double getAmpFactor1();

    /**
     * 
     * @param ampFactor1 Amplitude factor of the sine wave generating a 1 bit
     *        (0..1).
     */
    public abstract void setAmpFactor1(double ampFactor1);
}
