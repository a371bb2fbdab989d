/*
 * Names the cubic spline option and returns a new factory on each request; the registry stores
 * providers under this name.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorProvider;

/**
 * A provider for the cubic spline interpolator.
 *
 */
public class CubicSplineInterpolatorProvider implements InterpolatorProvider {
	
	public static final String PROVIDER_NAME = "CubicSpline";
	
	public String getName() {
		return PROVIDER_NAME;
	}
	
	public String getTitle() {
		return "Cubic Spline";
	}
	
	public InterpolatorFactory createInterpolatorFactory() {
		return new CubicSplineInterpolatorFactory();
	}

}
