package com.peltadex.editor;

/** Represents the result from a fader move. A fader move is defined as
 *  the difference between the end position of the fader and its start position
 *  over a given time period.
 */
public interface FaderMove {
    /** The length of the fader move indicated in milliseconds*/
    public double getTimeLength();
    
    /** The target value that the fader has moved to*/
    public float getTargetValue();
    
    /** Interpolates the volume values of the fader move with the specified
     *  start value, time length and direction over the time length
     *  specified. Writes linearly interpolated values
     *  between start volume and target volume into the output array.
     */
    public void interpolate(float startValue,
                            double startTime,
                            double timeLength,
                            float[] output,
                            int outOffset,
                            int length);
    
    /** Interpolates the volume values of the fader move with the specified
     *  start value, time length and direction over the time length
     *  specified. Writes linearly interpolated values
     *  between start volume and target volume into the output array.
     */
    public void interpolate(float startValue,
                            double startTime,
                            double timeLength,
                            double[] output,
                            int outOffset,
                            int length);
    
    /** Creates a clone of the fader move*/
    public FaderMove createCopy();
    
    /** Creates a clone of the fader move with the new time length specified*/
    public FaderMove createCopy(double timeLength);
}
