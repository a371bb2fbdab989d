/*
 * Offers linear interpolation under the single string "Linear", used for both name and title, and
 * hands out a new LinearInterpolatorFactory on each request.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorProvider;

/**
 * Provide instances of LinearInterpolatorFactory.
 */
public class LinearInterpolatorProvider implements InterpolatorProvider {

    public static final String PROVIDER_NAME = "Linear";

    public String getName() {
        return PROVIDER_NAME;
    }

    public String getTitle() {
        return PROVIDER_NAME;
    }

    public InterpolatorFactory createInterpolatorFactory() {
        return new LinearInterpolatorFactory();
    }
}
