/*
 * Creates LinearInterpolator instances without reading the settings argument; the four-argument
 * form also loads the given anchors before returning.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;
import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorSettings;

/**
 * Factory class for creating instances of the LinearInterpolator.
 */
public class LinearInterpolatorFactory implements InterpolatorFactory {

    /**
     * The interpolators built here ignore these settings.
     */
    public InterpolatorSettings createDefaultInterpolatorSettings() {
        return new DefaultInterpolatorSettings();
    }

    public Interpolator createInterpolator(InterpolatorSettings settings) {
        return new LinearInterpolator();
    }

    public Interpolator createInterpolator(InterpolatorSettings settings,
                                           double[] x, double[] y, int n) {
        Interpolator    inter;
        inter = createInterpolator(settings);
        inter.update(x, y, n);
        return inter;
    }
}
