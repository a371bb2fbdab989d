/*
 * Registers the Hermite spline under the fixed name "HermiteSpline" with a readable title, and
 * returns a new factory on each request.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorProvider;

public class HermiteSplineInterpolatorProvider implements InterpolatorProvider {
    public static final String PROVIDER_NAME = "HermiteSpline";
    
    @Override
    public String getName() {
        return PROVIDER_NAME;
    }

    @Override
    public String getTitle() {
        return "Hermite Spline";
    }

    @Override
    public InterpolatorFactory createInterpolatorFactory() {
        return new HermiteSplineInterpolatorFactory();
    }
}
