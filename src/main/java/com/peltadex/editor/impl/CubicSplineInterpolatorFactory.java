/*
 * Builds cubic spline interpolators whose curvature scale comes from the "human" property of the
 * settings. The scale falls back to 1 when the settings, their properties or the property itself
 * are absent.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;
import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorSettings;

import java.util.Properties;

/**
 * A cubic spline interpolator factory.
 *
 */
public class CubicSplineInterpolatorFactory implements InterpolatorFactory {
	
	public static final String PROPERTY_HUMAN = "human";

	public InterpolatorSettings createDefaultInterpolatorSettings() {
		Properties props = new Properties();
		props.setProperty(PROPERTY_HUMAN, String.valueOf(1.));
		DefaultInterpolatorSettings settings = new DefaultInterpolatorSettings();
		settings.setProperties(props);
		return settings;
	}

	public Interpolator createInterpolator(InterpolatorSettings settings) {
		double human = 1.;
		if (settings != null) {
			Properties props = settings.getProperties();
			if (props != null) {
				String strHuman = props.getProperty(PROPERTY_HUMAN);
				if (strHuman != null)
					human = Double.parseDouble(strHuman.trim());
			}
		}
		return new CubicSplineInterpolator(human);
	}

	/**
	 * Creates an interpolator and fits it to the given points at once, so it is ready for
	 * interpolate.
	 */
	public Interpolator createInterpolator(InterpolatorSettings settings, 
			double[] x, double[] y, int size) {
		Interpolator inter = createInterpolator(settings);
		inter.update(x, y, size);
		return inter;
	}

}
