package com.peltadex.editor;

/** Defines the base interface for an interpolator that can be used
 *  with the WaxEditor. If new Interpolators are registered,
 *  then the parameter-settings used by the settings will be
 *  edited using a dialog or some other mechanism
*/

public interface InterpolatorProvider {
    /** The name of the interpolator factory */
    public String getName();

    /** The title of the interpolator factory*/
    public String getTitle();


    /** Creates an interpolator factory that can create
     *  a configurable Interpolator.
     *  @see Interpolator
     */
    public InterpolatorFactory createInterpolatorFactory();

}
