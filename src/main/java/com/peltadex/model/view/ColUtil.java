/*
 * Maps frequencies to colors through a lazily created shared instance; getFreqSpectrum fills a
 * color array with a banded scale of rising frequency.
 */
package com.peltadex.model.view;

import java.awt.Color;

public class ColUtil {

	private static ColUtil instance;

	protected ColUtil() {
	}

	public static ColUtil getInstance() {
		if (instance == null) {
			synchronized (ColUtil.class) {
				if (instance == null) {
					instance = new ColUtil();
				}
			}
		}
		return instance;
	}

	public void getFreqSpectrum(Col[] dst, int num, float maxFreq) {
		for (int i = 0; i < num; i++) {
			// Entry i gets maxFreq/(num-i), so the last entry is maxFreq; e.g. num 4, maxFreq 2000
			// gives 500, 666.7, 1000, 2000.
			float freq = maxFreq / (num - i);
			getFreqColorOLD1(freq, dst[i]);
		}
	}

	public void getFreqColor(float freq, Col dst) {
		
		// freq is used directly as the hue, in 0-1; channels are written as 0-255 ints.
		float hue = freq; // 0 - 1
		float saturation = 1; // 0 - 1
		float brightness = 1; // 0 - 1
		int rgb =Color.HSBtoRGB(hue, saturation, brightness);
		dst.r = (rgb >> 16) & 0xFF;
		dst.g = (rgb >> 8) & 0xFF;
		dst.b = rgb & 0xFF;
	}

	protected static final float FREQ_RED = 125;

	protected static final float FREQ_YELLOW = 250;

	protected static final float FREQ_GREEN = 500;

	protected static final float FREQ_CYAN = 1000;

	protected static final float FREQ_BLUE = 2000;

	protected static final float FREQ_ULTRA = 5000; // violet

	private void getFreqColorOLD1(float freq, Col dst) {

		// Each band sets one 0-1 channel linearly and fixes the others: up to 125 red rises from
		// 0; to 250 green rises with red 1; to 500 red falls with green 1; to 1000 blue falls with
		// green 1; to 2000 green falls with blue 1; above 2000 red falls, reaching 0 at 5000.
		if (freq > FREQ_BLUE) {
			dst.r = 1 - (freq - FREQ_BLUE) / (FREQ_ULTRA - FREQ_BLUE);
			dst.g = 0;
			dst.b = 1;
		} else if (freq > FREQ_CYAN) {
			dst.r = 0;
			dst.g = 1 - (freq - FREQ_CYAN) / (FREQ_BLUE - FREQ_CYAN);
			dst.b = 1;
		} else if (freq > FREQ_GREEN) {
			dst.r = 0;
			dst.g = 1;
			dst.b = 1 - (freq - FREQ_GREEN)
					/ (FREQ_CYAN - FREQ_GREEN);
		} else if (freq > FREQ_YELLOW) {
			dst.r = 1 - (freq - FREQ_YELLOW)
					/ (FREQ_GREEN - FREQ_YELLOW);
			dst.g = 1;
			dst.b = 0;
		} else if (freq > FREQ_RED) {
			dst.r = 1;
			dst.g = (freq - FREQ_RED) / (FREQ_YELLOW - FREQ_RED);
			dst.b = 0;
		} else {
			dst.r = freq / FREQ_RED;
			dst.g = 0;
			dst.b = 0;
		}
	}
}
