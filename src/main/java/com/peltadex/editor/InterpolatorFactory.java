package com.peltadex.editor;

/** Defines a class that is able to create and interpolator
 *  to be used in the PeltaDex Editor.
 *  @see InterpolatorSettings
 *  @see Interpolator
 *
 */
public interface InterpolatorFactory {

    /** Creates a default interpolator settings instance*/
    public InterpolatorSettings createDefaultInterpolatorSettings();

    /** Creates an interpolator using the settings specified*/
    public Interpolator createInterpolator(InterpolatorSettings settings);

    /** Creates an interpolator using with the input data set into it.
     *  @param settings The interpolator settings to be used
     *  @param timecodePositions The timecode positions to be interpolated
     *  @param values The output value corresponding to the set of timecode positions.
     *  @param length The number of position-value pairs to interpolate.
     */
    public Interpolator createInterpolator(InterpolatorSettings settings, double[] timecodePositions,  double[] values, int length);
}
