package com.peltadex.editor;

/** Interface that can be implemented by a class that
 *  stores a list of interpolators and is able to
 *  modify and query that list.
 *
 * @see InterpolatorProvider
 * @see Interpolator
 */
public interface InterpolatorRegistry {
    
    /** Returns a list of the interpolator providers*/
    public InterpolatorProvider[] getInterpolatorProviders();
    
    /** Returns the interpolator provider identified by name*/
    public InterpolatorProvider getInterpolatorProvider(String name);
    
    /** Returns the default wax editor interpolator provider
     */
    public InterpolatorProvider getDefaultInterpolatorProvider();
    
    /** Sets the default interpolator provider*/
    public void setDefaultInterpolatorProvider(InterpolatorProvider newDefaultProvider);
    
    /** Adds a new interpolator factory to the management framework*/
    public void registerInterpolatorProvider(InterpolatorProvider interp);
    
    /** Unregisters a interpolator factory to the management framework*/
    public void unregisterInterpolatorProvider(InterpolatorProvider interp);
}
