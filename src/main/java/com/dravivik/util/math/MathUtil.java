package com.dravivik.util.math;

/**
 * Static helpers for tempo arithmetic.
 */
public class MathUtil {

	private MathUtil() {}

	/**
	 * Beats per minute for a beat of the given length: 500 ms gives 120. A length of 0 gives 0,
	 * which the BPM panels show as an empty field.
	 */
	public static double getBeatsPerMinute(double millisPerBeat) {
		return millisPerBeat == 0 ? 0 : 60000.0 / millisPerBeat;
	}

	/**
	 * Length of one beat in milliseconds at the given tempo: 120 BPM gives 500. A tempo of 0 gives 0.
	 */
	public static double getMillisPerBeat(double beatsPerMinute) {
		return beatsPerMinute == 0 ? 0 : 60000.0 / beatsPerMinute;
	}
}
