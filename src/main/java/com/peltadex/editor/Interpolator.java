package com.peltadex.editor;

/** Interface that defines an interpolator. An interpolator
 *  is able to approximate a virtual signal given a real one over discrete
 *  pairs of timecode points. It is an essential part of the editor
 *  as it allows a single fader value to be generated given
 *  a small-scale set of timecode points.
 *
 *  The interpolator is able to interpolate both in
 *  a forward, linear playback model and a back-ward playback model.
 *
 * @see InterpolatorFactory
 * @see InterpolatorSettings
 * @see InterpolatorProvider
 */
public interface Interpolator {
    /** Updates the point vector with the
     *  specified timecode positions and values.
     *  Note: the values are expected to be within the range
     *  [-1 .. +1]
     */
    public void update(double[] timecodePositions, double[] values, int length);
    
    /** Interpolates starting at the specified base position and writes
     *  the net result into the output array.
     *  Note: the values are expected to be within the range
     *  [-1 .. +1]
     *
     *  @param output The result of the interpolation will be returned here.
     */
    public void interpolate(double outputBase, double deltaTime, double[] output, int offset, int length);
}
