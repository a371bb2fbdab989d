/*
 * Rescales a color's saturation and brightness in HSB space, clamping each to 0..1 and keeping the
 * hue. The result is opaque because getHSBColor sets no alpha.
 */
package com.peltadex.swing;

import java.awt.Color;

public class ColorUtil {

	private ColorUtil() {
	}

	public static Color tuneColor(Color col, float sFactor, float bFactor) {
		float[] hsb = Color.RGBtoHSB(col.getRed(), col.getGreen(),
				col.getBlue(), new float[3]);
		float h = hsb[0];
		float s = hsb[1];
		float b = hsb[2];
		b = b * bFactor;
		if (b > 1.0f) {
			b = 1.0f;
		} else if (b < 0.0f) {
			b = 0.0f;
		}
		s = s * sFactor;
		if (s > 1.0f) {
			s = 1.0f;
		} else if (s < 0.0f) {
			s = 0.0f;
		}
		return Color.getHSBColor(h, s, b);
	}
}
