/*
 * Creates Hermite spline interpolators from settings whose properties carry one "human" number.
 * The default settings set it to 1.0. createInterpolator reads it back and falls back to 1.0 when
 * the settings, their properties or the key are absent.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;
import com.peltadex.editor.InterpolatorFactory;
import com.peltadex.editor.InterpolatorSettings;

import java.util.Properties;

public class HermiteSplineInterpolatorFactory implements InterpolatorFactory {
    public static final String PROPERTY_HUMAN = "human";

    @Override
    public InterpolatorSettings createDefaultInterpolatorSettings() {
        Properties properties = new Properties();
        properties.setProperty(PROPERTY_HUMAN,
                String.valueOf(1.0));

        DefaultInterpolatorSettings settings
                = new DefaultInterpolatorSettings();
        settings.setProperties(properties);
        return settings;
    }

    @Override
    public Interpolator createInterpolator(InterpolatorSettings settings) {
        double human = 1.0;
        if(settings!=null) {
            Properties properties = settings.getProperties();
            if(properties!=null) {
                String strHuman = properties.getProperty(PROPERTY_HUMAN);
                if(strHuman!=null) {
                    // Surrounding spaces are trimmed first; text that is not a number makes
                    // Double.parseDouble throw NumberFormatException.
                    human = Double.parseDouble(strHuman.trim());
                }
            }
        }
        
        return new HermiteSplineInterpolator(human);
    }

    public Interpolator createInterpolator(InterpolatorSettings settings,
            double[] x, double[] y, int n) {
        Interpolator inter = createInterpolator(settings);
        // The points go straight into update, so they must meet its rules, including having at
        // least two points.
        inter.update(x, y, n);
        return inter;
    }
}
